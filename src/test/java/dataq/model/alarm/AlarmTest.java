/*
 * Runs one engine for the whole class in runEngine, then lets each test inspect what that run left
 * behind: the captured log, delivered mail files, the WeiXin record file and InfluxDB points. The
 * static fields started, weixinBefore and log are set once before any test, so mails and weixin
 * see only this run's output. The last three tests drive AlarmStateManager, AlarmTaskDataHandler
 * and task listeners directly without the engine.
 */
package dataq.model.alarm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eclipsesource.json.JsonObject;

import dataq.TestHome;
import dataq.core.httpclient.HttpGetClient;
import dataq.core.httpclient.HttpPostClient;
import dataq.core.xml.XmlObject;
import dataq.engine.DataqEngine;
import dataq.influx.InfluxTaskListener;
import dataq.model.task.BufferTaskStore;
import dataq.model.task.DefaultTaskListener;
import dataq.model.task.Task;
import dataq.model.task.TaskData;
import dataq.model.task.factory.TaskFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Alarms to the console, the SMTP receiver (Maildir /tmp/dataq-ci-mail) and the WeiXin stand-in
 * (record /tmp/dataq-ci-weixin.jsonl), and points to InfluxDB (127.0.0.1:8086, database dataq),
 * all as .ci/services starts them.
 */
public class AlarmTest {
	/**
	 * Each file in this folder is one delivered message.
	 */
	static final File MAILDIR = new File("/tmp/dataq-ci-mail/new");
	static final File WEIXIN = new File("/tmp/dataq-ci-weixin.jsonl");
	static final String INFLUX = "127.0.0.1:8086";
	/**
	 * The schema splits a line into mount and an int used, and the alarm template is filled from
	 * each record. For the record "/logs 97", %MOUNT takes "/logs" and $2, the second field, takes
	 * 97.
	 */
	static final String DISK = "<schema delimiter=\" \"><field name=\"mount\"/><field name=\"used\" data_type=\"int\"/></schema>"
			+ "<alarm msg=\"磁盘%MOUNT使用率$2%\"/>";
	/**
	 * Set one second before the engine starts, so mail files stamped with a coarse modification
	 * time still count as new.
	 */
	static long started;
	static int weixinBefore;
	static String log;

	/**
	 * Sends the URL-encoded query over HTTP GET and returns the raw JSON body.
	 */
	static String influx(String query) throws Exception {
		return new HttpGetClient("http://" + INFLUX + "/query?db=dataq&q=" + URLEncoder.encode(query, "UTF-8")).doRequest().body().string();
	}

	/**
	 * Parses each message file written since started with a MimeMessage built without a session.
	 * Only messages whose subject matches exactly are kept, each as body plus the To header. A
	 * missing folder gives an empty list.
	 */
	static List<String> mails(String subject) throws Exception {
		List<String> bodies = new ArrayList<>();
		File[] files = MAILDIR.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.lastModified() < started) {
				continue;
			}
			try (InputStream in = new FileInputStream(f)) {
				MimeMessage m = new MimeMessage(null, in);
				if (subject.equals(m.getSubject())) {
					bodies.add(m.getContent().toString() + " to " + m.getHeader("To", ","));
				}
			}
		}
		return bodies;
	}

	/**
	 * The record file is shared across runs, so only lines appended after weixinBefore are
	 * returned.
	 */
	static List<String> weixin() throws Exception {
		List<String> lines = WEIXIN.exists() ? Files.readAllLines(WEIXIN.toPath()) : new ArrayList<>();
		return lines.subList(weixinBefore, lines.size());
	}

	/**
	 * Limit -1 keeps trailing empty pieces, so pieces minus one equals occurrences: "a|b|" split
	 * on "|" gives 3 pieces and 2 matches. Pattern.quote matches brackets and "%" literally.
	 */
	static long count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@BeforeAll
	public static void runEngine() throws Exception {
		started = System.currentTimeMillis() - 1000;
		weixinBefore = WEIXIN.exists() ? Files.readAllLines(WEIXIN.toPath()).size() : 0;
		// Dropping these upper-case measurements first means the later queries see only this run's
		// points. The handler writes names in upper case: the cpu_load table is read back as
		// CPU_LOAD.
		for (String m : new String[] { "CPU_LOAD", "PLAIN_POINTS", "TAGGED_POINTS", "PING", "LISTENED_DISK" }) {
			HttpPostClient drop = new HttpPostClient("http://" + INFLUX + "/query?db=dataq&q=" + URLEncoder.encode("DROP MEASUREMENT " + m, "UTF-8"));
			drop.setPostData("");
			drop.doRequest().close();
		}
		File home = TestHome.fresh("alarm");
		// Run 1 reads 40, run 2 reads 95, run 3 reads 40, and every later run repeats the last
		// line, 40.
		TestHome.write(home, "usage.txt", "40\n95\n40\n");
		// The script keeps a run counter in a file named count in its working directory and prints
		// "/data N" only when N is above 90. Run 2 therefore outputs a line and raises the alarm,
		// while run 3 outputs nothing and recovers it.
		TestHome.write(home, "script/disk.sh", "# usage of /data above 90%; run n reads line n of $DATAQ_HOME/usage.txt\n"
				+ "n=$(cat count 2>/dev/null || echo 0); n=$((n+1)); echo $n > count\n"
				+ "used=$(sed -n \"${n}p\" \"$DATAQ_HOME/usage.txt\"); [ -n \"$used\" ] || used=$(tail -n 1 \"$DATAQ_HOME/usage.txt\")\n"
				+ "echo \"/data $used\" | awk '$2 > 90'\n");
		// broken.bsh always throws. trigger.bsh returns alarm text when the task output contains
		// ERROR, and null, meaning no alarm, otherwise.
		TestHome.write(home, "script/broken.bsh", "throw new Exception(\"trigger broke\");\n");
		TestHome.write(home, "script/trigger.bsh", "if (taskResult != null && taskResult.contains(\"ERROR\")) return \"日志发现错误:\" + taskResult.trim();\nreturn null;\n");
		String handler = " server=\"" + INFLUX + "\" dbname=\"dataq\"/>";
		// The first socket stays open for ping-up. The second only reserves a free port and closes
		// it at once, so ping-down targets a port with no listener.
		try (ServerSocket open = new ServerSocket(0); ServerSocket closing = new ServerSocket(0)) {
			int closed = closing.getLocalPort();
			closing.close();
			// console alarms to the log, with a trigger on log and a throwing trigger on log2.
			// notify sends disk-notify alarms by mail and WeiXin to group ops. influx writes
			// points through a profile-wide handler; tagged's host value holds a comma and "=",
			// and lost uses its own handler pointed at a missing database. ping records the open
			// and closed ports.
			TestHome.write(home, "etc/dataq-agent.xml", "<dataq>\n"
					+ "<profile name=\"console\" startup=\"true\">\n"
					+ "  <scripttask name=\"disk\" src=\"disk.sh\" interval=\"2\" alarmonly=\"true\">" + DISK + "</scripttask>\n"
					+ "  <scripttask name=\"log\" command=\"echo ERROR disk failing\"><alarm trigger=\"trigger.bsh\"/></scripttask>\n"
					+ "  <scripttask name=\"log2\" command=\"echo ERROR again\"><alarm trigger=\"broken.bsh\"/></scripttask>\n"
					+ "</profile>\n"
					+ "<profile name=\"notify\" startup=\"true\">\n"
					+ "  <alarm-sender class=\"dataq.model.alarm.EmailAlarmSender\" group=\"ops\"/>\n"
					+ "  <alarm-sender class=\"dataq.model.alarm.WeiXinAlarmSender\" group=\"ops\"/>\n"
					+ "  <scripttask name=\"disk-notify\" src=\"disk.sh\" interval=\"2\" alarmonly=\"true\">" + DISK + "</scripttask>\n"
					+ "</profile>\n"
					+ "<profile name=\"influx\" startup=\"true\">\n"
					+ "  <data-handler class=\"dataq.influx.InfluxDataHandler\"" + handler + "\n"
					+ "  <scripttask name=\"load\" command=\"echo cpu1 42 7\" influx_table=\"cpu_load\" field_tags=\"host\">"
					+ "<schema delimiter=\" \"><field name=\"host\"/><field name=\"load\" data_type=\"int\"/><field name=\"procs\" data_type=\"int\"/></schema></scripttask>\n"
					+ "  <scripttask name=\"plain\" command=\"echo 5\" influx_table=\"plain_points\"><schema><field name=\"value\" data_type=\"int\"/></schema></scripttask>\n"
					+ "  <scripttask name=\"blank\" command=\"echo\"><schema><field name=\"value\" data_type=\"int\"/></schema></scripttask>\n"
					+ "  <scripttask name=\"tagged\" command=\"echo web,1=a 3\" influx_table=\"tagged_points\" field_tags=\"host\">"
					+ "<schema delimiter=\" \"><field name=\"host\"/><field name=\"value\" data_type=\"int\"/></schema></scripttask>\n"
					+ "  <scripttask name=\"lost\" command=\"echo 6\" influx_table=\"lost_points\"><schema><field name=\"value\" data_type=\"int\"/></schema>"
					+ "<data-handler class=\"dataq.influx.InfluxDataHandler\" server=\"" + INFLUX + "\" dbname=\"no_such_db\"/></scripttask>\n"
					+ "</profile>\n"
					+ "<profile name=\"ping\" startup=\"true\">\n"
					+ "  <ping name=\"ping-up\" ip=\"127.0.0.1\" port=\"" + open.getLocalPort() + "\" pingonly=\"true\" influx_table=\"ping\" influx_tags=\"probe\" probe=\"up\">"
					+ "<data-handler class=\"dataq.influx.PingDataHandler\"" + handler + "</ping>\n"
					+ "  <ping name=\"ping-down\" ip=\"127.0.0.1\" port=\"" + closed + "\" timeout=\"2\" pingonly=\"true\" influx_table=\"ping\" influx_tags=\"probe\" probe=\"down\">"
					+ "<data-handler class=\"dataq.influx.PingDataHandler\"" + handler + "</ping>\n"
					+ "</profile>\n</dataq>\n");
			TestHome.Run run = TestHome.start(home, DataqEngine.class);
			// Waits until the disk recovery shows on the console and two WeiXin messages and two
			// disk-notify mails exist. Errors while files are still being written count as not
			// ready.
			TestHome.await(40, () -> {
				try {
					return run.output().contains("alarmType=disk, content=告警恢复") && weixin().size() >= 2 && mails("告警信息:disk-notify").size() >= 2;
				} catch (Exception e) {
					return false;
				}
			});
			// The extra wait lets further two-second runs of the disk tasks happen before the log
			// is captured. The exactly-once counts below check that these runs raise nothing new.
			Thread.sleep(3000);
			log = run.stop();
		}
	}

	@Test
	public void alarmOnlyTaskAlarmsOnceAndRecoversOnTheConsole() {
		// Runs 3 onward print nothing, so there must be exactly one alarm and one recovery despite
		// repeated runs.
		assertEquals(1, count(log, "alarmType=disk, content=磁盘/data使用率95%\n]"), log);
		assertEquals(1, count(log, "alarmType=disk, content=告警恢复]"), log);
	}

	@Test
	public void emailGoesToTheConfiguredGroup() throws Exception {
		// One mail carries the alarm and one the recovery. File order is not fixed, so either of
		// the two may hold the alarm.
		List<String> mails = mails("告警信息:disk-notify");
		assertEquals(2, mails.size(), mails + log);
		assertTrue(mails.get(0).contains("告警内容:磁盘/data使用率95%") || mails.get(1).contains("告警内容:磁盘/data使用率95%"), mails.toString());
		assertTrue(mails.stream().anyMatch(m -> m.contains("告警内容:告警恢复") && m.endsWith(" to ops@localhost")), mails.toString());
	}

	@Test
	public void weixinStandInRecordsTheMessages() throws Exception {
		// Messages are recorded in send order, so the alarm comes before the recovery.
		List<String> sent = weixin();
		assertEquals(2, sent.size(), sent + log);
		assertTrue(sent.get(0).contains("告警内容:磁盘/data使用率95%") && sent.get(0).contains("\"agentid\": \"1000002\""), sent.toString());
		assertTrue(sent.get(1).contains("告警内容:告警恢复"), sent.toString());
		assertTrue(log.contains("微信发送成功[Agent [name=ops") && log.contains("],信息:\n告警时间"), log);
	}

	@Test
	public void triggerScriptDecidesForOtherTasks() {
		// The trigger's returned text becomes the alarm content. The broken trigger's exception is
		// logged under the handler's tag with its message.
		assertEquals(1, count(log, "alarmType=log, content=日志发现错误:ERROR disk failing]"), log);
		assertTrue(log.contains("[AlarmTaskDataHandler]执行错误") && log.contains("trigger broke"), log);
	}

	@Test
	public void influxHandlerPointsCanBeQueried() throws Exception {
		// The input "cpu1 42 7" fills host, load and procs, and the column names read back in
		// upper case.
		String load = influx("SELECT * FROM CPU_LOAD");
		assertTrue(load.contains("\"columns\":[\"time\",\"HOST\",\"LOAD\",\"PROCS\"]") && load.contains("\"cpu1\",42,7]"), load);
		assertTrue(influx("SELECT * FROM PLAIN_POINTS").contains(",5]"), log);
		// The tag value keeps its comma and "=" when read back.
		assertTrue(influx("SELECT * FROM TAGGED_POINTS").contains("\"web,1=a\",3]"), log);
		// Every load failure in the log must name no_such_db, so the profile-wide handler logged
		// none.
		long lost = count(log, "装载失败,server=" + INFLUX + ",db=no_such_db,");
		assertTrue(lost > 0 && lost == count(log, "装载失败"), log);
	}

	@Test
	public void pingHandlerWritesUpAndDown() throws Exception {
		// The open port is stored as 1 and the closed port as -1.
		String up = influx("SELECT PING_VALUE FROM PING WHERE PROBE='up'");
		String down = influx("SELECT PING_VALUE FROM PING WHERE PROBE='down'");
		assertTrue(up.contains(",1]"), up);
		assertTrue(down.contains(",-1]"), down);
	}

	@Test
	public void hwmCountsSuccessiveFaultsAndOnlyAlarmedRunsRecover() {
		// With hwmSuccessive 2 an alarm needs two faults in a row. The trace runs: true (1)
		// nothing, false resets, true (1) nothing, true (2) alarm, false recovery, false nothing
		// because no alarm is active. Without the setting the first fault alarms at once.
		AlarmStateManager mgr = new AlarmStateManager();
		mgr.setHwmSuccessive(2);
		assertEquals(AlarmStateManager.SEND_NOTHING, mgr.updateState(true));
		assertEquals(AlarmStateManager.SEND_NOTHING, mgr.updateState(false));
		assertEquals(AlarmStateManager.SEND_NOTHING, mgr.updateState(true));
		assertEquals(AlarmStateManager.SEND_ALARM, mgr.updateState(true));
		assertEquals(AlarmStateManager.SEND_ALARM_RECOVERY, mgr.updateState(false));
		assertEquals(AlarmStateManager.SEND_NOTHING, mgr.updateState(false));

		AlarmStateManager once = new AlarmStateManager();
		assertEquals(AlarmStateManager.SEND_ALARM, once.updateState(true));
		assertEquals(AlarmStateManager.SEND_ALARM_RECOVERY, once.updateState(false));
		assertEquals(AlarmStateManager.SEND_ALARM, once.updateState(true));
	}

	@Test
	public void templatesFillFromRecordsAndEmptyFieldsOrNoTemplateStillAlarm() throws Exception {
		List<Alarm> alarms = new ArrayList<>();
		// addSender returns the handler, and the method reference collects every Alarm the handler
		// raises.
		AlarmTaskDataHandler handler = new AlarmTaskDataHandler().addSender(alarms::add);
		Task withMsg = TaskFactory.createTask(XmlObject.fromString("<task name=\"t1\" command=\"true\" alarmonly=\"true\">" + DISK + "</task>"));
		Task noMsg = TaskFactory.createTask(XmlObject.fromString("<task name=\"t2\" command=\"true\" alarmonly=\"true\">"
				+ "<schema delimiter=\" \"><field name=\"mount\"/><field name=\"used\"/></schema></task>"));
		// One alarm is produced per task, with one line per record. "-" in the int column fills
		// nothing, so the number slot is empty; "/logs 97" fills both placeholders. With no
		// template, the content is the raw lines.
		File data = TestHome.write(TestHome.shared(), "data/templates.txt", "/data -\n/logs 97\n");
		handler.process(TaskData.fromFile(withMsg, data));
		handler.process(TaskData.fromFile(noMsg, data));
		assertEquals("磁盘/data使用率%\n磁盘/logs使用率97%\n", alarms.get(0).getContent());
		assertEquals("/data -\n/logs 97\n", alarms.get(1).getContent());
	}

	@Test
	public void listenersAlarmStoreAndLoadEachRun() throws Exception {
		File shared = TestHome.shared();
		File usage = TestHome.write(shared, "listened-usage.txt", "/data 96\n");
		Task task = TaskFactory.createTask(XmlObject.fromString("<task name=\"listened\" command=\"cat " + usage.getAbsolutePath()
				+ "\" alarmonly=\"true\" influx_table=\"listened_disk\" field_tags=\"mount\">" + DISK + "</task>"));
		// A work directory, prepareForSchedule and a BufferTaskStore are all set before the first
		// execute.
		task.setWorkDir(new File(shared, "tmp/listened").getPath());
		task.prepareForSchedule();
		task.setStore(new BufferTaskStore(task));
		List<Alarm> alarms = new ArrayList<>();
		InfluxTaskListener influxListener = new InfluxTaskListener(new File(shared, "data/listeners").getPath());
		influxListener.setProperty("server", INFLUX);
		influxListener.setProperty("dbname", "dataq");
		task.addListener(new AlarmTaskListener().addSender(alarms::add));
		task.addListener(influxListener);
		task.addListener(new DefaultTaskListener(new File(shared, "data/listeners").getPath()));
		task.execute();
		// Emptying the file makes the second run produce no output, which turns the first run's
		// alarm into a recovery.
		Files.writeString(usage.toPath(), "");
		task.execute();
		assertEquals(2, alarms.size(), alarms.toString());
		assertEquals("磁盘/data使用率96%\n", alarms.get(0).getContent());
		assertTrue(alarms.get(1).isRecovery());
		// The default listener writes run output under data/listeners/listened, and at least one
		// file ending in -listened.txt holds the first run's line.
		assertTrue(TestHome.readAll(new File(shared, "data/listeners/listened"), "-listened.txt").contains("/data 96"));
		// The influx listener's point is tagged with mount /data and carries used 96.
		assertTrue(influx("SELECT * FROM LISTENED_DISK WHERE MOUNT='/data'").contains(",96]"));
	}
}
