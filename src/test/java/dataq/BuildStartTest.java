/*
 * Runs main classes in child JVMs against fresh copies of the sample home and checks what they
 * leave behind. It checks the one-time runner's output files, the printed version, and an XML file
 * that encryption makes unreadable as text. That file must still parse and must come back byte for
 * byte after decryption.
 */
package dataq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dataq.core.xml.XmlObject;
import dataq.engine.DataqOnetimeRunner;
import dataq.util.XmlFileDecryption;
import dataq.util.XmlFileEncryption;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The mains of the README against copies of the sample home.
 */
public class BuildStartTest {

	@Test
	public void onetimeRunnerWritesTheSampleTaskOutput() {
		File home = TestHome.fresh("start");
		// Zero seconds makes TestHome.run wait up to 120 seconds for the runner to exit.
		TestHome.run(home, 0, DataqOnetimeRunner.class);
		assertTrue(TestHome.readAll(new File(home, "data/demo/hello"), ".txt").contains("hello from dataq"));
		assertTrue(TestHome.readAll(new File(home, "data/demo/ping-local"), ".txt").startsWith("127.0.0.1|0|"));
	}

	@Test
	public void versionPrintsTheVersion() {
		assertEquals("1.1.7", TestHome.run(TestHome.SAMPLE, 0, Version.class).trim());
	}

	@Test
	public void encryptedConfigIsStillReadAndRestored() throws Exception {
		File home = TestHome.fresh("crypt");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config><item name=\"a\" value=\"中文\"/></config>\n";
		File secret = TestHome.write(home, "etc/secret-demo.xml", xml);
		// The second file holds the same text and checks that encryption leaves other.xml
		// unchanged.
		File other = TestHome.write(home, "etc/other.xml", xml);

		TestHome.run(home, 0, XmlFileEncryption.class);
		// ISO-8859-1 maps every byte to one char, so the encrypted bytes decode without error.
		String encoded = new String(Files.readAllBytes(secret.toPath()), "ISO-8859-1");
		assertFalse(encoded.contains("<config>"));
		assertEquals(xml, TestHome.read(other));
		// The encrypted file is expected to be read directly, non-ASCII value included.
		XmlObject xo = XmlObject.fromFile(secret.getAbsolutePath());
		assertEquals("中文", xo.getFirstChild("item").getString("value"));

		TestHome.run(home, 0, XmlFileDecryption.class);
		assertEquals(xml, new String(Files.readAllBytes(secret.toPath()), "UTF-8"));
	}
}
