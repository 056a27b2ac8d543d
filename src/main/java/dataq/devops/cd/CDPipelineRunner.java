/*
 * Runs one pipeline as an event-driven state machine. execute starts the start stage. Each stage
 * gets a runner pushed on a stack, and the runner creates CDTask records through CDService.
 * Task-result events arrive in accept and go to the stage on top of the stack. Once every task of
 * that stage has reported, the ok or fail branch picks the next stage, or the run ends. Progress
 * goes to listeners through a GroupCDListener and is stored via CDService.
 */
package dataq.devops.cd;

import dataq.core.event.DataqEvent;
import dataq.core.event.Event;
import dataq.core.event.EventConsumer;
import dataq.devops.Pipeline;
import dataq.devops.Stage;
import dataq.devops.TaskResult;
import dataq.model.task.Task;
import dataq.util.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CDPipelineRunner extends CDObjectRunner implements EventConsumer {
	private Pipeline pipeline;
	private CDPipeline cdPipeline;
	private CDService service = CDService.create();
	private Stack<StageRunner> stack = new Stack<StageRunner>();
	private GroupCDListener groupListener = new GroupCDListener();
	/**
	 * Set when the run ends; any later events are then ignored.
	 */
	private boolean bEnd = Boolean.FALSE;
	
	public CDPipelineRunner(CDPipeline cdPipeline) {
		super(cdPipeline);
		this.cdPipeline = cdPipeline;
		this.pipeline = cdPipeline.getPipeline();
		groupListener.getListeners().add(new SimplePipelineListener());
	}
	
	public boolean isFlowEnd() {
		return bEnd;
	}
	
	public Pipeline getPipeline() {
		return pipeline;
	}
	
	public int getExecuteId() {
		return this.getCDObject().getExecuteId();
	}
	
	/**
	 * Stores a task under this pipeline's id and execute id, then signals taskStart. If the task
	 * has no id, service.addTask assigns one.
	 */
	private CDTask createCDTask(Task task) {
		CDTask cdTask = new CDTask();
		cdTask.setParentId(getId());
		cdTask.setExecuteId(getExecuteId());
		cdTask.setState("\u5c31\u7eea");
		cdTask.setStartTime(DateTime.formatNow());
		cdTask.setTask(task);
		service.addTask(cdTask);
		groupListener.taskStart(cdPipeline, cdTask);
		return cdTask;
	}
	
	public int getId() {
		return getCDObject().getId();
	}

	@Override
	public void execute() {
		Stage stage = pipeline.getStartStage();
		if(stage==null)
			return;
		groupListener.pipelineStart(cdPipeline);
		startStage(stage);
	}
	
	/**
	 * The whole run counts as failed when any stage it started had a failing task.
	 */
	private String computeState() {
		for(StageRunner runner : stack) {
			if(!runner.isSuccess())
				return "\u6267\u884c\u5931\u8d25";
		}
		return "\u6267\u884c\u6210\u529f";
	}

	private void startStage(Stage stage) {
		StageRunner runner = null;
		if(stage.isParallel())
			runner = new ParallelStageRunner(stage);
		else
			runner = new SequentialStageRunner(stage);
		// Pushed before start, so an event for one of its tasks is handled against this stage.
		stack.push(runner);
		groupListener.stageStart(cdPipeline, stage);
		service.updateStageState(cdPipeline, stage, CDState.TASK_EXECUTING);
		runner.start();
	}
	
	@Override
	public void accept(Event t) {
		if(bEnd) return;
		if(t.getType() == DataqEvent.TaskExecuteOk || t.getType() == DataqEvent.TaskExecuteFail) {
			TaskResult tr = (TaskResult)t.getObjectProperty("result");
			// Only the most recently started stage receives results, because each earlier stage
			// had already ended before the next one was pushed.
			StageRunner stageRunner = stack.peek();
			
			// The result is matched by task id against this stage's tasks; results with unknown
			// ids are ignored and leave the counts unchanged.
			stageRunner.acceptTask(tr);
			if(!stageRunner.isEnd())
				return;
			
			// 0 selects the ok branch, 1 the fail branch
			Stage nextStage = pipeline.getNextStage(stageRunner.stage, stageRunner.isSuccess()?0:1);
			// The run also ends once the number of started stages reaches pipeline.size(). This
			// limits runs whose ok or fail branches lead back to earlier stages.
			if(nextStage==null || stack.size()>=pipeline.size()) {
				bEnd = Boolean.TRUE;
				cdPipeline.setState(computeState());
				service.updatePipelineState(cdPipeline);
				groupListener.pipelineEnd(cdPipeline);
			}else {
				startStage(nextStage);
			}
		}
	}
	
	/**
	 * Counts successes and errors for one stage; the stage ends when the two add up to its task
	 * count.
	 */
	abstract class StageRunner {
		List<CDTask> cdTasks = new ArrayList<CDTask>();
		Stage stage;
		private int nSucc = 0;
		private int nErr = 0;
		
		StageRunner(Stage stage) {
			this.stage = stage;
		}
		abstract void start();
		abstract void submitNextTask();
		
		public boolean isSuccess() {
			if(nErr==0) return true;
			else return false;
		}
		
		public CDTask getTaskById(int id) {
			for(CDTask cdTask : cdTasks) {
				if(cdTask.getId()==id)
					return cdTask;
			}
			return null;
		}
		public boolean isEnd() {
			// For example, a three-task stage with two successes and one error has ended, and
			// isSuccess then reports false.
			if(nSucc+nErr==stage.size())
				return true;
			else
				return false;
		}
		public String computeState() {
			if(nErr>0)
				return "\u6267\u884c\u5931\u8d25";
			else
				return "\u6267\u884c\u6210\u529f";
		}
		
		/**
		 * Each result updates the task's state and the counters. If the stage is still incomplete,
		 * the next task is submitted, which is how a sequential stage runs its tasks one at a
		 * time.
		 */
		public void acceptTask(TaskResult tr) {
			CDTask cdTask = getTaskById(tr.getTaskId());
			if(cdTask==null) return;
			if(tr.isSuccess()) {
				cdTask.setState("\u6267\u884c\u6210\u529f");
				nSucc++;
			}else {
				cdTask.setState("\u6267\u884c\u5931\u8d25");
				nErr++;
			}
			groupListener.taskEnd(cdPipeline, cdTask);
			if(isEnd()) {
				service.updateStageState(cdPipeline, stage, computeState());
				groupListener.stageEnd(cdPipeline, stage);
			}else
				submitNextTask();
		}
	}
	
	/**
	 * Submits one task at start and another each time a result arrives, in getTasks order.
	 */
	class SequentialStageRunner extends StageRunner {
		int currentTaskIndex = 0;
		SequentialStageRunner(Stage theStage) {
			super(theStage);
		}
		
		@Override
		void start() {
			submitNextTask();
		}
		
		void submitNextTask() {
			// Stops once the index passes the last task, so no task is submitted twice.
			if(currentTaskIndex>=stage.size()) return;
			Task nextTask = stage.getTasks().get(currentTaskIndex++);
			cdTasks.add(createCDTask(nextTask));
		}
	}
	
	/**
	 * Submits every task at once, so their results can arrive in any order.
	 */
	class ParallelStageRunner extends StageRunner {
		public ParallelStageRunner(Stage stage) {
			super(stage);
		}

		@Override
		public void start() {
			for(Task task : stage.getTasks())
				cdTasks.add(createCDTask(task));
		}

		@Override
		public void submitNextTask() {
			// all tasks are submitted at start
		}
		
	}
	
}
