package dataq.influx;

import dataq.model.task.Task;
import dataq.model.task.TaskData;
import dataq.model.task.TaskDataHandler;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ping任务输出influx处理
 */
public class PingDataHandler extends TaskDataHandler {
	private static Logger logger = LogManager.getLogger(PingDataHandler.class);

	@Override
	public void process(TaskData taskData) {
		Task task = taskData.getTask();
		// Only ping-only tasks are written here; every other task passes through untouched.
		if (!task.isPingOnly()) {
			return;
		}		
		InfluxPoint point = new InfluxPoint(task.getTagInfo().getInfluxTable(), taskData.getStartTime());		
		Map<String,String> influxTags = task.getTagInfo().getInfluxTags(); 
		for(String k:influxTags.keySet()){
			point.addTag(k, influxTags.get(k));
		}
		// A failed run, or a ping whose result "ip|port|0" says unreachable, is stored as ping_value
		// -1 and a reachable one as 1, so a query can test the sign of the value.
		String data = taskData.getStringData();
		if (taskData.isException() || (data != null && data.trim().endsWith("|0"))) {
			point.addStringField("ping_status", "异常");
			point.addNumberField("ping_value", -1);
		}else{
			point.addStringField("ping_status", "正常");
			point.addNumberField("ping_value", 1);
		}
		final String server  = getProperty("server");
		final String dbname= getProperty("dbname","influxdb");
		// The point is built from the task's table and tags and sent to the "server" property;
		// dbname falls back to "influxdb".
		InfluxRepository.create(server, dbname).loadData(point.toString());
	}
}
