/*
 * Stores continuous-delivery runtime data through DevopsDaoEnum operations: id allocation,
 * pipeline and task records, stage and pipeline states, and task results. Failed queries, adds and
 * deletes go through processResult. It throws a RuntimeException unless an exception handler is
 * set; with a handler, the query methods return an empty list or null instead. The id methods
 * throw whenever their operation fails. Instances come only from create.
 */
package dataq.devops.cd;

import dataq.core.operation.OperationResult;
import dataq.devops.Stage;
import dataq.devops.TaskResult;
import dataq.devops.dao.DevopsDaoEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class CDService {
	private Consumer<Exception> exceptionHandler;
	
	public Consumer<Exception> getExceptionHandler() {
		return exceptionHandler;
	}

	public void setExceptionHandler(Consumer<Exception> exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	public static CDService create() {
		return new CDService();
	}
	
	private CDService() {
	}
	
	/**
	 * Profile, pipeline and task ids are all drawn from the same object_id counter.
	 */
	public int nextProfileId() {
		return nextObjectId();
	}
	public int nextPipelineId() {
		return nextObjectId();
	}
	public int nextTaskId() {
		return nextObjectId();
	}
	private int nextObjectId() {
		OperationResult or = DevopsDaoEnum.IDQuery.createOperation()
		.setParam("idName", "object_id")
		.setParam("nBatch", 1)
		.execute();
		if(or.isSuccess())
			return or.asInt();
		else
			throw new RuntimeException(or.getException());
	}
	
	public int nextExecuteId() {
		OperationResult or = DevopsDaoEnum.IDQuery.createOperation()
		.setParam("idName", "execute_id")
		.setParam("nBatch", 1)
		.execute();
		if(or.isSuccess())
			return or.asInt();
		else
			throw new RuntimeException(or.getException());
	}
	
	/**
	 * Requests nBatch ids from the task_id counter in one call and returns the single int the
	 * operation yields.
	 */
	public int nextBatchId(int nBatch) {
		OperationResult or = DevopsDaoEnum.IDQuery.createOperation()
		.setParam("idName", "task_id")
		.setParam("nBatch", nBatch)
		.execute();
		if(or.isSuccess())
			return or.asInt();
		else
			throw new RuntimeException(or.getException());
	}
	
	public List<CDTask> getNextTasks(String agentName) {
		OperationResult or = DevopsDaoEnum.CDTaskGetNextTasks.createOperation()
		.setParam("agentName", agentName)
		.execute();
		if(or.isSuccess())
			return or.asList();
		else {
			processResult(or);
		}
		// Reached only when the exception handler took the failure instead of throwing.
		return new ArrayList<CDTask>(1);
	}
	
	/**
	 * Writes the pipeline's state to its runtime row. The operation result is not checked, so
	 * failures pass silently.
	 */
	public void updatePipelineState(CDPipeline cdPipeline) {
		DevopsDaoEnum.CDPipelineUpdateState.createOperation()
		.setParam("pipeline", cdPipeline)
		.execute();
	}
	
	/**
	 * As in updatePipelineState, the operation's result is not checked here.
	 */
	public void updateStageState(CDPipeline cdPipeline, Stage stage, String state) {
		DevopsDaoEnum.CDStageUpdateState.createOperation()
		.setParam("pipeline", cdPipeline)
		.setParam("stage", stage)
		.setParam("state", state)
		.execute();
	}
	
	/**
	 * Picks the success or exception operation by the result's flag, then reports whether the
	 * write succeeded instead of throwing.
	 */
	public boolean updateTaskResult(TaskResult tr) {
		OperationResult or = null;
		if(tr.isSuccess())
			or = DevopsDaoEnum.CDTaskExecuteSuccess.createOperation()
					.setParam("taskId", tr.getTaskId())
					.setParam("result", tr.getResult())
					.execute();
		else
			or = DevopsDaoEnum.CDTaskExecuteException.createOperation()
					.setParam("taskId", tr.getTaskId())
					.setParam("result", tr.getResult())
					.execute();
		if(or.isSuccess()) {
			return Boolean.TRUE;
		}else {
			return Boolean.FALSE;
		}
	}
	
	public CDTask queryForTask(int taskId) {
		OperationResult or = DevopsDaoEnum.CDTaskQuery.createOperation()
		.setParam("taskId", taskId)
		.execute();
		if(or.isSuccess()) {
			List<CDTask> list = or.asList();
			if(list.isEmpty())
				return null;
			else
				return list.get(0);
		}else {
			processResult(or);
			return null;
		}
	}
	
	public List<CDPipeline> queryPipelinesByExecuteId(int executeId) {
		OperationResult or = DevopsDaoEnum.CDPipelineQuery.createOperation()
		.setParam("executeId", executeId)
		.execute();
		if(or.isSuccess()) {
			return or.asList();
		}else {
			processResult(or);
			return new ArrayList<CDPipeline>(0);
		}
	}
	
	
	
	/**
	 * Uses the same query as queryPipelinesByExecuteId, filtered by pipeline id instead, and
	 * returns the first record or null.
	 */
	public CDPipeline queryForPipeline(int pipelineId) {
		OperationResult or = DevopsDaoEnum.CDPipelineQuery.createOperation()
		.setParam("pipelineId", pipelineId)
		.execute();
		if(or.isSuccess()) {
			List<CDPipeline> list = or.asList();
			if(list.isEmpty())
				return null;
			else
				return list.get(0);
		}else {
			processResult(or);
			return null;
		}
	}
	/**
	 * An id of 0 means no id yet, so one is drawn from the object_id counter. A missing state gets
	 * a fixed initial state string before the insert.
	 */
	public void addPipeline(CDPipeline cdPipeline) {
		if(cdPipeline.getId()==0)
			cdPipeline.setId(this.nextPipelineId());
		if(cdPipeline.getState()==null)
			cdPipeline.setState("\u65b0\u5efa");
		processResult(DevopsDaoEnum.CDPipelineAdd.createOperation()
				.setParam("pipeline", cdPipeline)
				.execute());
	}
	
	/**
	 * Before inserting, fills in a missing id, a missing state, and "default" for a missing agent
	 * name.
	 */
	public void addTask(CDTask cdTask) {
		if(cdTask.getId()==0)
			cdTask.setId(this.nextTaskId());
		if(cdTask.getState()==null)
			cdTask.setState("\u65b0\u5efa");
		if(cdTask.getAgentName()==null)
			cdTask.setAgentName("default");
		processResult(DevopsDaoEnum.CDTaskAdd.createOperation()
				.setParam("task", cdTask)
				.execute());
	}
	
	public void deleteTask(CDTask cdTask) {
		processResult(DevopsDaoEnum.CDTaskDelete.createOperation()
				.setParam("taskId", cdTask.getId()).execute());
	}
	
	/**
	 * Successful results pass through. Failures go to the handler if one is set, and are otherwise
	 * thrown wrapped in a RuntimeException.
	 */
	private void processResult(OperationResult or) {
		if(or.isSuccess())
			return;
		if(exceptionHandler==null)
			throw new RuntimeException(or.getException());
		else
			exceptionHandler.accept(or.getException());
	}
}
