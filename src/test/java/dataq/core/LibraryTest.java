/*
 * Exercises library classes in process. It covers validators and validator groups, the OS
 * executor's output handling, and the Fel and BeanShell expression engines. It also covers Redis
 * structures and event queues, encoded plugin files, readers feeding writers, JDBC queries and
 * datasources, and a multipart upload to an in-process HTTP server. Tests that use the database or
 * the home configuration call TestHome.shared() first, so that the shared home holds the sample
 * files.
 */
package dataq.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dataq.TestHome;
import dataq.core.OSExecutor;
import dataq.core.data.DataReader;
import dataq.core.data.DataWriter;
import dataq.core.data.schema.Field;
import dataq.core.data.schema.Schema;
import dataq.core.event.DataqEvent;
import dataq.core.event.Event;
import dataq.core.expressionengine.BshExpressionEngine;
import dataq.core.expressionengine.FelExpresssionEngine;
import dataq.core.expressionengine.IExpressionEngine;
import dataq.core.expressionengine.RuntimeExpression;
import dataq.core.httpclient.HttpMultiPartClient;
import dataq.core.jdbc.DBAccess;
import dataq.core.jdbc.IRowMapper;
import dataq.core.jdbc.JdbcConnectionManager;
import dataq.core.jdbc.JdbcDatasource;
import dataq.core.jdbc.MysqlDataTypeMapper;
import dataq.core.operation.JdbcQueryOperation;
import dataq.core.operation.OperationResult;
import dataq.core.redis.RedisEventQueue;
import dataq.core.redis.RedisEventReceiver;
import dataq.core.redis.RedisHash;
import dataq.core.redis.RedisList;
import dataq.core.redis.RedisManager;
import dataq.core.redis.RedisSet;
import dataq.core.validate.GroupValidator;
import dataq.core.validate.Validator;
import dataq.core.validate.factory.NumberRangeValidatorFactory;
import dataq.core.validate.validator.AssertFalseValidator;
import dataq.core.validate.validator.DatetimeValidator;
import dataq.core.validate.validator.MobileValidator;
import dataq.core.validate.validator.NotNullValidator;
import dataq.core.validate.validator.NumberValidator;
import dataq.core.validate.validator.RegexValidator;
import dataq.core.validate.validator.RequiredValidator;
import dataq.core.xml.XmlObject;
import dataq.model.plugin.Plugin;
import dataq.util.AESHelper;
import dataq.util.DateTime;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * Validators, expression engines, Redis structures (redis-server on 127.0.0.1:6379) and encoded
 * config files as library calls.
 */
public class LibraryTest {

	@Test
	public void validatorsCheckRangesPatternsAndGroups() {
		// The range validator is built from min 1 and max 10 attributes.
		Validator range = new NumberRangeValidatorFactory().createValidator(XmlObject.fromString("<v min=\"1\" max=\"10\" message=\"1到10\"/>"));
		// Numeric strings are parsed, and the empty string is expected to pass, so only non-empty
		// values are range checked.
		assertTrue(range.isValid(5) && range.isValid("10") && range.isValid(""));
		// 11 is above max 10 and 0.5 is below min 1.
		assertFalse(range.isValid(11) || range.isValid("0.5"));
		// A non-numeric string is expected to throw rather than return false.
		assertThrows(NumberFormatException.class, () -> range.isValid("ten"));
		// Only a minimum of -1 is set, so 1e9 passes.
		assertTrue(new NumberValidator().setMin(-1).isValid(1e9));
		GroupValidator group = new GroupValidator();
		group.addValidator(new RequiredValidator().setMessage("必填"));
		group.addValidator(new MobileValidator());
		group.addValidator(new RegexValidator("1\\d+").setMessage("格式"));
		assertTrue(group.isValid("13812345678"));
		assertFalse(group.isValid("12345"));
		// Failing messages are expected to follow a newline each. "12345" is non-empty and matches
		// 1\d+, so only the mobile message appears.
		assertEquals("\n手机格式错误!", group.getMessage(null));
		// With fast fail the group stops at the first failure: null fails the required check, so
		// only its message remains.
		group.setFastFail(true);
		assertFalse(group.isValid(null));
		assertEquals("\n必填", group.getMessage());
		// PatternSyntaxException is a subclass of IllegalArgumentException, so the bad pattern is
		// rejected when the validator is built.
		assertThrows(IllegalArgumentException.class, () -> new RegexValidator("(unclosed"));
		DatetimeValidator dates = new DatetimeValidator().setMin(DateTime.parse("2026-01-01 00:00:00"));
		assertTrue(dates.isValid("2026-06-01 12:00:00"));
		// One second before the minimum fails, and the non-string 42 is rejected.
		assertFalse(dates.isValid("2025-12-31 23:59:59") || dates.isValid(42));
		// After the switch, 02/01/2026 is 2 January 2026, which is not before the minimum.
		// 31/12/2025 is before it, and the old format no longer parses.
		dates.setFormater("dd/MM/yyyy");
		assertTrue(dates.isValid("02/01/2026"));
		assertFalse(dates.isValid("31/12/2025") || dates.isValid("2026-06-01 12:00:00"));
		// The string "false" counts as false, and Boolean true fails.
		assertTrue(new AssertFalseValidator().isValid("false") && !new AssertFalseValidator().isValid(true));
		assertFalse(new NotNullValidator().isValid(null));
	}

	@Test
	public void executorsWriteLateOutputAndLeaveTheConsoleOpen() {
		// Stdout goes straight to the StringWriter, while stderr goes through a writer that sleeps
		// 100 ms per write. The assertion therefore expects execute to return only after the
		// delayed error text has been written.
		StringWriter both = new StringWriter();
		Writer slow = new FilterWriter(both) {
			@Override
			public void write(String str, int off, int len) throws IOException {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				super.write(str, off, len);
			}
		};
		assertTrue(OSExecutor.fromCommands(new String[] { "sh", "-c", "echo out; echo err >&2" }).setWriter(both).setErrWriter(slow).execute());
		assertEquals("out\nerr\n", both.toString());
		// Executors without a writer print to System.out and must not close it, so the later print
		// must succeed and checkError stay false.
		PrintStream console = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true));
		try {
			OSExecutor.fromCommands(new String[] { "echo", "one" }).execute();
			OSExecutor.fromCommands(new String[] { "echo", "two" }).execute();
			System.out.print("three");
			assertFalse(System.out.checkError());
		} finally {
			// Restored in finally so that a failing command does not leave the console redirected.
			System.setOut(console);
		}
		assertEquals("one\ntwo\nthree", seen.toString());
	}

	@Test
	public void felEngineRunsItsFunctionsOverRecordValues() throws Exception {
		IExpressionEngine fel = FelExpresssionEngine.create();
		// eq ignores case, so "Paris" matches "paris". The test also uses gt as an infix operator
		// alongside the custom functions.
		RuntimeExpression expr = fel.createRuntimeExpression("eq(city,'paris') and qty gt 2 and startsWith(item,'ap')");
		Schema schema = Schema.fromString("city item qty:i");
		schema.setDelimiter(" ");
		// qty is 3 here and 1 in the next record, so only the first passes "qty gt 2".
		expr.setValues(schema.parseRecord("Paris apple 3"));
		assertTrue(expr.test());
		expr.setValues(schema.parseRecord("Paris apple 1"));
		assertFalse(expr.test());
		// The result is false whether city is "Paris" or unset: the case differs, and null never
		// equals a non-null value.
		assertFalse((Boolean) fel.createRuntimeExpression("eqWithCase(city,'paris')").eval());
		// An expression that does not compile is expected to yield null instead of throwing.
		assertNull(fel.createRuntimeExpression("qty >"));
		// Each result lands under its own name: 12 ge 10 is true and lt(12,10) is false. The
		// uncompilable entry stays in the map with a null value.
		Map<String, Object> results = fel.eval(Map.of("big", "qty ge 10", "small", "lt(qty,10)", "bad", "qty >"), Map.of("qty", 12));
		assertEquals(Boolean.TRUE, results.get("big"));
		assertEquals(Boolean.FALSE, results.get("small"));
		assertTrue(results.containsKey("bad") && results.get("bad") == null);
		fel.set("z", 1);
		fel.unset("z");
		// After unset, z is expected to be absent, so isNull returns true.
		assertTrue((Boolean) fel.createRuntimeExpression("isNull(z)").eval());
	}

	@Test
	public void bshEngineEvaluatesExpressionMaps() {
		// a and b are bound as variables 2 and 3, and the results keep their native types: Integer
		// 5 and the String "n=2".
		Map<String, Object> results = BshExpressionEngine.create().eval(Map.of("sum", "a + b", "text", "\"n=\" + a"), Map.of("a", 2, "b", 3));
		assertEquals(5, results.get("sum"));
		assertEquals("n=2", results.get("text"));
	}

	@Test
	public void redisStructuresAndEventQueues() {
		// Needs a redis-server on localhost:6379. The keys are deleted first so that earlier runs
		// do not change the counts.
		RedisManager mgr = new RedisManager("localhost:6379");
		assertTrue(mgr.isConnectOK());
		mgr.getJedis().del("dq-test-hash", "dq-test-list", "dq-test-set", "dq-test-events");
		// These objects take a null Jedis and are used only after being added to the manager.
		RedisHash hash = new RedisHash(null, "dq-test-hash");
		RedisList list = new RedisList(null, "dq-test-list");
		RedisSet set = new RedisSet(null, "dq-test-set");
		mgr.addRedisObject(hash);
		mgr.addRedisObject(list);
		mgr.addRedisObject(set);
		hash.hset("a", "1");
		list.rpush("x");
		list.rpush("y");
		set.sadd("m");
		set.sadd("m");
		// The set ignores the repeated "m", so its size is 1. After lpop removes "x", the list
		// holds one element.
		assertEquals("{a=1}|x|1|1", hash.hgetAll() + "|" + list.lpop() + "|" + list.size() + "|" + set.size());
		mgr.removeRedisObject("dq-test-hash");
		// After removal from the manager, the hash is expected to report size 0.
		assertEquals(0, hash.size());
		RedisEventQueue queue = new RedisEventQueue(mgr.getJedis(), "dq-test-events");
		StringBuilder big = new StringBuilder();
		// 10000 UUIDs of 36 characters each make a 360000-character property, which tests the
		// round trip of a large event.
		for (int i = 0; i < 10000; i++) {
			big.append(java.util.UUID.randomUUID());
		}
		queue.putEvent(DataqEvent.TaskExecuteOk.createEvent().prop("big", big.toString()).source("agent1"));
		queue.putEvent(DataqEvent.AgentAlive.createEvent());
		Event first = queue.getEvent();
		// Events come out in the order they were put, so the first is the TaskExecuteOk event with
		// its source and the full property.
		assertEquals("agent1 360000", first.getSource() + " " + first.getStringProperty("big").length());
		// A receiver on the same key gets the remaining AgentAlive event.
		assertEquals(DataqEvent.AgentAlive, new RedisEventReceiver(mgr.getJedis(), "dq-test-events").getNextEvents()[0].getType());
		// Nothing listens on port 1, so the connection check fails.
		assertFalse(new RedisManager("127.0.0.1:1").isConnectOK());
		Jedis down = new Jedis("127.0.0.1", 1);
		// Against an unreachable server, both readers must return empty arrays within 20 seconds
		// rather than throw or hang.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertEquals(0, new RedisEventQueue(down, "dq-test-events").getEvents(5).length
				+ new RedisEventReceiver(down, "dq-test-events").getNextEvents().length));
	}

	@Test
	public void encodedProfilePluginsAreRead() throws Exception {
		File plugin = TestHome.write(TestHome.shared(), "profile/encoded/plugin.xml",
				"<plugin description=\"加密插件\"><scripttask name=\"p\" command=\"echo plugin\"/></plugin>");
		// Encodes the file in place; isEncrypted then has to detect it.
		new AESHelper(plugin).encodeFile();
		assertTrue(new AESHelper(plugin).isEncrypted());
		// fromXML is expected to decode the file before parsing, which gives the Chinese
		// description and the script task named p.
		assertEquals("加密插件", Plugin.fromXML(plugin.getPath()).getDescription());
		assertEquals("p", Plugin.fromXML(plugin.getPath()).createTasks().get(0).getName());
		// A file that does not exist raises a RuntimeException.
		assertThrows(RuntimeException.class, () -> Plugin.fromXML(new File(plugin.getParentFile(), "none.xml").getPath()));
	}

	@Test
	public void writersOutsideTheirPackageTakeWhatReadersFeed() {
		List<String> written = new ArrayList<>();
		// An anonymous DataWriter subclass from another package serves as the consumer, and the
		// reader feeds it x then y in list order.
		DataReader.asReader(List.of("x", "y")).consumedWith(new DataWriter<String>() {
			@Override
			public void write(String s) {
				written.add(s);
			}
		}.asConsumer());
		assertEquals("[x, y]", written.toString());
	}

	@Test
	public void jdbcQueriesForDoubleAndFloatKeepTheirFraction() {
		TestHome.shared();
		JdbcQueryOperation avg = new JdbcQueryOperation() {
			@Override
			public String createSQLSelect() {
				// The average of 7.5 and 8.25 is 7.875, which is 63/8 and exact in binary. The
				// double and float comparisons can therefore be exact, and any truncation to an
				// integer would show.
				return "select avg(v) from (select 7.5 as v union all select 8.25) t";
			}
		};
		avg.setQueryFor(JdbcQueryOperation.QueryFor.ForDouble);
		avg.setDBAccess(new DBAccess("dataq-mysql"));
		assertEquals(7.875, (Double) avg.execute().asObject());
		avg.setQueryFor(JdbcQueryOperation.QueryFor.ForFloat);
		avg.setDBAccess(new DBAccess("dataq-mysql"));
		assertEquals(7.875f, (Float) avg.execute().asObject());
	}

	@Test
	public void datasourcesTakeNewSettingsAndCallbacksKeepTheirConnection() throws Exception {
		TestHome.shared();
		// The same datasource name is added twice with different URLs, and the later settings are
		// expected to take effect.
		for (String url : new String[] { "jdbc:mariadb://localhost:3306/dataq?connectTimeout=1000", "jdbc:mariadb://localhost:3306/dataq?connectTimeout=2000" }) {
			JdbcDatasource ds = new JdbcDatasource("dq-test-ds");
			ds.setDriver("org.mariadb.jdbc.Driver");
			ds.setUrl(url);
			ds.setUser("dataq");
			ds.setPassword("dataq");
			JdbcConnectionManager.getInstance().addDatasource(ds);
		}
		DBAccess db = new DBAccess("dq-test-ds");
		// With auto release off, db keeps its connection after the callback, and queryForLong and
		// the later query reuse it.
		db.setAutoRelease(false);
		Connection[] held = new Connection[1];
		db.execute(access -> {
			held[0] = access.getConnection();
			// The column type comes from MysqlDataTypeMapper for the field "n:l". 1L << 40 is
			// 1099511627776, beyond int range, so it round-trips only if the type holds longs.
			access.execute("create or replace table dq_test_long (" + new MysqlDataTypeMapper().toDBType(Field.fromString("n:l")) + ")");
			access.execute("insert into dq_test_long values (?)", new Object[] { 1L << 40 });
		});
		// A fresh DBAccess must get a different connection from the one db still holds.
		assertNotSame(held[0], new DBAccess("dq-test-ds").getConnection());
		assertEquals(1L << 40, db.queryForLong("select n from dq_test_long"));
		JdbcQueryOperation one = new JdbcQueryOperation() {
			@Override
			public String createSQLSelect() {
				return "select 'x'";
			}

			@Override
			public OperationResult doExecute() throws Exception {
				// Overridden to return a single mapped object, and the row mapper reads column 1
				// as a string.
				return queryObject();
			}
		};
		one.setRowMapper(new IRowMapper() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T mapRow(ResultSet rs) throws Exception {
				return (T) rs.getString(1);
			}
		});
		one.setDBAccess(db);
		assertEquals("x", one.execute().asObject());
	}

	@Test
	public void multipartFilesArriveAsNamedFormDataParts() throws Exception {
		StringBuilder received = new StringBuilder();
		// Port 0 lets the system choose a free port. The handler records the Content-Type header
		// and the raw body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload", exchange -> {
			received.append(exchange.getRequestHeaders().getFirst("Content-Type")).append('\n')
					.append(new String(exchange.getRequestBody().readAllBytes()));
			// A length of -1 sends the response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			File csv = TestHome.write(TestHome.shared(), "upload/report.csv", "a,b\n1,2\n");
			HttpMultiPartClient client = new HttpMultiPartClient("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
			client.addFormData("host", "web1");
			client.addFileData("text/csv", csv.getPath());
			// The response is closed at once; only what the server received is checked.
			client.doRequest().close();
		} finally {
			// Stopped in finally so that the server shuts down even if the upload throws.
			server.stop(0);
		}
		// CRLF line endings are normalised so that the checks can use \n.
		String body = received.toString().replace("\r\n", "\n");
		assertTrue(body.startsWith("multipart/form-data; boundary="), body);
		// Each part is expected to carry a Content-Length: "web1" is 4 bytes and "a,b\n1,2\n" is
		// 8. The file part uses the file name as both field name and filename.
		assertTrue(body.contains("Content-Disposition: form-data; name=\"host\"\nContent-Length: 4\n\nweb1\n"), body);
		assertTrue(body.contains("Content-Disposition: form-data; name=\"report.csv\"; filename=\"report.csv\"\n"
				+ "Content-Type: text/csv\nContent-Length: 8\n\na,b\n1,2\n"), body);
	}
}
