/*
 * A license is stored as text by serializing it to XML with XStreamUtil, then zipping and
 * Base64-encoding it through BASE64; loadFrom reverses these steps. Any failure while loading
 * yields a BadLicense, whose check always fails, so callers always receive a License to check.
 */
package dataq.util.license;

import dataq.core.textfile.TextFileReader;
import dataq.core.textfile.TextFileWriter;
import dataq.util.BASE64;
import dataq.util.XStreamUtil;

import java.io.File;

/**
 * 许可证<br>
 * 如下代码：<br>
 * <code>
 * License lic = License.loadFrom("dataq/libs.lc")
 * boolean isOk = lic.checkLicense()
 * </code>
 */
public abstract class License {
	
	public abstract boolean checkLicense();
	
	/**
	 * 
	 * @param file
	 * @return
	 * 		 BadLicense
	 */
	public static License loadFrom(String file){
		try{
			String strLic = TextFileReader.readAll(new File(file));
			String strXml = BASE64.decodeAndUnzip(strLic);
			// The concrete subclass comes from the deserialized object; content that is not a
			// License fails the cast and falls through to BadLicense.
			return (License)XStreamUtil.fromXmlString(strXml);	
		}catch(Exception e){
			e.printStackTrace();
		}
		return new BadLicense();
	}
	
	static class BadLicense extends License {
		@Override
		public boolean checkLicense() {
			return Boolean.FALSE;
		}
	}
	
	
	/**
	 * Writes the exact inverse of loadFrom's format; errors are printed and the file may be left
	 * unwritten.
	 */
	public void saveTo(String file){
		try{
			String s = XStreamUtil.toXmlString(this);
			TextFileWriter writer = TextFileWriter.fromFile(new File(file));
			writer.write(BASE64.zipAndEncode(s));
			writer.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
