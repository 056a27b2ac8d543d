/*
 * Exercises utility classes directly, without a runner: licence files, zip and base64 round trips,
 * number and date helpers, XML written in a chosen charset, a numbered file repository and text
 * file helpers. Files go under a util directory of the shared test home, and each test creates or
 * clears what it uses.
 */
package dataq.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dataq.TestHome;
import dataq.core.FileDir;
import dataq.core.SimpleFileRepository;
import dataq.core.textfile.FileResource;
import dataq.core.textfile.TextFileReader;
import dataq.core.textfile.TextFileWriter;
import dataq.core.xml.XmlObject;
import dataq.util.license.FixDaysLicense;
import dataq.util.license.License;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * Licence checks, zip and base64 forms, dates and the file helpers.
 */
public class UtilTest {
	/**
	 * Created by the tests that write into it, not here.
	 */
	static final File DIR = new File(TestHome.shared(), "util");

	@Test
	public void expiredAndBrokenLicencesAreRefused() {
		File lic = new File(DIR, "expired.lc");
		DIR.mkdirs();
		// A 7-day licence that started 8 days ago has already expired, yet it must still save to a
		// non-empty file.
		FixDaysLicense.create(DateTime.fromMiliSeconds(System.currentTimeMillis() - 8 * DateTime.ONEDAY_MILLISECONDS), 7).saveTo(lic.getPath());
		assertTrue(lic.length() > 0);
		assertFalse(License.loadFrom(lic.getPath()).checkLicense());
		// A file of arbitrary text and a zero-day licence are refused too.
		assertFalse(License.loadFrom(TestHome.write(TestHome.shared(), "util/broken.lc", "not a licence").getPath()).checkLicense());
		assertFalse(FixDaysLicense.create(0).checkLicense());
	}

	@Test
	public void largeTextSurvivesZipAndBase64() {
		// The prefix adds non-ASCII text, and 20000 UUIDs of 36 characters give about 720000
		// characters, so the round trips cover multi-byte and large input.
		StringBuilder sb = new StringBuilder("事件");
		for (int i = 0; i < 20000; i++) {
			sb.append(java.util.UUID.randomUUID());
		}
		String big = sb.toString();
		assertEquals(big, BASE64.decodeAndUnzip(BASE64.zipAndEncode(big), "UTF-8"));
		assertEquals(big, ZipTools.unZipWithBase64(ZipTools.zipWithBase64(big)));
		// Mixed line endings \r\n and \n must come back unchanged.
		assertEquals("a\r\nb\n", ZipTools.unZipWithBase64(ZipTools.zipWithBase64("a\r\nb\n")));
		byte[] zip = Base64.getMimeDecoder().decode(ZipTools.zipWithBase64("x"));
		// A zip without an archive comment ends in a 22-byte end-of-central-directory record that
		// starts with this little-endian signature, so the output must be a complete zip archive.
		assertEquals(0x06054b50, ByteBuffer.wrap(zip, zip.length - 22, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
		// UTF-8 bytes misread as GBK must come back to the original text through gbkToUTF8.
		assertEquals("中文", StringUtil.gbkToUTF8(new String("中文".getBytes(StandardCharsets.UTF_8), Charset.forName("GBK"))));
	}

	@Test
	public void numbersAndDatesFallBackSensibly() {
		// Text that is not a number gives the fallback 5, while grouping commas are ignored, so
		// 1,234.5 gives 1234.5.
		assertEquals(5, ToolsUtil.toNumber("abc", 5).intValue());
		assertEquals(1234.5, ToolsUtil.toNumber("1,234.5", 0).doubleValue());
		DateTime t = DateTime.parse("2026-03-01 08:00:00");
		// minDateTime returns the same instance: the non-null argument when the other is null,
		// otherwise the earlier one.
		assertSame(t, DateTime.minDateTime(null, t));
		assertSame(t, DateTime.minDateTime(t, null));
		assertSame(t, DateTime.minDateTime(t, DateTime.parse("2026-03-02 08:00:00")));
		// Both ends are included, and the range crosses the end of February; a start after the end
		// gives an empty list.
		assertEquals(Arrays.asList("2026-02-27", "2026-02-28", "2026-03-01"), YmdUtil.getBetweenDates("2026-02-27", "2026-03-01"));
		assertEquals("2026-02-28", YmdUtil.previousDate("2026-03-01"));
		assertTrue(YmdUtil.getBetweenDates("2026-03-02", "2026-03-01").isEmpty());
		assertTrue(DateTime.parse("2026-01-01 00:00:00").compareTo((Object) DateTime.parse("2026-01-31 00:00:00")) < 0);
		for (int i = 0; i < 100; i++) {
			// Over 100 draws, the result must never exceed the upper bound 1.
			assertTrue(RandomUtil.nextFloatBetween(0, 1) <= 1);
		}
		TProperty props = new TProperty();
		// An int stored through setProperty must come back as the same value from
		// getObjectProperty.
		props.setProperty("n", 5);
		assertEquals(5, props.getObjectProperty("n"));
	}

	@Test
	public void xmlIsWrittenInItsCharsetAndReadBack() throws Exception {
		File f = new File(DIR, "gbk.xml");
		DIR.mkdirs();
		// Written as GBK, the file must declare that encoding and read back to the same attribute
		// value.
		XmlObject.create("config").child(XmlObject.create("item").prop("name", "中文")).writeTo(f, "GBK");
		String text = new String(Files.readAllBytes(f.toPath()), "GBK");
		assertTrue(text.startsWith("<?xml version='1.0' encoding='GBK'?>") && text.contains("name=\"中文\""), text);
		assertEquals("中文", XmlObject.fromFile(f.getPath()).getFirstChild("item").getString("name"));
		// toHtml puts the element's text on its own line between the tags.
		assertEquals("<p>\nhi\n</p>", XmlObject.fromString("<p>hi</p>").toHtml());
	}

	@Test
	public void textFilesAndRepositoriesKeepTheirOrder() {
		File dir = new File(DIR, "repo");
		TestHome.delete(dir);
		// The repository keeps 2 files: after three writes only numbers 2 and 3 remain, and a new
		// repository on the same directory continues at 4, so numbering follows the existing file
		// names.
		SimpleFileRepository repo = new SimpleFileRepository(dir.getPath(), 2);
		for (String text : new String[] { "one", "two", "three" }) {
			TextFileWriter w = TextFileWriter.fromFile(repo.nextFile("data.txt"));
			w.write(text);
			w.close();
		}
		FileDir fdir = new FileDir(dir.getPath());
		String[] names = dir.list();
		Arrays.sort(names);
		assertEquals("[00000002-data.txt, 00000003-data.txt]", Arrays.toString(names));
		assertEquals("three\n", TextFileReader.readAll(fdir.filesStartsWith("00000003")[0]));
		assertEquals("00000004-data.txt", new SimpleFileRepository(dir.getPath(), 2).nextFile("data.txt").getName());
		// getFileNameOnly drops the directory part of the path.
		assertEquals("README", FileDir.getFileNameOnly("docs/README"));
		File one = new File(dir, "one.txt");
		TextFileWriter w = TextFileWriter.fromFile(one);
		w.write("only\n");
		w.close();
		// flush is called after close and must not throw for the test to go on.
		w.flush();
		// FileResource is created through an empty anonymous subclass; getLastLine must return the
		// last line without its line break.
		assertEquals("only", new FileResource(one.getPath()) {
		}.getLastLine());
	}
}
