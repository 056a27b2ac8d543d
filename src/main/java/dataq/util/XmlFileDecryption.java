/*
 * Command-line counterpart of XmlFileEncryption: it reads the same encryptPattern property from
 * the agent config and runs doDecrypt over the matching XML files under the Dataq home.
 */
package dataq.util;

import dataq.core.xml.XmlObject;
import dataq.engine.DataqConfig;

public class XmlFileDecryption extends XmlFileEncryption {

	public static void main(String[] args) throws Exception {
		TProperty props = new TProperty();
		XmlObject xmlRoot = XmlObject.fromFile(DataqConfig.XML_AGENT_CONFIG);
		props.loadProperties(xmlRoot.getFirstChild("properties"));
		
		
		String strPatterns = props.getProperty("encryptPattern", "|");
		XmlFileDecryption tool = new XmlFileDecryption(StringUtil.split(strPatterns, "|,"));
		tool.doDecrypt();
	}

	XmlFileDecryption(String[] filePatterns) {
		super(filePatterns);
	}

}
