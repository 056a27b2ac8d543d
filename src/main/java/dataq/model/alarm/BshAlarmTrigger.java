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
			// A script that is missing, does not parse or fails is an error, not "no alarm".
			throw new RuntimeException("告警触发脚本执行失败["+this.getScriptFile()+"]",e);
		}
	}
}
