/*
 * Writes a fresh agent home with remote scripts and one profile of ssh2, pm2task, telnet, netstate
 * and timediff tasks. It runs that profile once with the one-time runner before any test, then
 * checks each task's stored data or error text by task name. Most tests only read what that single
 * run left behind, so they depend on the shared home and log set in the setup. The FTP, netstate
 * parsing, date parsing and SSH2 runner tests instead build their own objects and call them
 * directly. The captured run log is passed as the failure message, so a failed check shows what
 * the run printed.
 */
package dataq.model.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dataq.TestHome;
import dataq.core.data.schema.Schema;
import dataq.engine.DataqOnetimeRunner;
import dataq.model.task.ssh2.SSH2Task;
import dataq.model.task.ssh2.SSH2TaskRunner;
import dataq.model.task.telnet.FtpHelper;
import dataq.util.DateTime;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ssh2, pm2, telnet, netstate and timediff against the loopback sshd (2222), telnetd (2323) and
 * vsftpd (2121) that .ci/services starts, with the user dataq.
 */
public class RemoteTaskTest {
	/**
	 * Connection attributes appended to each SSH-based task element; the leading space lets the
	 * text follow another attribute directly.
	 */
	static final String SSH = " ip=\"127.0.0.1\" port=\"2222\" user=\"dataq\" password=\"dataq-pw\"";
	/**
	 * Telnet tasks also carry ftp_port, since the telnet checks expect src scripts to reach the
	 * remote side over FTP before they run.
	 */
	static final String TELNET = " ip=\"127.0.0.1\" port=\"2323\" ftp_port=\"2121\" user=\"dataq\" password=\"dataq-pw\"";
	/**
	 * Space-delimited schema for the netstate tasks; the field order follows the columns of ss -tn
	 * output that the net-ssh check matches: state, the two queues, then local and foreign
	 * address.
	 */
	static final String NETSTAT_SCHEMA = "<schema delimiter=\" \"><field name=\"state\"/><field name=\"recv_q\"/><field name=\"send_q\"/>"
			+ "<field name=\"local_address\"/><field name=\"foreign_address\"/></schema>";
	/**
	 * Both fields are set once by the static BeforeAll method, which JUnit runs before any test of
	 * the class, and are then only read.
	 */
	static File home;
	static String log;

	@BeforeAll
	public static void runRemoteTasks() {
		home = TestHome.fresh("remote");
		// A src path is taken relative to script/, so remote/where.sh names this file; it prints
		// the working directory's basename and the user, which shows where and as whom a task ran.
		TestHome.write(home, "script/remote/where.sh", "echo \"script in $(basename $(pwd)) as $(whoami)\"\n");
		// report.sh writes to out.txt instead of stdout, so the ssh-out and tel-out tasks only
		// produce data if outputfile fetches that file back.
		TestHome.write(home, "script/remote/report.sh", "echo report-line > out.txt\n");
		TestHome.write(home, "script/remote/pm2.sh", "pm2 ping\n");
		TestHome.write(home, "script/remote/connections.sh", "ss -tn\n");
		TestHome.write(home, "script/remote/now.sh", "date '+%Y-%m-%d %H:%M:%S'\n");
		// The two taskfactory entries register factories for the netstate and timediff tags used
		// in the profile; ssh-badpw and net-badpw carry a wrong password on purpose so that they
		// fail.
		TestHome.write(home, "etc/dataq-agent.xml", "<dataq>\n"
				+ "<taskfactory tag=\"netstate\" class=\"dataq.model.task.factory.NetStateTaskFactory\"/>\n"
				+ "<taskfactory tag=\"timediff\" class=\"dataq.model.task.factory.TimeDiffTaskFactory\"/>\n"
				+ "<profile name=\"remote\" startup=\"true\">\n"
				+ "  <ssh2 name=\"ssh-cmd\" command=\"echo ssh-says-$((40+2))\"" + SSH + "/>\n"
				+ "  <ssh2 name=\"ssh-src\" src=\"remote/where.sh\"" + SSH + "/>\n"
				+ "  <ssh2 name=\"ssh-out\" src=\"remote/report.sh\" outputfile=\"out.txt\"" + SSH + "/>\n"
				+ "  <ssh2 name=\"ssh-cmd-out\" command=\"printf 'a\\nb\\n' > cmd-out.txt\" outputfile=\"cmd-out.txt\"" + SSH + "/>\n"
				+ "  <telnet name=\"tel-out\" src=\"remote/report.sh\" outputfile=\"out.txt\"" + TELNET + "/>\n"
				+ "  <ssh2 name=\"ssh-badpw\" command=\"echo never\" ip=\"127.0.0.1\" port=\"2222\" user=\"dataq\" password=\"wrong\"/>\n"
				+ "  <pm2task name=\"pm2-cmd\" command=\"pm2 --version\"" + SSH + "/>\n"
				+ "  <pm2task name=\"pm2-src\" src=\"remote/pm2.sh\"" + SSH + "/>\n"
				+ "  <telnet name=\"tel-cmd\" command=\"expr 40 + 2\"" + TELNET + "/>\n"
				+ "  <telnet name=\"tel-src\" src=\"remote/where.sh\"" + TELNET + "/>\n"
				+ "  <netstate name=\"net-ssh\" ssh2=\"true\" alarmonly=\"true\" command=\"ss -tn\" local_port=\"2222\" whitelist=\"10.9.9.9\"" + SSH + ">" + NETSTAT_SCHEMA + "</netstate>\n"
				+ "  <netstate name=\"net-tel\" alarmonly=\"true\" src=\"remote/connections.sh\" local_port=\"2323\" whitelist=\"10.9.9.9\"" + TELNET + ">" + NETSTAT_SCHEMA + "</netstate>\n"
				+ "  <netstate name=\"net-badpw\" ssh2=\"true\" command=\"ss -tn\" local_port=\"2222\" whitelist=\"10.9.9.9\" ip=\"127.0.0.1\" port=\"2222\" user=\"dataq\" password=\"wrong\"/>\n"
				+ "  <timediff name=\"time-ssh\" ssh2=\"true\" command=\"date '+%Y-%m-%d %H:%M:%S'\"" + SSH + "/>\n"
				+ "  <timediff name=\"time-tel\" src=\"remote/now.sh\"" + TELNET + "/>\n"
				+ "</profile>\n</dataq>\n");
		// Runs the whole profile once and keeps the returned text as the log that the assertions
		// report on failure.
		log = TestHome.run(home, 0, DataqOnetimeRunner.class);
	}

	/**
	 * Reads the stored output of one task of the remote profile, by task name.
	 */
	static String data(String task) {
		return TestHome.data(home, "remote", task);
	}

	static String errors(String task) {
		return TestHome.errors(home, "remote", task);
	}

	@Test
	public void ssh2RunsCommandsAndUploadedScripts() {
		// The arithmetic expansion shows the command went through a shell, 40+2 giving 42; the
		// extra trailing newline is part of what the store holds for each task.
		assertEquals("ssh-says-42\n\n", data("ssh-cmd"), log);
		// The basename printed is the task name, so each ssh2 script runs in a directory named
		// after its task.
		assertEquals("script in ssh-src as dataq\n\n", data("ssh-src"), log);
	}

	@Test
	public void outputFilesAreFetchedFromWhereTheTaskRan() {
		assertEquals("report-line\n\n", data("ssh-out"), log);
		// printf writes a and b on separate lines into cmd-out.txt, showing that outputfile also
		// works with a plain command and not only with a src script.
		assertEquals("a\nb\n\n", data("ssh-cmd-out"), log);
		assertEquals("report-line\n\n", data("tel-out"), log);
	}

	@Test
	public void wrongPasswordEndsInAnException() {
		// Both tasks use the wrong password, so their error text must contain Auth fail, and the
		// failed netstate task must store no data at all.
		assertTrue(errors("ssh-badpw").contains("Auth fail"), log);
		assertTrue(errors("net-badpw").contains("Auth fail"), log);
		assertEquals("", data("net-badpw"));
	}

	@Test
	public void pm2RunsThroughSsh2() {
		// Accepts optional leading lines followed by a final x.y.z version number; (?s) lets the
		// leading group match across line breaks.
		assertTrue(data("pm2-cmd").matches("(?s)(.*\n)?\\d+\\.\\d+\\.\\d+\\s*"), data("pm2-cmd") + log);
		assertTrue(data("pm2-src").contains("pong"), data("pm2-src") + log);
	}

	@Test
	public void ftpUploadsKeepTheLocalNameAndFailuresAreThrown() throws Exception {
		// Talks to the FTP server directly, without any task.
		FtpHelper ftp = FtpHelper.create().setIp("127.0.0.1").setPort(2121).setUser("dataq").setPassword("dataq-pw");
		File local = TestHome.write(home, "ftp/single.txt", "single\n");
		// Uploaded without a remote name, the file lands as single.txt, which the download then
		// fetches back unchanged.
		ftp.uploadBinaryFile(local.getPath());
		File back = new File(home, "ftp/back.txt");
		ftp.downloadFile("single.txt", back.getPath());
		assertEquals("single\n", TestHome.read(back));
		// A missing local file and a download into a directory that does not exist must each
		// surface as FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> ftp.uploadTextFile(new File(home, "ftp/none.txt").getPath(), "none.txt"));
		assertThrows(FileNotFoundException.class, () -> ftp.downloadFile("single.txt", new File(home, "ftp/no/dir/x.txt").getPath()));
	}

	@Test
	public void telnetRunsCommandsAndFtpUploadedScripts() {
		// Telnet output is compared after trimming, so only the command's own text is checked.
		assertEquals("42", data("tel-cmd").trim(), log);
		assertEquals("script in tel-src as dataq", data("tel-src").trim(), log);
	}

	@Test
	public void netstateKeepsConnectionsFromHostsOffTheWhitelist() {
		assertTrue(data("net-ssh").matches("(?s)ESTAB\\s+\\d+\\s+\\d+\\s+127\\.0\\.0\\.1:2222\\s+127\\.0\\.0\\.1:\\d+.*"), data("net-ssh") + log);
		assertTrue(data("net-tel").contains("127.0.0.1:2323"), data("net-tel") + log);
		// The header line of ss must be dropped rather than kept as a connection.
		assertTrue(!data("net-ssh").contains("Local Address"));
	}

	@Test
	public void timediffComparesTheRemoteClock() {
		for (String task : new String[] { "time-ssh", "time-tel" }) {
			// Each timediff record has three |-separated fields; the third is the clock
			// difference, which must be within 1 either way because the remote side is the same
			// machine.
			String[] parts = data(task).trim().split("\\|");
			assertEquals(3, parts.length, data(task) + log);
			assertTrue(Math.abs(Integer.parseInt(parts[2])) <= 1, data(task));
		}
	}

	@Test
	public void netstateHeaderLinesAreNotConnections() {
		NetStateTask task = new NetStateTask();
		task.setSchema(Schema.fromString("proto,recv_q,send_q,local_address,foreign_address,state"));
		task.getSchema().setDelimiter(" ");
		task.setLocalPort("22");
		task.addWhiteHost("10.0.0.1");
		String netstat = "Active Internet connections (servers and established)\n"
				+ "Proto Recv-Q Send-Q Local Address           Foreign Address         State\n"
				+ "tcp        0      0 10.0.0.5:22             10.0.0.1:51000          ESTABLISHED\n"
				+ "tcp        0      0 10.0.0.5:22             10.0.0.7:52000          ESTABLISHED\n"
				+ "tcp        0      0 10.0.0.5:80             10.0.0.8:53000          ESTABLISHED\n";
		assertEquals("tcp        0      0 10.0.0.5:22             10.0.0.7:52000          ESTABLISHED\n", task.judgeBlackList(netstat));
	}

	@Test
	public void parsedTimesHaveNoStrayMilliseconds() {
		// Parsing a time given in whole seconds must leave the millisecond part at zero.
		assertEquals(0, DateTime.parse("2026-12-12 10:00:00").milliSeconds() % 1000);
	}

	@Test
	public void ssh2TaskRunnerDeploysIntoItsContextDir() throws Exception {
		// Builds an SSH2 task by hand and drives its runner through beforeExecute and then
		// execute, with output captured in a BufferTaskStore.
		SSH2Task task = new SSH2Task();
		task.setName("runner-check");
		task.setIp("127.0.0.1");
		task.setPort(2222);
		task.setUser("dataq");
		task.setPassword("dataq-pw");
		task.setScript(dataq.core.Script.fromFile(TestHome.write(TestHome.shared(), "script/runner.sh", "basename $(pwd)\n")));
		BufferTaskStore store = new BufferTaskStore(task);
		task.setStore(store);
		SSH2TaskRunner runner = new SSH2TaskRunner(task);
		runner.beforeExecute();
		runner.execute();
		// The context dir is dqtasks/ plus the task name, and runner.sh prints its working
		// directory's basename, so the script ran inside that directory.
		assertEquals("dqtasks/runner-check", runner.getContextDir());
		assertEquals("runner-check\n", store.toString());
	}
}
