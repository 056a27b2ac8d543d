/*
 * Writes one debug line per pipeline event. Pipelines and stages are shown by name, and tasks by
 * CDTask.toString.
 */
package dataq.devops.cd;

import dataq.devops.Stage;
import dataq.util.Debug;

public class SimplePipelineListener implements PipelineListener {

	public void pipelineStart(CDPipeline pl) {
		Debug.println(new StringBuilder().append("pipeline start [").append(pl.getName()).append("]").toString());
	}

	/**
	 * The task renders as id, name and agent, for example "pipeline task
	 * start[id=7,task=build,agent=a1]".
	 */
	public void taskStart(CDPipeline pl, CDTask task) {
		Debug.println(new StringBuilder().append("pipeline task start[").append(task).append("]").toString());
	}

	public void taskEnd(CDPipeline pl, CDTask task) {
		Debug.println(new StringBuilder().append("pipeline task end [").append(task).append("]").toString());
	}

	public void pipelineEnd(CDPipeline pl) {
		Debug.println(new StringBuilder().append("pipleline end [").append(pl.getName()).append("]").toString());
	}

	/**
	 * The stage must be non-null, because its name is read directly.
	 */
	public void stageStart(CDPipeline pl, Stage stage) {
		Debug.println(new StringBuilder().append("pipeline stage start [").append(stage.getName()).append("]").toString());
	}

	public void stageEnd(CDPipeline pl, Stage stage) {
		Debug.println(new StringBuilder().append("pipleline stage end [").append(stage.getName()).append("]").toString());
	}
}
