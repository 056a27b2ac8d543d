/*
 * Forwards each pipeline, stage and task event to every registered listener, in list order, so
 * that several listeners act as one. An exception from one listener ends the loop, and the
 * listeners after it miss that event.
 */
package dataq.devops.cd;

import dataq.devops.Stage;

import java.util.ArrayList;
import java.util.List;

public class GroupCDListener implements PipelineListener {

	/**
	 * The capacity of 4 only sizes the list and is no limit.
	 */
	private java.util.List<PipelineListener> listeners = new ArrayList<>(4);

	public boolean isEmpty() {
		return this.listeners.isEmpty();
	}

	/**
	 * Returns the live list. Listeners are registered by adding to it, and changes made during a
	 * dispatch affect that loop.
	 */
	public List<PipelineListener> getListeners() {
		return this.listeners;
	}

	public void pipelineStart(CDPipeline pl) {
		for (PipelineListener l : this.listeners)
			l.pipelineStart(pl);
	}


	public void pipelineEnd(CDPipeline pl) {
		for (PipelineListener l : this.listeners)
			l.pipelineEnd(pl);
	}


	public void stageStart(CDPipeline pl, Stage stage) {
		for (PipelineListener l : this.listeners)
			l.stageStart(pl, stage);
	}


	public void stageEnd(CDPipeline pl, Stage stage) {
		for (PipelineListener l : this.listeners)
			l.stageEnd(pl, stage);
	}

	public void taskStart(CDPipeline pl, CDTask task) {
		for (PipelineListener l : this.listeners)
			l.taskStart(pl, task);
	}

	public void taskEnd(CDPipeline pl, CDTask task) {
		for (PipelineListener l : this.listeners)
			l.taskEnd(pl, task);
	}

}
