/*
 * Keeps named attributes in insertion order, mapping each name to a value. Values come from
 * "name=value" strings split on separator characters, from another map, or from typed setters that
 * skip empty names. Typed getters convert what they find: a value already of the wanted type is
 * returned as is, and anything else goes through toString and the matching parse method. Variants
 * that take a default swallow any failure. The array getters accept either a String[] or a single
 * value, and toString, toQueryString and renderAttributes write the entries back out in insertion
 * order.
 */
package dataq.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

public class ValueObject extends LinkedHashMap<String, Object> {

	public ValueObject() {
	}

	/**
	 * Splits on the default separators '#' and '&'; for example "a=1&b=2" gives a="1" and b="2",
	 * all values stored as Strings.
	 */
	public ValueObject(String attrs) {
		this(attrs, null);
	}

	/**
	 * Unlike the other setters, a null value is stored here; only a null or empty name is skipped.
	 */
	public void setNumber(String attr, Number value) {
		if (attr == null || "".equals(attr))
			return;

		put(attr, value);
	}

	public boolean hasAttrs() {
		if (size() > 0)
			return true;
		return false;
	}
	
	/**
	 * A name mapped to null counts as absent; only put, setNumber or a map passed to setAttributes
	 * can store such a null.
	 */
	public boolean hasAttr(String attr){
		if(getObject(attr)!=null){
			return true;
		}
		return false;
	}

	public void setString(String attr, Object obj) {
		if (obj == null)
			return;

		if (attr == null || "".equals(attr))
			return;

		put(attr, obj);
	}

	public void setDate(String attr, Date dt) {
		if (dt == null)
			return;

		if (attr == null || "".equals(attr))
			return;

		put(attr, dt);
	}

	public void setObject(String attr, Object obj) {
		if (obj == null)
			return;

		if (attr == null || "".equals(attr))
			return;

		put(attr, obj);
	}

	public void setAttributes(String attrs) {
		if (attrs == null)
			return;

		if (attrs.length() <= 0)
			return;

		// Each of '&' and '#' separates pairs on its own, and runs of them give no empty tokens,
		// so "a=1&&b=2#c" yields "a=1", "b=2" and "c".
		StringTokenizer st = new StringTokenizer(attrs, "&#");
		String attrpair = null;
		String attrname = null;
		String attrvalue = null;
		int l;
		int pos;
		while (st.hasMoreTokens()) {
			attrpair = st.nextToken();
			l = attrpair.length();
			pos = attrpair.indexOf("=");
			// The first '=' splits name from value, so "a=b=c" stores a="b=c". A token with no '='
			// or starting with '=' is dropped. A repeated name overwrites the value but keeps its
			// first position in the order.
			if (pos > 0) {
				attrname = attrpair.substring(0, pos);
				attrvalue = attrpair.substring(pos + 1, l);
				put(attrname, attrvalue);
			}
		}
	}
	
	/**
	 * Copies every entry, null values included, and casts each key to String, so a non-String key
	 * throws ClassCastException.
	 */
	public void setAttributes(HashMap parapair) {
		if (parapair == null)
			return;

		String key;
		Iterator ita = parapair.keySet().iterator();
		while (ita.hasNext()) {
			key = (String) ita.next();
			Object obj = parapair.get(key);
			put(key, obj);
		}
	}

	public ValueObject(String attrsString, String sepstring) {
		if (attrsString == null)
			return;

		if (attrsString.length() <= 0)
			return;

		// A null separator set falls back to the same two characters setAttributes uses; each
		// character in sepstring acts as a separator by itself.
		if (sepstring == null)
			sepstring = "#&";
		StringTokenizer st = new StringTokenizer(attrsString, sepstring);
		String attrpair = null;
		String attrname = null;
		String attrvalue = null;
		int l;
		int pos;
		while (st.hasMoreTokens()) {
			attrpair = st.nextToken();
			l = attrpair.length();
			pos = attrpair.indexOf("=");
			if (pos > 0) {
				attrname = attrpair.substring(0, pos);
				attrvalue = attrpair.substring(pos + 1, l);
				put(attrname, attrvalue);
			}
		}
	}

	@Override
	public String toString() {
		Iterator ita = keySet().iterator();
		String pname;
		String pvalue;
		StringBuffer sb = new StringBuffer();
		while (ita.hasNext()) {
			pname = (String) ita.next();
			pvalue = getString(pname);
			// Each pair ends with '#', e.g. {a=1, b=x} gives "a=1#b=x#", which the one-argument
			// constructor splits back into the same names with String values; a null value is
			// written as "null".
			sb.append(pname + "=" + pvalue + "#");
		}

		return sb.toString();
	}

	public String toQueryString() {
		Iterator ita = keySet().iterator();
		String pname;
		Object pvalue;
		StringBuffer nextview = new StringBuffer();
		while (ita.hasNext()) {
			pname = (String) ita.next();
			pvalue = getObject(pname);
			// Only String values are written, each prefixed with '&', so {a="1", n=5} gives "&a=1"
			// with a leading '&'.
			if (pvalue instanceof String && pvalue!=null) {
				nextview.append("&" + pname + "=" + pvalue);
			}
		}

		return nextview.toString();
	}

	public String getAttribute(String attrName) {
		return getString(attrName);
	}

	public Date getDate(String paraname, String fmt) throws Exception {
		String strDate = getString(paraname);
		// A missing or empty value gives null rather than a parse error; text that fmt cannot
		// parse throws ParseException, which the three-argument variant turns into its default.
		if (strDate == null || strDate.isEmpty())
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		return sdf.parse(strDate);
	}
	
	public Date getDate(String paraname, String fmt, Date defaultvalue) throws Exception {
		try{
			return getDate(paraname, fmt);
		}catch(Exception e){
			return defaultvalue;
		}
	}

	public int getInt(String paraname) throws Exception {
		Object o = get(paraname);
		// An Integer is returned directly and any other value is parsed from its text, so Long 5
		// gives 5, but "3.5" throws NumberFormatException and a missing name throws
		// NullPointerException from toString.
		if (o instanceof Integer)
			return ((Integer) o).intValue();
		return Integer.parseInt(o.toString());
	}

	/**
	 * Any failure, a missing name included, yields defaultvalue.
	 */
	public int getInt(String paraname, int defaultvalue) {
		try {
			return getInt(paraname);
		} catch (Exception e) {
			return defaultvalue;
		}
	}

	public long getLong(String paraname, long defaultvalue) {
		try {
			return getLong(paraname);
		} catch (Exception e) {
			return defaultvalue;
		}
	}

	public long getLong(String paraname) throws Exception {
		// Unlike getInt, the name is trimmed before lookup, so " id " finds "id"; the value text
		// itself is not trimmed before parsing.
		Object o = get(paraname.trim());
		if (o instanceof Long)
			return ((Long) o).longValue();
		return Long.parseLong(o.toString());
	}

	public float getFloat(String paraname) throws Exception {
		Object o = get(paraname.trim());
		if (o instanceof Float)
			return ((Float) o).floatValue();
		return Float.parseFloat(o.toString());
	}

	public float getFloat(String paraname, float defaultvalue) {
		try {
			return getFloat(paraname);
		} catch (Exception e) {
			return defaultvalue;
		}
	}

	public double getDouble(String paraname) throws Exception {
		Object o = get(paraname.trim());
		if (o instanceof Double)
			return ((Double) o).doubleValue();
		return Double.parseDouble(o.toString());
	}

	public double getDouble(String paraname, double defaultvalue) {
		try {
			return getDouble(paraname);
		} catch (Exception e) {
			return defaultvalue;
		}
	}

	public Object getObject(String paraname) {
		return get(paraname);
	}

	public String getString(String paraname) {
		try {
			if (paraname == null)
				return null;
			if (paraname.equals(""))
				return null;
			// A null or empty name or a missing value gives null; any non-String value is
			// converted with toString, e.g. Integer 7 gives "7".
			Object o = get(paraname);
			if(o==null)return null;
			if (o instanceof String)
				return (String) o;
			return o.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String getString(String paraname, String defaultvalue) {
		try {
			String value=getString(paraname);
			// A missing value makes isEmpty throw NullPointerException, which is caught below, so
			// both missing and empty values give defaultvalue.
			if(value.isEmpty()){
				return defaultvalue;
			}else{
				return value;
			}
		} catch (Exception e) {
			return defaultvalue;
		}
		
	}

	public boolean getBoolean(String paraname) {
		return getBoolean(paraname, false);
	}

	/**
	 * Matched ignoring case with the true values checked first; text in neither list, such as "2",
	 * gives the caller's default.
	 */
	final static String[] trueValues = new String[] { "true", "y", "1", "yes" };
	final static String[] falseValues = new String[] { "false", "n", "0", "no" };

	public boolean getBoolean(String paraname, boolean defaultvalue) {
		try {
			String attValue = getString(paraname);
			if (attValue == null)
				return defaultvalue;
			for (String tv : trueValues) {
				if (tv.equalsIgnoreCase(attValue))
					return true;
			}
			for (String tv : falseValues) {
				if (tv.equalsIgnoreCase(attValue))
					return false;
			}
			return defaultvalue;
		} catch (Exception e) {
			return defaultvalue;
		}
	}

	/**
	 * A single value is wrapped as a one-element array and an array is cast to String[]. Other
	 * array types throw ClassCastException and a missing name throws NullPointerException, both
	 * passed on to the caller.
	 */
	private String[] toArray(String paraname) {
		Object obj = get(paraname);
		if (!obj.getClass().isArray()) {
			return new String[] { obj.toString() };
		}
		return (String[]) get(paraname);
	}

	public int[] getIntegerValues(String paraname) throws Exception {
		if (paraname == null)
			return null;
		String[] sval = toArray(paraname);
		int[] val = new int[sval.length];
		for (int i = 0; i < sval.length; i++) {
			// Null or empty elements become 0 and the rest are trimmed before parsing, e.g. {" 3",
			// "", null} gives {3, 0, 0}; unparseable text throws NumberFormatException.
			if (sval[i] == null || sval[i].equals(""))
				val[i] = 0;
			else {
				if (sval[i] != null)
					sval[i] = sval[i].trim();
				val[i] = Integer.parseInt(sval[i]);
			}
		}
		return val;
	}

	public float[] getFloatValues(String paraname) throws Exception {
		if (paraname == null)
			return null;
		String[] sval = toArray(paraname);
		float[] val = new float[sval.length];
		for (int i = 0; i < sval.length; i++) {
			// Same element rules as getIntegerValues: blanks become 0, the rest are trimmed and
			// parsed.
			if (sval[i] == null || sval[i].equals(""))
				val[i] = 0;
			else {
				if (sval[i] != null)
					sval[i] = sval[i].trim();
				val[i] = Float.parseFloat(sval[i]);
			}
		}
		return val;
	}

	public double[] getDoubleValues(String paraname) throws Exception {
		if (paraname == null)
			return null;
		String[] sval = toArray(paraname);
		double[] val = new double[sval.length];
		for (int i = 0; i < sval.length; i++) {
			if (sval[i] == null || sval[i].equals(""))
				val[i] = 0;
			else {
				if (sval[i] != null)
					sval[i] = sval[i].trim();
				val[i] = Double.parseDouble(sval[i]);
			}
		}
		return val;
	}

	public long[] getLongValues(String paraname) throws Exception {
		if (paraname == null)
			return null;
		String[] sval = toArray(paraname);
		long[] val = new long[sval.length];
		for (int i = 0; i < sval.length; i++) {
			if (sval[i] == null || sval[i].equals("")) {
				val[i] = 0;
			} else {
				if (sval[i] != null)
					sval[i] = sval[i].trim();
				val[i] = Long.parseLong(sval[i]);
			}
		}
		return val;
	}

	public String[] getStringValues(String paraname) {
		try {
			if (paraname == null)
				return null;
			// A missing name or an array that is not String[] is caught and gives null, unlike the
			// numeric array getters, which throw.
			Object o = get(paraname);
			if (o.getClass().isArray())
				return (String[]) o;
			return new String[] { o.toString() };
		} catch (Exception e) {
			return null;
		}
	}

	public void removeAttribute(String attr) {
		if (attr == null)
			return;
		// The name is lower-cased first, so only keys stored in lower case are removed:
		// removeAttribute("Id") removes "id" but not "Id".
		remove(attr.toLowerCase());
	}

	public String renderAttributes() {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = keySet().iterator(); it.hasNext();) {
			String attributeName = (String) it.next();
			Object object = get(attributeName);
			// Null values are skipped; each other entry adds a leading space and a quoted value,
			// so {a=1, b=x} gives  a="1" b="x".
			if (object != null) {
				String attributeValue = object.toString();

				sb.append(" ");
				sb.append(attributeName);
				if (attributeValue != null) {
					sb.append("=\"");
					sb.append(attributeValue);
					sb.append("\"");
				}
			}
		}
		return sb.toString();
	}

}
