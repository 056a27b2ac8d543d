/*
 * Collects string items and joins them with one delimiter character in toString; for example,
 * addKV("a", 1).addKV("b", "x") gives a=1,b="x".
 */
package dataq.util;

import java.util.ArrayList;

public class DelimiterBuffer {
	ArrayList<String> list = new ArrayList<String>();
	char delimiter;

	public DelimiterBuffer() {
		delimiter = ',';
	}

	public DelimiterBuffer(char c) {
		delimiter = c;
	}

	public DelimiterBuffer(String delimiter) {
		if (delimiter != null) {
			// A null argument leaves the delimiter as the zero char, and an empty string throws
			// StringIndexOutOfBoundsException.
			this.delimiter = delimiter.charAt(0);
		}
	}

	public DelimiterBuffer addKV(String key, Number value) {
		list.add(key + "=" + value);
		return this;
	}

	public DelimiterBuffer addKV(String key, String value) {
		// String values are wrapped in quotes as given, without escaping, while numbers stay
		// unquoted.
		list.add(key + "=" + "\"" + value + "\"");
		return this;
	}

	public DelimiterBuffer add(String s) {
		list.add(s);
		return this;
	}

	public boolean isEmpty() {
		if (list.size() == 0)
			return true;
		return false;
	}

	@Override
	public String toString() {
		int i = 0;
		StringBuffer sb = new StringBuffer();
		for (String s : list) {
			// The delimiter goes before every item but the first, so an empty buffer gives "".
			if (i > 0) {
				sb.append(delimiter);
			}
			i++;
			sb.append(s);
		}
		return sb.toString();
	}

}
