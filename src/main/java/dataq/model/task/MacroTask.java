/*
 * Bundles plain tasks into one task whose schedule fires when any child is due. Its MacroSchedule
 * polls every child's schedule and queues the due ones in readyQueue; doExecute then runs that
 * queue in order and clears it, so canScheduleNow must be called before execute for anything to
 * run. Adding a nested MacroTask throws, and createGroups splits the children into shuffled macro
 * tasks of a fixed size.
 */
package dataq.model.task;

import dataq.model.task.schedule.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

public class MacroTask extends Task{
	/**
	 * Copy-on-write list, so schedule polling and execution can iterate while tasks are being
	 * added without a ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<Task> tasklist =new CopyOnWriteArrayList<>();
	private String name;

	/**
	 * Tasks found due by schedule polling; filled by MacroSchedule and drained by doExecute and
	 * doExecute1.
	 */
	private BlockingQueue<Task>readyQueue =new LinkedBlockingQueue<Task>();
	@Override
	public boolean prepareForSchedule() {
		if(isEmpty())return false;
		for(Task task : getTasks()) {
			if(!task.prepareForSchedule())return false;
		}
		return true;
	}

	@Override
	public String getName() {
		return name;
	}


	@Override
	public void setName(String name) {
		this.name = name;
	}


	public MacroTask() {
		super();
		// The inner schedule reads this instance's tasklist and writes its readyQueue.
		this.setSchedule(new MacroSchedule());
	}

	public boolean addTask(Task task) {
		if(null == task) {
			return false;
		}
		if(task instanceof MacroTask)
			throw new RuntimeException("MacroTask不能够嵌套!");
		tasklist.add(task);
		return true;
	}

	/**不会检查是否存在相同的子任务*/
	public void addTasks(List<Task> schedules) {
		for(Task s : schedules)
			this.addTask(s);
	}
	public boolean isEmpty() {
		return tasklist.isEmpty();
	}
	public int size() {
		return tasklist.size();
	}

	/**
	 * True while due tasks are queued but execute has not yet drained them.
	 */
	public boolean isRunning() {
		return !readyQueue.isEmpty();
	}

	/**
	 * Example: 10 children and groupsize 4 give groups 1 (indices 0-3), 2 (4-7) and 3 (8-9), named
	 * "<name>_grp1" and so on. A groupsize of 0 throws ArithmeticException once there is a child.
	 * The returned list follows HashMap order, and children are shared with this task, not copied.
	 */
	public List<MacroTask> createGroups(int groupsize){
		HashMap<Integer,MacroTask> groupMap =new HashMap<>();

		List<Task> queue = new ArrayList<>();
		queue.addAll(tasklist);
		Collections.shuffle(queue);
		for(int i=0;i<queue.size();i++) {
			int groupNo =1+i/groupsize;
			MacroTask ms = groupMap.get(groupNo);
			if(ms == null) {
				ms = new MacroTask();
				ms.setName(new StringBuilder(String.valueOf(this.getName())).append("_grp").append(groupNo).toString());
				groupMap.put(groupNo, ms);
			}
			ms.addTask(queue.get(i));
		}

		return new ArrayList<MacroTask>(groupMap.values());
	}

	public List<Task> getTasks(Predicate<Task> filter){
		// A null filter returns the live internal list rather than a copy.
		if(filter == null)return this.tasklist;
		List<Task> ret = new ArrayList<>();
		for(Task s : tasklist)
			if(filter.test(s))
				ret.add(s);
		return ret;
	}

	public Task getTask(String theName) {
		for(Task schedule : tasklist) {
			// Case-insensitive, first match wins; children without a name and a null argument
			// never match.
			if(schedule.getName() != null &&schedule.getName().equalsIgnoreCase(theName))
				return schedule;
		}

		return null;
	}

	public List<Task>getTasks(){
		return this.tasklist;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("macrotask=").append(this.getName()).append(",subtasks=").append(tasklist.size())
		.append(",readytasks=").append(this.readyQueue.size()).toString();
	}

	//直接顺序执行
	public void executeImmediate() {
		// Runs every child regardless of its schedule and leaves readyQueue untouched.
		for(Task s: this.tasklist) {
			s.execute();
		}
	}

	@Override
	public void doExecute() throws Exception{
		// Queued tasks run in offer order, then the queue is emptied in one step.
		for(Task s: this.readyQueue) {
			s.execute();
		}
		this.readyQueue.clear();
	}

	@Override
	public Object doExecute1() throws Exception{
		for(Task s: this.readyQueue) {
			s.execute();
		}
		this.readyQueue.clear();
		// Always returns null; each child saves to its own store.
		return null;
	}

	public List<Task> getReadyTasks(){
		List<Task> ret = new ArrayList<>();
		// Snapshot copy, so callers cannot change the queue.
		for(Task s: this.readyQueue) {
			ret.add(s);
		}
		return ret;
	}

	class MacroSchedule extends Schedule{
		@Override
		public boolean canScheduleNow() {
			//更新readyQueue
			for(Task schedule: tasklist) {
				// A child that is due on several polls before execute is offered again each time
				// and runs once per queue entry.
				if(schedule.getSchedule().canScheduleNow()) {
					readyQueue.offer(schedule);//添加到准备队列
				}
			}
			if(readyQueue.isEmpty())return false;
			return true;
		}

		@Override
		public String toString() {
			return "MacroSchedule";
		}
	}
}
