/*
 * Runs a Script as an OS command in the task's work directory, with stdout and stderr captured in
 * one buffer. prepareForSchedule writes the script into that directory before any run. The command
 * line is split on single spaces, so an argument containing a space becomes two. The task also
 * converts to and from a ValueObject tagged "script".
 */
package dataq.model.task;

import dataq.core.OSExecutor;
import dataq.core.Script;
import dataq.core.ValueObject;
import dataq.model.task.builder.TaskBuilder;
import dataq.util.StringUtil;

import java.io.File;
import java.io.StringWriter;

public class ScriptTask extends Task{
	private Script script;
	private String outputFile;
	public ScriptTask() {

	}
	public ScriptTask(Script script) {
		this.script = script;
	}

	public void setScript(Script script) {
		this.script = script;
	}
	public Script getScript() {
		return script;
	}


	@Override
	public String getOutputFile() {
		return outputFile;
	}
	public ScriptTask setOutputFile(String outputFile) {
		this.outputFile = outputFile;
		return this;
	}
	@Override
	public boolean prepareForSchedule() {
		Script script =getScript();
		// The work directory is created even for a bare command, which runs in it. The script is
		// written into it before any run. A null script throws here.
		new File(this.getWorkDir()).mkdirs();
		script.saveToDir(this.getWorkDir());
		return true;
	}

	/**
	 * Common attributes come from TaskBuilder; a missing "script" entry leaves the script null, so
	 * prepareForSchedule would throw.
	 */
	public static ScriptTask fromValueObject(ValueObject vo) {
		ScriptTask task =new ScriptTask();
		TaskBuilder.setTaskAttributes(task, vo);
		task.outputFile = vo.getString("outputFile");
		ValueObject voScript = (ValueObject)vo.getObject("script");
		if(voScript !=null) {
			task.script = Script.fromValueObject(voScript);
		}
		return task;
	}

	@Override
	public ValueObject toValueObject() {
		ValueObject vo = new ValueObject();
		vo.setString("tasktype", "script");

		TaskBuilder.setValueObjectAttributes(vo,this);
		vo.setString("outputFile", outputFile);
		// A null script is left out of the ValueObject.
		if(script!=null) {
			vo.setObject("script",script.toValueObject());
		}
		return vo;
	}

	@Override
	public Object doExecute1() throws Exception{
		String cmdline = this.getScript().getCommandLine();
		StringWriter writer =new StringWriter();

		// Both writers are the same buffer, so error and normal output arrive interleaved.
		boolean ret =OSExecutor.fromCommands(StringUtil.split(cmdline," ")).setWorkDir(new File(this.getWorkDir())).setWriter(writer).setErrWriter(writer).execute();
		writer.close();
		if(ret) {
			return writer.getBuffer().toString();
		}else {
			// On failure the captured output becomes the exception message.
			throw new RuntimeException(writer.getBuffer().toString());
		}
	}

	@Override
	public void doExecute() throws Exception{
		String cmdline = this.getScript().getCommandLine();
		StringWriter writer =new StringWriter();

		boolean ret =OSExecutor.fromCommands(StringUtil.split(cmdline," ")).setWorkDir(new File(this.getWorkDir())).setWriter(writer).setErrWriter(writer).execute();
		writer.close();
		if(ret) {
			this.getStore().saveString(writer.getBuffer().toString());
		}else {
			// A failed run's output is saved as an exception instead of a result.
			this.getStore().saveException(writer.getBuffer().toString());
		}
	}
}
