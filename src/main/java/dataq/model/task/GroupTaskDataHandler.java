/*
 * Composite data handler: runs its child handlers in insertion order against one TaskData, logging
 * the start, each step and the total elapsed time. A child that throws is logged and skipped, so
 * the handlers after it still run on the same data. Groups passed to addHandler are flattened into
 * their current children, so the list never holds a group object.
 */
package dataq.model.task;

import dataq.util.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroupTaskDataHandler implements ITaskDataHandler{
	private static Logger logger = LogManager.getLogger(GroupTaskDataHandler.class);

	/**
	 * Ordered children; the order of addHandler calls is the order process runs them in.
	 */
	private List<ITaskDataHandler> handlerlist =new ArrayList<>(4);

	/**
	 * A group is copied child by child at call time, so later changes to that group are not seen
	 * here; an empty group adds nothing.
	 */
	public GroupTaskDataHandler addHandler(ITaskDataHandler handler) {
		if(null == handler)return this;
		if(handler instanceof GroupTaskDataHandler) {
			GroupTaskDataHandler gh = (GroupTaskDataHandler)handler;
			if(gh.isEmpty())return this;
			handlerlist.addAll(gh.handlerlist);

			return this;
		}
		handlerlist.add(handler);
		return this;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Simple class names are joined with no separator.
		for(ITaskDataHandler h : handlerlist)
			sb.append(h.getClass().getSimpleName());
		return sb.toString();
	}

	/**
	 * Removes the first equal entry only; a group passed here is matched as one element, not
	 * expanded into its children.
	 */
	public GroupTaskDataHandler removeHandler(ITaskDataHandler handler) {
		if(null == handler)return this;
		handlerlist.remove(handler);
		return this;
	}

	public boolean isEmpty() {
		return handlerlist.isEmpty();
	}

	public void process(TaskData data) {
		DateTime tm0 = DateTime.now();
		// The log label is the data file name when there is one, otherwise the task name, so
		// data.getTask() must be non-null in that case.
		if(data.getDataFile() !=null) {
			logger.debug(String.format("开始数据处理[%s]",data.getDataFile().getName()));
		}else {
			logger.debug(String.format("开始数据处理[%s][no data file]", data.getTask().getName()));
		}
		for(ITaskDataHandler handler: handlerlist) {
			try{
				logger.debug(new StringBuilder("执行数据处理[").append(handler.getClass().getSimpleName()).append("]").toString());
				handler.process(data);
			}catch(Exception e) {
				logger.error(new StringBuilder("[").append(handler.getClass().getSimpleName()).append("]执行错误").toString(),e);
			}
		}
		logger.debug(String.format("数据处理结束,耗时%dms",DateTime.elapsedMilliSeconds(tm0)));
	}
}
