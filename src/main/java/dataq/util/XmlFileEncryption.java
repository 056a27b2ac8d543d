/*
 * Encrypts or decrypts files in place with AESHelper. It acts on every XML file under the Dataq
 * home directory whose name starts with one of the configured prefixes. main reads the
 * encryptPattern property from the agent config and splits it on the characters "|," via
 * StringUtil.split. findXmlFiles walks the directory tree recursively, and needProcess filters
 * each file name.
 */
package dataq.util;

import dataq.Dataq;
import dataq.core.xml.XmlObject;
import dataq.engine.DataqConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件加密与解密工具
 */
public class XmlFileEncryption {

	private final static String ENCRYPTED_BASE_FOLDER = Dataq.getDataqHome();

	private String[] filePatterns;

	public static void main(String[] args) throws Exception {
		XmlObject xmlRoot = XmlObject.fromFile(DataqConfig.XML_AGENT_CONFIG);
		TProperty props = new TProperty();
		props.loadProperties(xmlRoot.getFirstChild("properties"));
		String strPatterns = props.getProperty("encryptPattern", "|");
		XmlFileEncryption tool = new XmlFileEncryption(StringUtil.split(strPatterns, "|,"));
		tool.doEncrypt();
	}

	public void doEncrypt() throws Exception {
		AESHelper engine;
		for (File xmlFile : findXmlFiles(new File(ENCRYPTED_BASE_FOLDER))) {
			Debug.println("encoding:" + xmlFile.getAbsolutePath());
			// Each file gets its own AESHelper, which is built from that file and encodes it.
			engine = new AESHelper(xmlFile);
			engine.encodeFile();
		}
	}

	public void doDecrypt() throws Exception {
		AESHelper engine;
		for (File xmlFile : findXmlFiles(new File(ENCRYPTED_BASE_FOLDER))) {
			Debug.println("decoding:" + xmlFile.getAbsolutePath());
			engine = new AESHelper(xmlFile);
			engine.decodeFile();
		}
	}

	XmlFileEncryption(String[] filePatterns) {
		this.filePatterns = filePatterns;
	}

	/**
	 * A name must end in ".xml" and start with a prefix: with prefix "job", "job_a.xml" matches
	 * but "a_job.xml" and "job.txt" do not. An empty prefix matches every .xml file.
	 */
	boolean needProcess(String fname) {
		if (!fname.endsWith(".xml")) {
			return Boolean.FALSE;
		}
		for (String strPattern : filePatterns) {
			if (fname.startsWith(strPattern)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	private List<File> findXmlFiles(File baseDirectory) {
		List<File> files = new ArrayList<File>();
		File[] subFiles = baseDirectory.listFiles();
		// listFiles returns null for a path that is not a directory or cannot be read, which
		// yields an empty list instead of an exception.
		if (subFiles == null) {
			return files;
		}
		for (File f : subFiles) {
			if (f.isDirectory()) {
				files.addAll(findXmlFiles(f));
			} else if (needProcess(f.getName())) {
				files.add(f);
			}
		}
		return files;
	}

}
