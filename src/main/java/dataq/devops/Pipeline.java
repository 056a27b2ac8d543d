/*
 * Keeps stages keyed by name in the order they were added. The first stage added is the start
 * stage, and each stage names where to go after success or failure. A pipeline is built from XML,
 * whose stage elements also carry tasks, or from a ValueObject of the shape that toValueObject
 * writes.
 */
package dataq.devops;

import dataq.core.DataqBaseObject;
import dataq.core.ValueObject;
import dataq.core.xml.XmlObject;
import dataq.model.task.Task;
import dataq.model.task.factory.TaskFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 流水线: 按顺序定义的多个阶段, 每个阶段指定成功(ok_stage)和失败(fail_stage)后的下一阶段
 */
public class Pipeline extends DataqBaseObject {
	/**
	 * Insertion order is what getStartStage and getStages rely on.
	 */
	private Map<String, Stage> stageMap = new LinkedHashMap<String, Stage>(3);

	/**
	 * pipeline元素的属性作为流水线属性, 每个stage元素下的任务按任务流的方式创建
	 */
	public static Pipeline fromXmlObject(XmlObject xoPipeline) {
		Pipeline pipeline = fromValueObject(xoPipeline);
		for (XmlObject xoStage : xoPipeline.children("stage")) {
			Stage stage = Stage.fromValueObject(xoStage);
			// Only the task objects that findValidateTaskObjects accepts under each stage element
			// are created.
			for (Task task : TaskFactory.createTasks(TaskFactory.findValidateTaskObjects(xoStage))) {
				stage.addTask(task);
			}
			// A stage whose name repeats an earlier one is dropped: addStage returns false and the
			// result is not used.
			pipeline.addStage(stage);
		}
		return pipeline;
	}

	@SuppressWarnings("unchecked")
	public static Pipeline fromValueObject(ValueObject vo) {
		Pipeline pipeline = new Pipeline();
		for (String key : vo.keySet()) {
			// Only String values become properties, so nested values such as the stage list are
			// skipped here.
			if (vo.get(key) instanceof String) {
				pipeline.setProperty(key, vo.getString(key));
			}
		}
		pipeline.setName(vo.getString("name"));
		pipeline.setCaption(vo.getString("caption"));
		pipeline.setDescription(vo.getString("description"));
		// Unchecked cast: a "stages" value that is not a List throws ClassCastException here.
		List<ValueObject> volist = (List<ValueObject>) vo.getObject("stages");
		if (volist != null) {
			for (ValueObject stageVo : volist) {
				pipeline.addStage(Stage.fromValueObject(stageVo));
			}
		}
		return pipeline;
	}

	public ValueObject toValueObject() {
		ValueObject vo = new ValueObject();
		// Properties are written first, so the explicit name, caption and description then
		// overwrite entries with the same keys.
		for (String key : getProperties().keySet()) {
			vo.setString(key, getProperties().get(key));
		}
		vo.setString("name", getName());
		vo.setString("caption", getCaption());
		vo.setString("description", getDescription());
		List<ValueObject> list = new ArrayList<ValueObject>();
		for (Stage stage : stageMap.values()) {
			list.add(stage.toValueObject());
		}
		vo.setObject("stages", list);
		return vo;
	}

	/**
	 * 阶段名已存在时返回false
	 */
	public boolean addStage(Stage stage) {
		if (stageMap.containsKey(stage.getName())) {
			return false;
		}
		stageMap.put(stage.getName(), stage);
		return true;
	}

	public List<Stage> getStages() {
		return new ArrayList<Stage>(stageMap.values());
	}

	public Stage getStage(String name) {
		if (name == null) {
			return null;
		}
		return stageMap.get(name);
	}

	/**
	 * 第一个阶段, 没有阶段时返回null
	 */
	public Stage getStartStage() {
		if (stageMap.isEmpty()) {
			return null;
		}
		return stageMap.values().iterator().next();
	}

	/**
	 * ret为0取ok_stage, 否则取fail_stage; 未定义时返回null
	 */
	public Stage getNextStage(Stage stage, int ret) {
		// Only 0 counts as success; any other code, negative included, follows fail_stage. A null
		// stage name yields null through getStage.
		if (ret == 0) {
			return getStage(stage.getOkStageName());
		}
		return getStage(stage.getFailStageName());
	}

	public int size() {
		return stageMap.size();
	}
}
