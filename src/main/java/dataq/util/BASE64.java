/*
 * Wraps JDK MIME Base64 and layers it with ZipUtil. zipAndEncode Base64-encodes the text, zips
 * that string, then Base64-encodes the zipped bytes; decodeAndUnzip removes the same three layers
 * in reverse. Failures in these layered helpers are rethrown as RuntimeException.
 */
package dataq.util;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

public class BASE64 {
	public static byte[] decode(String strBase64) throws Exception {
		// The MIME decoder skips characters outside the Base64 alphabet, so it accepts the line
		// breaks the MIME encoder inserts.
		return Base64.getMimeDecoder().decode(beforeDecode(strBase64));
	}

	public static String decodeAndUnzip(String strBase64) {
		try {
			byte[] b = decode(strBase64);
			String str64 = ZipUtil.unzip(b);
			// The inner layer is Base64 again, and its bytes become text in the platform default
			// charset.
			return new String(decode(str64));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String decodeAndUnzip(String strBase64, String charEncode) {
		try {
			byte[] b = decode(strBase64);
			String str64 = ZipUtil.unzip(b);
			return new String(decode(str64), charEncode);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String zipAndEncode(String str) {
		try {
			// getBytes uses the platform default charset, which matches the decodeAndUnzip
			// overload that takes no charset.
			String strbase64 = encode(str.getBytes());
			byte[] b = ZipUtil.zip(strbase64);
			return encode(b);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String encodeFile(String fname) {
		try {
			return encode(Files.readAllBytes(new File(fname).toPath()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String encode(byte[] b) {
		// The MIME encoder splits output into lines of at most 76 characters, separated by CRLF.
		return afterEncode(Base64.getMimeEncoder().encodeToString(b));
	}

	private static String afterEncode(String strBase64) {
		// Both helpers return their input unchanged.
		return strBase64;
	}

	private static String beforeDecode(String strBase64) {
		return strBase64;
	}

}
