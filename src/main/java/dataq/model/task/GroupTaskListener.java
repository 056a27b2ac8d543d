/*
 * Composite listener that fans each task lifecycle event out to its registered listeners in
 * insertion order. An exception from one listener is logged and the remaining listeners still
 * receive the event. Unlike the data-handler group, a group added here is kept as a single entry,
 * not flattened.
 */
package dataq.model.task;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroupTaskListener implements ITaskListener{
	private static Logger logger = LogManager.getLogger(GroupTaskListener.class);
	private List<ITaskListener> handlerlist =new ArrayList<ITaskListener>(4);

	/**
	 * Duplicates are allowed; a listener added twice receives every event twice.
	 */
	public GroupTaskListener addListener(ITaskListener handler) {
		if(null == handler)return this;
		handlerlist.add(handler);
		return this;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for(ITaskListener h : handlerlist)
			sb.append(h.getClass().getSimpleName());
		return sb.toString();
	}

	/**
	 * Removes the first equal entry only.
	 */
	public GroupTaskListener removeListener(ITaskListener handler) {
		if(null == handler)return this;
		handlerlist.remove(handler);
		return this;
	}

	public boolean isEmpty() {
		return handlerlist.isEmpty();
	}

	public void taskBegin(Task task) {
		for(ITaskListener h: handlerlist) {
			try{
				h.taskBegin(task);
			}catch(Exception e) {
				// Only the exception object is passed to the logger.
				logger.error(e);
			}
		}
	}

	public void taskExecuting(Task task,Object taskProgress) {
		for(ITaskListener h: handlerlist) {
			try{
				h.taskExecuting(task,taskProgress);
			}catch(Exception e) {
				logger.error(e);
			}
		}
	}

	public void taskSuccess(Task task,Object taskData) {
		for(ITaskListener h: handlerlist) {
			try{
				h.taskSuccess(task,taskData);
			}catch(Exception e) {
				// On the success event the stack trace also goes to standard error before logging.
				e.printStackTrace();
				logger.error(e);
			}
		}
	}

	public void taskFail(Task task,Exception e) {
		for(ITaskListener h: handlerlist) {
			try{
				// e is the task's own failure; a listener's exception is caught as ee so the two
				// are kept apart.
				h.taskFail(task,e);
			}catch(Exception ee) {
				logger.error(ee);
			}
		}
	}
}
