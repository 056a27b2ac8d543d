/*
 * Builds a TaskFlow whose member tasks are the task elements found under the flow element,
 * searched recursively through groups; duplicate member names throw. createObject does not apply
 * attributes itself. createTask's later setAttributes call sets the common attributes and then
 * runs the flow's ensureValidate.
 */
package dataq.model.task.factory;

import dataq.core.xml.XmlObject;
import dataq.model.task.Task;
import dataq.model.task.TaskFlow;

import java.util.List;

public class TaskFlowFactory extends TaskFactory{
	
	@Override
	public Task createObject() {
		XmlObject xoFlow = getXmlObject();
		TaskFlow flow = new TaskFlow();
		
		List<XmlObject> xmlTasks = TaskFactory.findValidateTaskObjects(xoFlow);
		List<Task> tasks = TaskFactory.createTasks(xmlTasks);
		
		for(Task task:tasks){
			flow.addTask(task);
		}
		return flow;
		
	}
	
	@Override
	public void setAttributes(Task task){
		super.setAttributes(task);
		// The cast holds because this factory only ever builds TaskFlow objects.
		TaskFlow taskFlow = (TaskFlow)task;
		taskFlow.ensureValidate();
	}
}
