/*
 * Runs a release pipeline end to end and checks pipeline storage, ids, categories and the event
 * queue fallback. The first test writes a pipelines file and an agent config into a fresh home and
 * starts the engine. It then polls the database until the pipeline reaches its failure state, and
 * reads back task, stage and pipeline rows. The remaining tests call Pipeline, CDPipeline,
 * CDService, Category and DataqConfig directly against the shared home.
 */
package dataq.devops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dataq.TestHome;
import dataq.core.event.EmptyEventQueue;
import dataq.core.xml.XmlObject;
import dataq.devops.cd.CDPipeline;
import dataq.devops.cd.CDService;
import dataq.devops.cd.CDTask;
import dataq.engine.DataqConfig;
import dataq.engine.DataqEngine;
import dataq.model.task.ScriptTask;
import dataq.model.task.factory.TaskFactory;
import dataq.model.task.ssh2.SSH2Task;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

/**
 * The devops server and an agent in one engine, against the MariaDB (database dataq with
 * dataq-devops.sql) and Redis that .ci/services starts.
 */
public class DevopsTest {
	/**
	 * build runs compile and package and moves to test. test runs its two tasks in parallel, and
	 * smoke fails because the listed directory does not exist. That failure sends the pipeline to
	 * rollback, whose undo task then runs.
	 */
	static final String PIPELINES = "<pipelines><pipeline name=\"release\" caption=\"发布\">\n"
			+ "<stage name=\"build\" ok_stage=\"test\" fail_stage=\"rollback\">\n"
			+ "  <scripttask name=\"compile\" command=\"echo compiled\" agent=\"agent1\"/>\n"
			+ "  <scripttask name=\"package\" command=\"echo packaged\" agent=\"agent1\"/>\n"
			+ "</stage>\n"
			+ "<stage name=\"test\" parallel=\"true\" fail_stage=\"rollback\">\n"
			+ "  <scripttask name=\"unit\" command=\"echo unit-ok\" agent=\"agent1\"/>\n"
			+ "  <scripttask name=\"smoke\" command=\"ls /no/such/dir\" agent=\"agent1\"/>\n"
			+ "</stage>\n"
			+ "<stage name=\"rollback\"><scripttask name=\"undo\" command=\"echo rolled-back\" agent=\"agent1\"/></stage>\n"
			+ "</pipeline></pipelines>\n";

	/**
	 * Maps the first column to the second in result order. A repeated first-column value keeps
	 * only its last row. Each call opens and closes its own connection.
	 */
	static Map<String, String> rows(String sql) throws Exception {
		Map<String, String> rows = new LinkedHashMap<>();
		try (Connection con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/dataq", "dataq", "dataq");
				Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				rows.put(rs.getString(1), rs.getString(2));
			}
		}
		return rows;
	}

	@Test
	public void pipelineRunsStageByStageOnTheAgentAndTakesTheFailBranch() throws Exception {
		File home = TestHome.fresh("devops");
		// The timestamp makes the minor category unique, so queries filtered by profile see only
		// this run's rows.
		String minor = "release-" + System.currentTimeMillis();
		// The profile name joins the provider's major, middle and minor values with "/", the same
		// form the config below declares.
		String profile = "应用/web/" + minor;
		TestHome.write(home, "script/pipelines.xml", PIPELINES);
		TestHome.write(home, "etc/dataq-agent.xml", "<dataq>\n"
				+ "<pipeline-provider src=\"pipelines.xml\" major=\"应用\" middle=\"web\" minor=\"" + minor + "\"/>\n"
				+ "<devops-server name=\"server1\" redis-server=\"127.0.0.1:6379\" interval=\"1\"/>\n"
				+ "<devops-agent name=\"agent1\" redis-server=\"127.0.0.1:6379\" interval=\"1\"/>\n"
				+ "</dataq>\n");
		String stateSql = "select d_pipeline_name, d_state from tb_runtime_pipeline where d_profile_name='" + profile + "'";
		TestHome.Run run = TestHome.start(home, DataqEngine.class);
		// Database errors while the engine is still starting count as not yet finished, and
		// polling goes on until the release row holds the failure state.
		TestHome.await(90, () -> {
			try {
				return "执行失败".equals(rows(stateSql).get("release"));
			} catch (Exception e) {
				return false;
			}
		});
		// The captured engine output becomes the message of the following assertions.
		String log = run.stop();
		assertEquals("{release=执行失败}", rows(stateSql).toString(), log);
		String pipelineId = rows("select d_name, d_id from tb_pipeline where d_category='" + profile + "'").get("release");
		// Tasks come back in id order with their state and command output. smoke records the error
		// text from ls, and undo's success shows that the fail branch ran.
		assertEquals("{compile=执行成功 compiled\n, package=执行成功 packaged\n, unit=执行成功 unit-ok\n, smoke=执行失败 ls: cannot access '/no/such/dir': No such file or directory\n, undo=执行成功 rolled-back\n}",
				rows("select d_name, concat(d_state, ' ', coalesce(d_result, 'null')) from tb_task where d_parent_id=" + pipelineId + " order by d_id").toString());
		String execute = rows("select d_pipeline_name, d_execute_id from tb_runtime_pipeline where d_profile_name='" + profile + "'").get("release");
		// field() orders the stages build, test, rollback, so the map text is stable.
		assertEquals("{build=执行成功, test=执行失败, rollback=执行成功}",
				rows("select d_stage_name, d_state from tb_runtime_stage where d_execute_id=" + execute + " order by field(d_stage_name, 'build', 'test', 'rollback')").toString());
		assertTrue(log.contains("pipeline stage start [rollback]") && log.contains("pipleline end [release]"), log);
	}

	@Test
	public void pipelinesKeepParallelStagesRemoteTasksAndFlagsThroughTheDatabaseText() {
		// One parallel stage holds an ssh2 task bound to agent a1 and a script task marked
		// alarmonly. The owner attribute is kept as a pipeline property.
		Pipeline pipeline = Pipeline.fromXmlObject(XmlObject.fromString("<pipeline name=\"p\" owner=\"ops\"><stage name=\"s\" parallel=\"true\">"
				+ "<ssh2 name=\"remote\" command=\"uptime\" ip=\"127.0.0.1\" port=\"2222\" user=\"dataq\" password=\"x\" agent=\"a1\"/>"
				+ "<scripttask name=\"local\" command=\"true\" alarmonly=\"true\"/></stage></pipeline>"));
		CDPipeline cdPipeline = new CDPipeline();
		cdPipeline.setPipeline(pipeline);
		// The pipeline is turned into its stored text and parsed back. Every assertion below reads
		// the rebuilt copy.
		Pipeline back = (Pipeline) cdPipeline.fromObjectContent(cdPipeline.createObjectContent());
		Stage stage = back.getStartStage();
		assertTrue(stage.isParallel());
		assertEquals("ops", back.getProperty("owner"));
		SSH2Task remote = (SSH2Task) stage.getTasks().get(0);
		assertEquals("127.0.0.1:2222 dataq uptime a1", remote.getIp() + ":" + remote.getPort() + " " + remote.getUser() + " "
				+ remote.getScript().getCommandLine() + " " + remote.getAgentName());
		assertTrue(((ScriptTask) stage.getTasks().get(1)).isAlarmOnly());
	}

	@Test
	public void storedTasksKeepTheirAgentAndCanBeDeleted() {
		TestHome.shared();
		// A task declared without an agent attribute is stored with agent "default". After
		// deleteTask, querying its id returns null.
		CDService service = CDService.create();
		CDTask cdTask = new CDTask();
		cdTask.setTask(TaskFactory.createTask(XmlObject.fromString("<scripttask name=\"lonely\" command=\"true\"/>")));
		service.addTask(cdTask);
		assertEquals("default", service.queryForTask(cdTask.getId()).getAgentName());
		service.deleteTask(cdTask);
		assertNull(service.queryForTask(cdTask.getId()));
	}

	@Test
	public void idsRequestedAtOnceDoNotOverlap() throws Exception {
		TestHome.shared();
		CDService service = CDService.create();
		// Four threads each take 25 ids, 100 in all. A concurrent set collects them, so any
		// repeated id leaves the size below 100.
		Set<Integer> ids = ConcurrentHashMap.newKeySet();
		List<Thread> threads = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			threads.add(new Thread(() -> {
				for (int j = 0; j < 25; j++) {
					ids.add(service.nextExecuteId());
				}
			}));
		}
		for (Thread t : threads) {
			t.start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertEquals(100, ids.size());
	}

	@Test
	public void categoriesComeBackFromTheirFullName() {
		// The chain a, b, c prints as "a/b/c". Parsing that text rebuilds three levels, with c at
		// Minor and its parent b at Middle.
		Category minor = Category.fromString(new Category("c", new Category("b", new Category("a"))).getFullName());
		assertEquals("a/b/c", minor.getFullName());
		assertEquals(CategoryLevel.Minor, minor.getLevel());
		assertEquals(CategoryLevel.Middle, minor.getParent().getLevel());
	}

	@Test
	public void engineStartsWithoutRedis() {
		TestHome.shared();
		// Nothing is expected to listen on port 1, so no Redis is reachable. createEventQueue then
		// returns an EmptyEventQueue instead of failing.
		assertTrue(DataqConfig.create().createEventQueue("127.0.0.1:1") instanceof EmptyEventQueue);
	}
}
