/*
 * Runs a wrapped SSH2Task and keeps only the output lines that contain no underscore, each ending
 * in a newline. doExecute captures the output through a BufferTaskStore and saves the filtered
 * text, or forwards failure text as an exception; doExecute1 filters the wrapped result and
 * returns it.
 */
package dataq.model.task;

import dataq.model.task.ssh2.SSH2Task;
import dataq.util.StringUtil;

public class Pm2Task extends Task{
	private SSH2Task ssh2Task;

	@Override
	public boolean prepareForSchedule() {
		return ssh2Task.prepareForSchedule();
	}

	@Override
	public void doExecute() {
		// The buffer store captures output in memory and stays set on the wrapped task.
		BufferTaskStore store =new BufferTaskStore(ssh2Task);
		ssh2Task.setStore(store);
		ssh2Task.execute();
		if(!store.isSuccess()) {
			this.getStore().saveException(store.toString());
			return;
		}

		String taskResult =store.toString();
		StringBuffer sb = new StringBuffer();
		for(String line : StringUtil.split(taskResult,"\n")) {
			// Example: of "app 1 online" and "app_x 2", only the first line is kept.
			if(!line.contains("_"))
				sb.append(line).append("\n");
		}
		this.getStore().saveString(sb.toString());
	}

	@Override
	public Object doExecute1() throws Exception{
		// The wrapped task must return a String here.
		String taskResult = (String)ssh2Task.doExecute1();
		StringBuffer sb = new StringBuffer();
		for(String line : StringUtil.split(taskResult,"\n")) {
			if(!line.contains("_"))
				sb.append(line).append("\n");
		}
		return sb.toString();
	}

	public SSH2Task getSsh2Task() {
		return ssh2Task;
	}

	public Pm2Task setSsh2Task(SSH2Task ssh2Task) {
		this.ssh2Task = ssh2Task;
		return this;
	}
}
