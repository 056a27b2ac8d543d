package dataq.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dataq.TestHome;
import dataq.core.TagInfo;
import dataq.core.xml.XmlObject;
import dataq.model.profile.MonitorProfileRepository2;
import dataq.model.task.ScriptTask;
import dataq.model.task.Task;
import dataq.model.task.factory.TaskFactory;
import dataq.model.task.schedule.FixedRateSchedule;
import dataq.util.DateTime;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DataqEngine run for a few seconds on a home whose profiles hold the local task types.
 */
public class EngineTest {
	/**
	 * The engine runs once for all tests. These hold its home directory and its output.
	 */
	static File home;
	static String log;

	/** A javatask: any Task subclass named by its class attribute. */
	public static class Hello extends Task {
		@Override
		public void doExecute() throws Exception {
			// The saved text is what the tests read back as this task's data.
			getStore().saveString("java task " + getProperty("greeting"));
		}
	}

	/** A javatask whose afterExecute throws past the task's own handling. */
	public static class Flaky extends Hello {
		@Override
		public void afterExecute() {
			// java2 must still repeat, so an exception here must not stop its schedule.
			throw new IllegalStateException("after");
		}
	}

	@BeforeAll
	public static void runEngine() throws Exception {
		home = TestHome.fresh("engine");
		int closedPort;
		// This socket is closed before the engine starts, so this test leaves nothing listening on
		// the port.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// This socket stays open for the whole engine run, because the run happens inside this
		// block.
		try (ServerSocket open = new ServerSocket(0)) {
			TestHome.write(home, "etc/dataq-agent.xml", "<dataq>\n"
					+ "<profile name=\"eng\" startup=\"true\">\n"
					+ "  <data-handler src=\"record.bsh\" file=\"profile-handled.txt\"/>\n"
					+ "  <scripttask name=\"once\" command=\"echo once\"><data-handler src=\"record.bsh\" file=\"task-handled.txt\"/></scripttask>\n"
					+ "  <scripttask name=\"fails\" command=\"ls /no/such/dir\"><data-handler src=\"record.bsh\" file=\"task-handled.txt\"/></scripttask>\n"
					+ "  <scripttask name=\"tick\" command=\"echo tick\" interval=\"2\"/>\n"
					+ "  <ping name=\"open\" ip=\"127.0.0.1\" port=\"" + open.getLocalPort() + "\"/>\n"
					+ "  <ping name=\"closed\" ip=\"127.0.0.1\" port=\"" + closedPort + "\" timeout=\"2\"/>\n"
					+ "  <bshtask name=\"bsh1\" src=\"work.bsh\"/>\n"
					+ "  <javatask name=\"java1\" class=\"" + Hello.class.getName() + "\" greeting=\"ran\"/>\n"
					+ "  <javatask name=\"java2\" class=\"" + Flaky.class.getName() + "\" greeting=\"again\" interval=\"2\"/>\n"
					+ "  <taskflow name=\"flow\">\n"
					+ "    <task name=\"first\" command=\"ls /no/such/dir\" ok_task=\"good\" fail_task=\"bad\"/>\n"
					+ "    <task name=\"good\" command=\"echo went-ok\"/>\n"
					+ "    <task name=\"bad\" command=\"echo went-fail\"/>\n"
					+ "  </taskflow>\n"
					+ "  <taskflow name=\"flow-ok\">\n"
					+ "    <task name=\"first\" command=\"echo first\" ok_task=\"good\" fail_task=\"bad\"/>\n"
					+ "    <task name=\"good\" command=\"echo went-ok\"/>\n"
					+ "    <task name=\"bad\" command=\"echo went-fail\"/>\n"
					+ "  </taskflow>\n"
					+ "  <macrotask name=\"macro\">\n"
					+ "    <scripttask name=\"m1\" command=\"echo macro-one\"/>\n"
					+ "    <scripttask name=\"m2\" command=\"echo macro-two\"/>\n"
					+ "  </macrotask>\n"
					+ "</profile>\n"
					+ "<profile name=\"filed\" startup=\"true\"/>\n"
					+ "<profile name=\"hosted\" startup=\"true\"/>\n"
					+ "</dataq>\n");
			// Appends one line per result, "name ok" or "name error", to the file named by the
			// handler's file attribute.
			TestHome.write(home, "script/record.bsh", "import java.io.*;\n"
					+ "w = new FileWriter(new File(System.getenv(\"DATAQ_HOME\"), handlerConfig.getString(\"file\")), true);\n"
					+ "w.write(taskData.getTask().getName() + (taskData.isException() ? \" error\" : \" ok\") + \"\\n\");\n"
					+ "w.close();\n");
			TestHome.write(home, "script/work.bsh", "task.getStore().saveString(\"bsh task ran\");\n");
			TestHome.write(home, "profile/filed.xml", "<profile><scripttask name=\"f1\" command=\"echo filed\"/></profile>");
			TestHome.write(home, "profile/hosted/hosts.xml", "<hosts><host name=\"h1\" ip=\"127.0.0.1\"/><host name=\"h2\" ip=\"127.0.0.2\"/></hosts>");
			TestHome.write(home, "profile/hosted/plugin.xml", "<plugin><scripttask name=\"p\" command=\"echo plugin\"/></plugin>");
			// Runs for 9 seconds. Tasks with interval 2 have room for at least 3 runs.
			log = TestHome.run(home, 9, DataqEngine.class);
		}
	}

	static String data(String profile, String task) {
		return TestHome.data(home, profile, task);
	}

	static long count(String text, String line) {
		// Counts only lines equal to the given text.
		return text.lines().filter(line::equals).count();
	}

	@Test
	public void oneTimeTaskRunsOnceAndIntervalTaskRepeats() {
		// A single run's output, so a second run would fail this.
		assertEquals("once\n\n", data("eng", "once"), log);
		assertTrue(count(data("eng", "tick"), "tick") >= 3, log);
	}

	@Test
	public void pingReportsOpenAndClosedPorts() {
		// The data format is ip|number|1 for an open port and ip|number|0 for a closed one.
		assertTrue(data("eng", "open").matches("127\\.0\\.0\\.1\\|\\d+\\|1\n"), data("eng", "open"));
		assertTrue(data("eng", "closed").matches("127\\.0\\.0\\.1\\|\\d+\\|0\n"), data("eng", "closed"));
	}

	@Test
	public void taskDataHandlerGetsEachResultOnceAndFailuresAsExceptions() {
		// The task handler and the profile handler must each see every result exactly once.
		String handled = TestHome.read(new File(home, "task-handled.txt"));
		assertEquals(1, count(handled, "once ok"), handled);
		assertEquals(1, count(handled, "fails error"), handled);
		assertTrue(TestHome.errors(home, "eng", "fails").contains("No such file"));
		String profileHandled = TestHome.read(new File(home, "profile-handled.txt"));
		assertEquals(1, count(profileHandled, "once ok"), profileHandled);
		assertEquals(1, count(profileHandled, "fails error"), profileHandled);
	}

	@Test
	public void bshAndJavaTasksRun() {
		assertTrue(data("eng", "bsh1").contains("bsh task ran"), log);
		assertTrue(data("eng", "java1").contains("java task ran"), log);
		assertTrue(count(data("eng", "java2"), "java task again") >= 3, log);
	}

	@Test
	public void taskflowFollowsItsOkAndFailBranchesOnce() {
		String flow = TestHome.errors(home, "eng", "flow");
		// With limit -1, split keeps trailing empties, so the number of pieces minus 1 is the
		// number of occurrences.
		assertEquals(1, flow.split("went-fail", -1).length - 1, flow);
		assertFalse(flow.contains("went-ok"), flow);
		String ok = data("eng", "flow-ok");
		assertEquals(1, ok.split("went-ok", -1).length - 1, ok);
		assertFalse(ok.contains("went-fail"), ok);
	}

	@Test
	public void macrotaskRunsItsChildrenIntoTheProfileData() {
		assertTrue(data("eng", "m1").contains("macro-one"), log);
		assertTrue(data("eng", "m2").contains("macro-two"), log);
	}

	@Test
	public void profilesFromFilesAndHostPlugins() {
		assertTrue(data("filed", "f1").contains("filed"), log);
		// Each host in hosts.xml gets the plugin task, named host.task.
		assertTrue(data("hosted", "h1.p").contains("plugin"), log);
		assertTrue(data("hosted", "h2.p").contains("plugin"), log);
		assertTrue(new File(MonitorProfileRepository2.create().queryProfile("demo").getWorkDir()).isDirectory());
	}

	@Test
	public void scheduleWithABeginTimeFiresAtIt() throws Exception {
		// Begins 1.5 s ahead with a 3600 s period. It fires once after the begin time, and the
		// next firing is an hour away.
		FixedRateSchedule schedule = new FixedRateSchedule(DateTime.fromMiliSeconds(System.currentTimeMillis() + 1500), 3600);
		assertFalse(schedule.canScheduleNow());
		Thread.sleep(2000);
		assertTrue(schedule.canScheduleNow());
		assertFalse(schedule.canScheduleNow());
	}

	@Test
	public void tasksKeepTheirInfluxTagsThroughValueObjectsAndCompareByName() {
		ScriptTask task = (ScriptTask) TaskFactory.createTask(XmlObject.fromString(
				"<scripttask name=\"Disk\" command=\"true\" influx_table=\"disks\" influx_tags=\"probe\" probe=\"up\" field_tags=\"mount\"/>"));
		TagInfo back = ScriptTask.fromValueObject(task.toValueObject()).getTagInfo();
		// probe takes its value from the probe attribute. Field tags come back upper-case.
		assertEquals("disks {probe=up} [MOUNT]", back.getInfluxTable() + " " + back.getInfluxTags() + " " + back.getFieldTags());
		Task other = TaskFactory.createTask(XmlObject.fromString("<scripttask name=\"disk\" command=\"true\"/>"));
		// Names differing only in case are equal, so the set keeps one task.
		assertEquals(1, new HashSet<Task>(Arrays.asList(task, other)).size());
		Task unnamed = new ScriptTask();
		// A task with no name must still equal itself.
		assertEquals(unnamed, unnamed);
	}
}
