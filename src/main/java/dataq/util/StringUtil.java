/*
 * Static string helpers: reading booleans, numbers and dates from text with fallback defaults,
 * joining, splitting, padding, re-encoding and a blank test. The split variants differ:
 * split(String, String) merges runs of delimiters and trims pieces, split(String, char) keeps
 * every piece untrimmed, and split1 skips a leading delimiter and a trailing empty piece.
 */
package dataq.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * 常用字符串操作类
 * 
 */

public final class StringUtil {

	/**
	 * 读一个boolean型配置变量, 默认为false
	 * 
	 * @param paraname
	 *            String
	 * @return boolean
	 */
	public static boolean getBoolean(String paraname) {
		return StringUtil.getBoolean(paraname, false);
	}

	/**
	 * 拼装字符串为逗号分隔字串
	 * 
	 * @return String
	 */
	public static String concat(String[] ss) {
		return concat(ss, ',');
	}

	/**
	 * 拼装字符串为字串
	 * 
	 * @return String
	 */
	public static String concat(String[] ss, char del) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		for (String s : ss) {
			sb.append(s);
			i++;
			// The delimiter goes only between elements: {"a","b"} gives "a,b", and an empty array
			// gives "".
			if (i < ss.length) {
				sb.append(del);
			}
		}
		return sb.toString();
	}

	/**
	 * 获取第一个不为空字串
	 * 
	 * @return String
	 */
	public static String firstNoEmpty(String s1, String s2) {
		// A blank s1 yields s2 even when s2 is blank or null too.
		if (!StringUtil.isEmpty(s1)) {
			return s1;
		}
		return s2;
	}

	/**
	 * 读一个boolean型配置变量
	 * 
	 * @param paraname
	 *            String
	 * @param defaultvalue
	 *            boolean
	 * @return boolean
	 */
	public static boolean getBoolean(String paraname, boolean defaultvalue) {
		try {
			String attValue = paraname;
			if (attValue == null)
				return defaultvalue;
			// The argument is the text tested, not a name to look up; true, y, on, ok and yes in
			// any case give true, "false" gives false, and anything else, such as "no", gives the
			// default.
			if (attValue.equalsIgnoreCase("true") || attValue.equalsIgnoreCase("y")
					|| attValue.equalsIgnoreCase("on") || attValue.equalsIgnoreCase("ok")
					|| attValue.equalsIgnoreCase("yes")) {
				return true;
			}
			if (attValue == null || !attValue.equalsIgnoreCase("false")) {
				return defaultvalue;
			}
			return false;
		} catch (Exception ex) {
			return defaultvalue;
		}
	}

	public static int getInteger(String str) throws Exception {
		return Integer.parseInt(str);
	}

	public static int getInteger(String str, int defaultvalue) {
		try {
			// Any parse failure gives the default, null input included, since the number parsers
			// throw on null.
			return getInteger(str);
		} catch (Exception ex) {
			return defaultvalue;
		}
	}

	public static long getLong(String str, long defaultvalue) {
		try {
			return getLong(str);
		} catch (Exception ex) {
			return defaultvalue;
		}
	}

	public static long getLong(String str) throws Exception {
		return Long.parseLong(str);
	}

	public static float getFloat(String str) throws Exception {
		return Float.parseFloat(str);
	}

	public static float getFloat(String str, float defaultvalue) {
		try {
			return getFloat(str);
		} catch (Exception ex) {
			return defaultvalue;
		}
	}

	public static double getDouble(String str) throws Exception {
		return Double.parseDouble(str);
	}

	public static double getDouble(String str, double defaultvalue) {
		try {
			return getDouble(str);
		} catch (Exception ex) {
			return defaultvalue;
		}
	}

	public static Date getDate(String s, String fmt) throws Exception {
		return (new SimpleDateFormat(fmt)).parse(s);
	}

	public static Date getDate(String s, String fmt, Date defaultDate)
			throws Exception {
		try {
			// A new SimpleDateFormat is built on every call, so no formatter is shared between
			// calls.
			return (new SimpleDateFormat(fmt)).parse(s);
		} catch (Exception ex) {
			return defaultDate;
		}
	}

	/**
	 * 右边填充字符
	 * 
	 * @param src
	 *            String
	 * @param fillChar
	 *            String
	 * @param totalLength
	 *            int
	 * @return String
	 * @throws Exception
	 */
	public static String rightFill(String src, String fillChar, int totalLength)
			throws Exception {
		StringBuffer result = new StringBuffer();
		result.append(src);
		// One fillChar is added per missing character: rightFill("ab", "0", 5) gives "ab000". A
		// longer fillChar overshoots totalLength, and a source already that long comes back
		// unchanged.
		for (int l = src.length(); l < totalLength; l++) {
			result.append(fillChar);
		}
		return result.toString();
	}

	/**
	 * 左边填充字符
	 * 
	 * @param src
	 *            String
	 * @param fillChar
	 *            String
	 * @param totalLength
	 *            int
	 * @return String
	 * @throws Exception
	 */
	public static String leftFill(String src, String fillChar, int totalLength)
			throws Exception {
		StringBuffer result = new StringBuffer();
		// Same count as rightFill, with the padding placed first: leftFill("7", "0", 3) gives
		// "007".
		for (int l = src.length(); l < totalLength; l++) {
			result.append(fillChar);
		}
		result.append(src);
		return result.toString();
	}

	/**
	 * 分裂字符串
	 * 
	 * @param parastr
	 *            String
	 * @param c
	 *            char
	 * @return String[]
	 */
	public static String[] splitTwo(String parastr, char c) {
		if (parastr == null) {
			return new String[0];
		}
		parastr = parastr.trim();

		// Only the first occurrence splits: "k=v=w" with '=' gives "k" and "v=w". With no
		// occurrence, the second element is null.
		int pos = parastr.indexOf(c);
		if (pos < 0) {
			String ss[] = new String[2];
			ss[0] = parastr;
			return ss;
		} else {
			return new String[] { parastr.substring(0, pos), parastr.substring(pos + 1) };
		}
	}

	public static String[] split(String parastr, String symbol) {
		if (parastr == null) {
			return new String[0];
		}
		parastr = parastr.trim();
		// Every character of symbol is a delimiter and runs are merged, so " a, ,b " with ","
		// gives "a", "" and "b" after trimming.
		StringTokenizer st = new StringTokenizer(parastr, symbol);
		int tokenCount = st.countTokens();
		// When no token is found, for example for "" or ",,", the trimmed input itself is the only
		// element.
		if (tokenCount == 0) {
			return new String[] { parastr };
		}
		String[] parainfo = new String[tokenCount];
		int paraCount = 0;
		while (st.hasMoreTokens()) {
			parainfo[paraCount++] = st.nextToken().trim();
		}
		return parainfo;
	}

	public static String[] split(String strBuf, char c) {
		ArrayList<String> strlist = new ArrayList<String>();
		int fromindex = 0;
		// "a,,b," gives "a", "", "b" and ""; a null strBuf throws.
		for (int i = 0; i < strBuf.length(); i++) {
			if (strBuf.charAt(i) == c) {
				strlist.add(strBuf.substring(fromindex, i));
				fromindex = i + 1;
			}
		}
		strlist.add(strBuf.substring(fromindex));
		return strlist.toArray(new String[0]);
	}

	public static String[] split1(String strBuf, char del) {
		ArrayList<String> strlist = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strBuf.length(); i++) {
			char c = strBuf.charAt(i);
			if (c == del) {
				// ",a,,b," gives "a", "" and "b": the delimiter at index 0 closes nothing, and the
				// trailing empty piece is dropped below.
				if (i != 0) { //segment above
					strlist.add(sb.toString());
					sb = new StringBuffer();
				}
			}
			else {
				sb.append(c);
			}
		}
		if(sb.length() > 0) {
			strlist.add(sb.toString());
		}
		return strlist.toArray(new String[0]);
	}

	/**
	 * 编码转换
	 * 
	 * @param s
	 *            String
	 * @param oldEnc
	 *            String
	 * @param newEnc
	 *            String
	 * @return String
	 */
	public static String convertEncoding(String s, String oldEnc, String newEnc) {
		try {
			String newS = s;
			if (newS != null && !oldEnc.equals(newEnc)) {
				// Equal encoding names or null input return s unchanged; an unknown encoding is
				// printed and also returns s.
				byte[] b = newS.getBytes(oldEnc);
				newS = new String(b, newEnc);
			}
			return newS;
		} catch (Exception e) {
			e.printStackTrace();
			return s;
		}
	}

	/**
	 * GBK转UTF8
	 * 
	 * @param gbk
	 *            String
	 * @return String
	 */
	public static String gbkToUTF8(String gbk) {
		try {
			if (StringUtil.isEmpty(gbk)) {
				return gbk;
			}

			// Text whose UTF-8 bytes were read as GBK: its GBK bytes are read again as UTF-8. Blank
			// input and any encoding error return the argument unchanged.
			String iso = new String(gbk.getBytes("GBK"), "ISO8859-1");
			// ISO8859-1 maps each byte to one char and back, so this round trip keeps the GBK
			// bytes intact for UTF-8 decoding.
			return new String(iso.getBytes("ISO8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gbk;
	}

	/**
	 * 测试字符串是否为空, 或全部空白字符
	 * 
	 * @param s
	 *            String
	 * @return boolean
	 */
	public static boolean isEmpty(String s) {
		boolean flag = true;
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// Only space, tab, newline and carriage return count as blank; null and "" are
				// empty, and any other character, such as form feed, makes the string non-empty.
				if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
					flag = false;
					break;
				}
			}
		}
		return flag;
	}
}
