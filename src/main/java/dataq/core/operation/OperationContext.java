/*
 * Holds an operation's name and named parameters and rejects any parameter value that contains a
 * forbidden string. The check happens only in setParam, against the forbidden list in place at
 * that moment. Contexts can be written to XStream XML and read back, and toString lists the name
 * and the parameters for logging.
 */
package dataq.core.operation;

import com.thoughtworks.xstream.XStream;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class OperationContext {
	/**
	 * Insertion order is kept for toString. Setting a name twice overwrites the value but keeps
	 * the name's first position.
	 */
	private Map<String, Object> paraMap = new LinkedHashMap<String, Object>(4);
	private String operationName;

	private String[] forbiddenValues;

	/**
	 * 获取非法字符串数组，若参数包含这些字符，则会抛出异常
	 */
	public String[] getForbiddenValues() {
		return forbiddenValues;
	}

	/**
	 * 设置非法字符串数组，若参数包含这些字符，则会抛出异常
	 */
	public void setForbiddenValues(String[] forbiddenValues) {
		this.forbiddenValues = forbiddenValues;
	}

	public String getOperationName() {
		return operationName;
	}
	
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	private boolean isForbidden(Object pvalue) {
		if (this.forbiddenValues == null || this.forbiddenValues.length == 0) {
			return false;
		}

		if (pvalue == null) {
			return false;
		}

		// Strings are matched case-sensitively. For example, forbidden "drop" rejects "drop table"
		// but not "DROP TABLE".
		if (pvalue instanceof String) {
			String strValue = (String) pvalue;
			for (String fv : this.forbiddenValues) {
				if (strValue.contains(fv)) {
					return true;
				}
			}
			return false;
		} else {
			// Only fields declared by the value's own class are read, not inherited ones. Each
			// non-null field is converted with String.valueOf and compared case-insensitively.
			Field[] fields = pvalue.getClass().getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				try {
					Object o = field.get(pvalue);
					for (String fv : this.forbiddenValues) {
						if (o != null && String.valueOf(o).toLowerCase().contains(fv.toLowerCase())) {
							return true;
						}
					}
				} catch (IllegalAccessException e) {
					// A field that cannot be read is skipped.
					continue;
				}
			}
			return false;
		}
	}

	public OperationContext setParam(String pname, Object pvalue) {
		if (isForbidden(pvalue)) {
			throw new RuntimeException("非法参数值[" + pname + "=" + pvalue + "]");
		}
		paraMap.put(pname, pvalue);
		return this;
	}

	public Object getParam(String pname) {
		return paraMap.get(pname);
	}

	@SuppressWarnings("unchecked")
	public <T> T getObject(String pname) {
		// The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses
		// the value.
		return (T)paraMap.get(pname);
	}
	
	public String getString(String pname) {
		return (String)paraMap.get(pname);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(operationName).append(" ");
		
		for(String k : paraMap.keySet()) {
			sb.append(k+"="+paraMap.get(k)+" ");
		}
		return sb.toString();
	}
	

	public String toZippedXML() {
		XStream xs = new XStream();
		return xs.toXML(this);
	}
	
	public static OperationContext fromZippedXML(String strContext) {
		try {
			XStream xs = new XStream();
			return (OperationContext)xs.fromXML(strContext);
		} catch (Exception e) {
			e.printStackTrace();
			// Malformed XML yields null, so callers must check the result.
			return null;
		}
	}
	
}
