/*
 * Computes MD5 digests of files or strings as hex text, either in full or cut to the first 8 or 16
 * characters.
 */
package dataq.util;

import com.twmacinta.util.MD5;

import java.io.File;
import java.io.IOException;

public class MD5Util {

	/**
	 * 获取文件的为md5值(32位)
	 * 
	 * @param strFile
	 * @return
	 */
	public static String fromFile(String strFile) {
		return md5(new File(strFile), 0);
	}

	public static String md5(File f) {
		return md5(f, 0);
	}

	public static String md5_8(File f) {
		return md5(f, 8);
	}

	public static String md5_16(File f) {
		return md5(f, 16);
	}

	public static String md5(String str) {
		return md5(str, 0);
	}

	public static String md5_8(String str) {
		return md5(str, 8);
	}

	public static String md5_16(String str) {
		return md5(str, 16);
	}

	private static String md5(String str, int len) {

		try {
			MD5 md5 = new MD5();
			md5.Update(str);
			// A len of 0 means the full digest; otherwise only the first len hex characters are
			// kept.
			if (len == 0) {
				return new String(md5.asHex());
			}
			return new String(md5.asHex().substring(0, len));
		} catch (Exception e) {
			// If hashing fails, the input string itself is returned instead of a digest.
			return str;
		}
	}

	public static String md5(File file, int len) {

		try {
			if (len == 0) {
				return MD5.asHex(MD5.getHash(file));
			}
			return MD5.asHex(MD5.getHash(file)).substring(0, len);
		} catch (IOException ex) {
			// Read errors are rethrown unchecked.
			throw new RuntimeException(ex);
		}

	}

}
