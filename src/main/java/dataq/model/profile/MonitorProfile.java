/*
 * Holds a profile's tasks, keyed by unique name in insertion order. When a task is added, it and
 * any MacroTask children get a work directory and a DefaultTaskStore under the profile's
 * directories, so those directories must be set before tasks are added. groupTasksByHost merges
 * SQL tasks per host into macro tasks that test the connection first. execute runs each task whose
 * preparation succeeds.
 */
package dataq.model.profile;

import dataq.core.DataqBaseObject;
import dataq.core.jdbc.JdbcDatasource;
import dataq.model.task.DefaultTaskStore;
import dataq.model.task.MacroTask;
import dataq.model.task.Task;
import dataq.model.task.sql.SqlTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 监控项目
 *
 */
public class MonitorProfile extends DataqBaseObject {
	private static Logger logger = LogManager.getLogger(MonitorProfile.class);
	private String dataDir;
	private String workDir;
	/**
	 * LinkedHashMap keeps the order in which tasks were added, so getTasks and execute follow
	 * definition order.
	 */
	private Map<String,Task> taskMap = new LinkedHashMap();

	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}

	public String getDataDir() {
		return dataDir;
	}

	public String getWorkDir() {
		return workDir;
	}

	public void setWorkDir(String workDir) {
		this.workDir = workDir;
	}
	
	public List<Task> getTasks(){
		return new ArrayList(this.taskMap.values());
	}
	
	public void addTask(Task task) {
		if (this.taskMap.containsKey(task.getName())) {
			throw new RuntimeException("任务名["+task.getName()+"]重复定义!");
		}
		this.taskMap.put(task.getName(), task);
		//设置每个任务的workdir
		task.setWorkDir(this.getWorkDir()+"/"+task.getName());
		//设置每个任务的数据存储库
		task.setStore(new DefaultTaskStore(task,this.getDataDir()+"/"+task.getName()));
		// Children get paths from their own names only, so a child named like a top-level task
		// shares its directory and store path.
		if (task instanceof MacroTask) {
			//组合任务的子任务同样设置
			for (Task child: ((MacroTask)task).getTasks()) {
				child.setWorkDir(this.getWorkDir()+"/"+child.getName());
				child.setStore(new DefaultTaskStore(child,this.getDataDir()+"/"+child.getName()));
			}
		}
	}
	
	public void addTasks(List<Task> tasks) {
		for (Task task: tasks) {
			this.addTask(task);
		}
	}
	public List<Task> groupTasksByHost(){
		List<Task> rettasks = new ArrayList();
		Map<String,SqlMacroTask> taskMap = new LinkedHashMap();
		for (Task task: this.getTasks()) {
			if (task instanceof SqlTask) {
				//按主机名把SQL任务归并到同一个组合任务
				String hostName = task.getAlarmDef().getHostName();
				String hostIp = task.getAlarmDef().getHostIp();
				SqlMacroTask mt= taskMap.get(hostName);
				if (mt == null) {
					mt = new SqlMacroTask();
					mt.setName(getFullHostName(hostName,hostIp)+"_alltasks");
					taskMap.put(hostName, mt);
				}
				SqlTask sqlTask = (SqlTask)task;
				sqlTask.setDbaccessName(hostName);
				mt.addTask(sqlTask);
			}else{
				rettasks.add(task);
			}
		}
		rettasks.addAll(taskMap.values());
		return rettasks;
	}
	
	private String getFullHostName(String hostName,String hostIp) {
		StringBuffer sb = new StringBuffer();
		if (hostName != null) {
			sb.append(hostName);
			if (hostIp != null) {
				sb.append("_"+hostIp);
			}
			return sb.toString();
		}else if(hostIp != null) {
			return hostIp;
		}else{
			return null;
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nprofile name="+this.getName()+",tasks="+taskMap.size());
		return sb.toString();
	}
	
	public void execute() {
		for (Task task: this.taskMap.values()) {
			if (task.prepareForSchedule()) {
				logger.info(String.format("任务准备[%s]成功", task.getName()));
				task.execute();
				logger.info(String.format("任务执行[%s]完成", task.getName()));
			}else{
				logger.info(String.format("任务准备任务[%s]失败", task.getName()));
			}
		}
	}
	
	private static class SqlMacroTask extends MacroTask {
		
		private SqlTask getFirstTask() {
			return (SqlTask)getTasks().get(0);
		}
		
		@Override
		public boolean prepareForSchedule() {
			// An empty group fails so execute skips it. The connection is tested once through the
			// first task's source, and only on success are members prepared, their results
			// ignored.
			if (this.isEmpty()) {
				return Boolean.FALSE;
			}
			SqlTask sqlTask = getFirstTask();
			JdbcDatasource source = sqlTask.createJdbcSource();
			if (source.isConnectOK()) {
				for (Task task: this.getTasks()) {
					task.prepareForSchedule();
				}
				return Boolean.TRUE;
			}else{
				return Boolean.FALSE;
			}
		}
	}
	
}
