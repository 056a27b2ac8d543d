/*
 * Describes one pipeline stage: a named set of tasks run either in parallel or one after another,
 * plus the names of the stages to go to on success and on failure. fromValueObject and
 * toValueObject convert to and from a ValueObject using the keys name, caption, description,
 * ok_stage, fail_stage, parallel and tasks. Each task entry is built through TaskBuilder.
 */
package dataq.devops;

import dataq.core.DataqBaseObject;
import dataq.core.ValueObject;
import dataq.model.task.Task;
import dataq.model.task.builder.TaskBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Stage extends DataqBaseObject {
	private boolean parallel;
	/**
	 * Task names are the keys, so a stage holds at most one task per name, kept in insertion
	 * order.
	 */
	private Map<String,Task> taskMap = new LinkedHashMap<String,Task>(3) ;
	private String okStageName;
	private String failStageName;
	
	public String getOkStageName() {
		return okStageName;
	}
	public void setOkStageName(String okStageName) {
		this.okStageName = okStageName;
	}
	public String getFailStageName() {
		return failStageName;
	}
	public void setFailStageName(String failStageName) {
		this.failStageName = failStageName;
	}
	/**
	 * Returns false and keeps the existing task when the name is already taken.
	 */
	public boolean addTask(Task task) {
		if(taskMap.containsKey(task.getName()))
			return Boolean.FALSE;
		taskMap.put(task.getName(), task);
		return Boolean.TRUE;
	}
	public List<Task> getTasks() {
		return new ArrayList<Task>(taskMap.values());
	}
	
	/**
	 * On a stage with no tasks, get(0) throws IndexOutOfBoundsException.
	 */
	public Task getFirstTask() {
		return new ArrayList<Task>(taskMap.values()).get(0);
	}
	
	public boolean isParallel() {
		return parallel;
	}
	public Stage setParallel(boolean parallel) {
		this.parallel = parallel;
		return this;
	}
	
	public int size() {
		return this.taskMap.size();
	}
	public static Stage fromValueObject(ValueObject vo) {
		Stage stage = new Stage();
		stage.setName(vo.getString("name"));
		stage.setCaption(vo.getString("caption"));
		stage.setDescription(vo.getString("description"));
		stage.setOkStageName(vo.getString("ok_stage"));
		stage.setFailStageName(vo.getString("fail_stage"));
		// A missing parallel key gives a sequential stage.
		stage.setParallel(vo.getBoolean("parallel",false));
		List<ValueObject> volist = (List)vo.getObject("tasks");
		// Without a tasks list, the stage is returned with no tasks.
		if(volist==null) return stage;
		for(ValueObject taskVo : volist) {
			stage.addTask(TaskBuilder.createTask(taskVo));
		}
		return stage;
	}
	public ValueObject toValueObject() {
		ValueObject vo = new ValueObject();
		vo.setString("name", this.getName());
		vo.setString("caption", this.getCaption());
		vo.setString("description", this.getDescription());
		vo.setString("ok_stage", this.getOkStageName());
		vo.setString("fail_stage", this.getFailStageName());
		// parallel is written as the text "true" or "false".
		vo.setString("parallel", String.valueOf(parallel));
		List<ValueObject> list = new ArrayList<ValueObject>();
		for(Task task : taskMap.values()) {
			list.add(task.toValueObject());
		}
		vo.setObject("tasks",list);
		return vo;
	}
}
