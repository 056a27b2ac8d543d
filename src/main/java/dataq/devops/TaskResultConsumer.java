/*
 * Listens for task-completion events, logs the TaskResult carried in their "result" property, and
 * passes it to CDService.updateTaskResult to be stored. All other event types are ignored.
 */
package dataq.devops;

import dataq.core.event.DataqEvent;
import dataq.core.event.Event;
import dataq.core.event.EventConsumer;
import dataq.devops.cd.CDService;
import dataq.util.Debug;

public class TaskResultConsumer implements EventConsumer {
	private CDService service;
	public TaskResultConsumer(CDService service) {
		this.service = service;
	}
	
	@Override
	public void accept(Event e) {
		if(e.getType() == DataqEvent.TaskExecuteOk || e.getType() == DataqEvent.TaskExecuteFail) {
			TaskResult tr = (TaskResult)e.getObjectProperty("result");
			Debug.println(new StringBuilder("receive task event...").append(tr).toString());
			service.updateTaskResult(tr);
		}
	}
}
