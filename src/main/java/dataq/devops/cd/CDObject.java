/*
 * Base for persisted CD objects. Subclasses convert themselves to and from a ValueObject, and this
 * class turns that ValueObject into XStream XML text and back. The class also holds common
 * bookkeeping fields: ids, name, state, agent, category, and timestamps kept as strings.
 */
package dataq.devops.cd;

import dataq.core.ValueObject;
import dataq.devops.Category;
import dataq.util.XStreamUtil;

/**
 * CD对象(流水线,任务)的公共属性; 对象内容以XStream XML形式保存在tb_devops_object中
 */
public abstract class CDObject {
	private int id;
	private int parentId;
	/**
	 * Zero until set. The runtime state updates key their rows on it together with names.
	 */
	private int executeId;
	private String name;
	private String desc;
	private String state;
	private String agentName;
	private Category category;
	private String createTime;
	private String startTime;
	private String endTime;

	public abstract ValueObject toValueObject();

	public abstract Object fromValueObject(ValueObject vo);

	public String createObjectContent() {
		try {
			// Any serialisation error is rethrown unchecked, with the original exception as cause.
			return XStreamUtil.toXmlString(toValueObject());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Object fromObjectContent(String content) {
		// The text must deserialise to a ValueObject, or the cast throws ClassCastException. The
		// result is whatever the subclass's fromValueObject returns.
		return fromValueObject((ValueObject) XStreamUtil.fromXmlString(content));
	}

	/**
	 * Null when no category is set; otherwise the joined name, such as "a/b/c".
	 */
	public String getCategoryString() {
		if (category == null) {
			return null;
		}
		return category.getFullName();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getExecuteId() {
		return executeId;
	}

	public void setExecuteId(int executeId) {
		this.executeId = executeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
