/*
 * Recreates a small MariaDB table and writes ant build files, an ansible playbook and inventory,
 * and a BeanShell data handler into a fresh home. It then runs a tools profile once with the
 * one-time runner before the tests, and most tests read each task's stored data or errors by name.
 * The WMI test instead builds and executes a task in process with its own store and handler. The
 * JDBC ping test runs in a second home of its own.
 */
package dataq.model.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dataq.TestHome;
import dataq.core.data.DataConsumer;
import dataq.core.data.schema.Record;
import dataq.core.etl.EtlSource;
import dataq.engine.DataqOnetimeRunner;
import dataq.engine.JdbcPing;
import dataq.model.task.wmi.WMITask;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ant, ansible, sql (MariaDB on localhost:3306, database dataq, user dataq) run by the one-time
 * runner, wmi through the stand-in under stubs/, and JdbcPing.
 */
public class ToolTaskTest {
	/**
	 * Connection attributes shared by the sql-style tasks and the jdbc ping configuration.
	 */
	static final String DB = " driver=\"org.mariadb.jdbc.Driver\" url=\"jdbc:mariadb://localhost:3306/dataq\" user=\"dataq\" password=\"dataq\"";
	static File home;
	static String log;

	@BeforeAll
	public static void runToolTasks() throws Exception {
		// The table is dropped and recreated on every run, so it holds exactly the two rows, one
		// with a null price, that the sql-ok check expects.
		try (Connection con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/dataq", "dataq", "dataq");
				Statement st = con.createStatement()) {
			st.execute("drop table if exists tool_items");
			st.execute("create table tool_items (id int, name varchar(20), price decimal(6,2))");
			st.execute("insert into tool_items values (1,'alpha',1.50),(2,'beta',null)");
		}
		home = TestHome.fresh("tools");
		TestHome.write(home, "script/ant/build.xml", "<project name=\"demo\" default=\"show\">"
				+ "<target name=\"show\"><echo message=\"greeting=${greeting}\"/></target></project>\n");
		TestHome.write(home, "script/deploy/deploy.xml", "<project name=\"deploy\" default=\"show\">"
				+ "<target name=\"show\"><echo message=\"deploy greeting=${greeting}\"/></target></project>\n");
		// The playbook's hosts line is a ${hosts} placeholder; the play check expects PLAY
		// [localhost] from the task whose hosts attribute is localhost.
		TestHome.write(home, "script/ansible/site.yml", "- hosts: ${hosts}\n  gather_facts: no\n  tasks:\n"
				+ "    - command: echo playbook-ran\n");
		// Inventory for the module task: localhost plus a host in group other, both with local
		// connection, while the task targets localhost only.
		TestHome.write(home, "script/ansible/hosts.txt", "localhost ansible_connection=local\n[other]\nfar.example ansible_connection=local\n");
		// Data handler run for sql-ok: it prints SCHEMA, the task name and the extractor's schema,
		// then pushes the task's data file through that extractor, and
		// sqlRowsBecomeRecordsOfTheSchema finds this printout in the log.
		TestHome.write(home, "script/records.bsh", "import dataq.core.etl.*;\n"
				+ "ex = taskData.createExtractor();\n"
				+ "print(\"SCHEMA \" + taskData.getTask().getName() + \" \" + ex.getSchema());\n"
				+ "EtlSource.fromFile(taskData.getDataFile()).addExtractor(ex).execute();\n");
		// sql-bad selects from a missing table, and sql-slow sleeps 3 with a timeout of 1, so both
		// are expected to end in errors.
		TestHome.write(home, "etc/dataq-agent.xml", "<dataq><profile name=\"tools\" startup=\"true\">\n"
				+ "  <anttask name=\"ant-hello\" buildfile=\"ant/build.xml\"><property name=\"greeting\" value=\"hello\"/></anttask>\n"
				+ "  <anttask name=\"ant-bye\" buildfile=\"deploy/deploy.xml\"><property name=\"greeting\" value=\"bye\"/></anttask>\n"
				+ "  <ansible name=\"play\" playbook=\"ansible/site.yml\" hosts=\"localhost\"/>\n"
				+ "  <ansible name=\"module\" inventory=\"ansible/hosts.txt\" hosts=\"localhost\" module=\"command\" args=\"echo module-ran\"/>\n"
				+ "  <sqltask name=\"sql-ok\"" + DB + "><sqlselect>select id,name,price from tool_items order by id</sqlselect>"
				+ "<data-handler src=\"records.bsh\"/></sqltask>\n"
				+ "  <sql name=\"sql-bad\"" + DB + "><sqlselect>select nope from no_such_table</sqlselect></sql>\n"
				+ "  <jdbc name=\"sql-slow\" timeout=\"1\"" + DB + "><sqlselect>select sleep(3)</sqlselect></jdbc>\n"
				+ "</profile></dataq>\n");
		log = TestHome.run(home, 0, DataqOnetimeRunner.class);
	}

	static String data(String task) {
		return TestHome.data(home, "tools", task);
	}

	static String errors(String task) {
		return TestHome.errors(home, "tools", task);
	}

	@Test
	public void antRunsTheNamedBuildFileWithItsProperties() {
		assertTrue(data("ant-hello").contains("[echo] greeting=hello"), data("ant-hello") + log);
		assertTrue(data("ant-bye").contains("[echo] deploy greeting=bye"), data("ant-bye") + log);
	}

	@Test
	public void ansibleRunsPlaybooksWithHostsAndModules() {
		assertTrue(data("play").contains("PLAY [localhost]"), data("play") + log);
		assertTrue(data("play").contains("ok=1"), data("play"));
		assertTrue(data("module").contains("module-ran"), data("module") + log);
	}

	@Test
	public void sqlRowsBecomeRecordsOfTheSchema() {
		// The null price is stored as 0.0 and 1.50 as 1.5; the decimal column shows up as type d
		// in the printed schema, next to int and s.
		assertEquals("1|alpha|1.5\n2|beta|0.0\n\n", data("sql-ok"), log);
		assertTrue(log.contains("SCHEMA sql-ok id:int name:s price:d\n1|alpha|1.5\n2|beta|0.0\n"), log);
	}

	@Test
	public void badSqlAndTimeoutsEndInExceptions() {
		assertTrue(errors("sql-bad").contains("SQL=select nope from no_such_table"), log);
		assertEquals("", data("sql-bad"));
		// Only checks that sql-slow left some error text, not its wording.
		assertFalse(errors("sql-slow").isEmpty(), data("sql-slow") + log);
	}

	@Test
	public void wmiQueriesBecomeCsvRecords() {
		// Collects every record the extractor yields across all three executions, in order.
		List<Record> records = new ArrayList<>();
		WMITask task = new WMITask();
		task.setName("wmi");
		task.setIp("127.0.0.1");
		task.setCommand("os get Version,Caption");
		File dir = new File(TestHome.shared(), "data/wmi");
		TestHome.delete(dir);
		// The store writes into the freshly cleared shared data/wmi directory, where the last
		// check looks for .error.txt files.
		task.setStore(new DefaultTaskStore(task, dir.getPath()));
		task.addDataHandler(taskData -> {
			dataq.core.etl.extractor.Extractor ex = taskData.createExtractor();
			ex.setConsumer(new DataConsumer<Record>() {
				@Override
				public void process(Record rec) {
					records.add(rec);
				}
			});
			EtlSource.fromFile(taskData.getDataFile()).addExtractor(ex).execute();
		});
		assertFalse(task.prepareForSchedule());
		task.execute();
		task.setCommand("logicaldisk get Size,DeviceID");
		task.execute();
		// The first record comes from the os query: its Version must equal the JVM's os.version,
		// and its Node column holds the target ip.
		assertEquals(System.getProperty("os.version"), records.get(0).getString("Version"));
		assertEquals("127.0.0.1", records.get(0).getString("Node"));
		// Records after the first come from the logicaldisk query, and one of them must have
		// DeviceID /.
		assertTrue(records.stream().skip(1).anyMatch(r -> "/".equals(r.getString("DeviceID"))), records.toString());
		// An unknown alias must leave an error file containing Invalid query.
		task.setCommand("nosuchalias get Name");
		task.execute();
		assertTrue(TestHome.readAll(dir, ".error.txt").contains("Invalid query"));
	}

	@Test
	public void jdbcPingRunsEachTestQuery() {
		// JdbcPing reads etc/jdbc.xml from its own home: the live source's testsql must print its
		// result 42, and the source without testsql must be reported by name with the
		// missing-attribute message.
		File pingHome = TestHome.fresh("jdbcping");
		TestHome.write(pingHome, "etc/jdbc.xml", "<jdbc>\n<jdbcdatasource name=\"live\"" + DB + " testsql=\"select 40+2 as answer\"/>\n"
				+ "<jdbcdatasource name=\"untested\"" + DB + "/>\n</jdbc>\n");
		String out = TestHome.run(pingHome, 0, JdbcPing.class);
		assertTrue(out.contains("result [select 40+2 as answer]:") && out.contains("42"), out);
		assertTrue(out.contains("未设置testsql属性[name=untested"), out);
	}
}
