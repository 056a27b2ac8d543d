package dataq.model.alarm;

import bsh.Interpreter;

import dataq.model.task.Task;

public class BshAlarmTrigger implements IAlarmTrigger {
	private String scriptFile;
	public String getScriptFile() {
		return scriptFile;
	}
	public void setScriptFile(String scriptFile) {
		this.scriptFile = scriptFile;
	}
	@Override
	public String createAlarmContent(Task task, String taskResult) {
		try{
	        Interpreter i = new Interpreter();
	        i.set("task",task);
	        i.set("taskResult",taskResult);
			return (String)i.source(this.getScriptFile());
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
