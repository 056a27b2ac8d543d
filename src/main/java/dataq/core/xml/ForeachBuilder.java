/*
 * Expands a template element carrying a foreach attribute into one copy per record of a Recordset,
 * filling ${name} tokens in the copies' attributes. The constructor sorts global data into string
 * tokens and other objects. build looks up the Recordset by the foreach value, appends a resolved
 * copy of the template to its parent for each record, then detaches the template.
 */
package dataq.core.xml;

import dataq.core.data.schema.Field;
import dataq.core.data.schema.Record;
import dataq.core.data.schema.Recordset;
import dataq.util.Debug;
import dataq.util.TokenResolver;

import java.util.HashMap;
import java.util.Map;

public class ForeachBuilder {
	private XmlObject xo;
	private Map<String, Object> dataMap = new HashMap<String, Object>();
	private Map<String, String> tokenData = new HashMap<String, String>();

	public ForeachBuilder(XmlObject xo, Map<String, Object> globalData) {
		this.xo = xo;
		for (String key : globalData.keySet()) {
			Object value = globalData.get(key);
			if (value instanceof String) {
				// Key id with value 7 becomes token ${id} mapped to 7; non-string values go to
				// dataMap instead.
				tokenData.put("${" + key + "}", (String) value);
			} else {
				dataMap.put(key, value);
			}
		}
	}

	public void build() {
		String forEach = xo.getString("foreach");
		Debug.print("foreach=" + forEach);
		// The foreach value must name a Recordset among the non-string global data; a missing name
		// leaves rset null, and another type fails the cast.
		Recordset rset = (Recordset) dataMap.get(forEach);
		for (Record rec : rset.getRecords()) {
			// 映射为字段和值的列表
			for (Field fld : rec.getSchema().fields()) {
				String fldName = fld.getName();
				// Field tokens overwrite any global string token of the same name and stay in the
				// map across records.
				tokenData.put("${" + fldName + "}", rec.getString(fldName));
			}
			// 用当前记录的字段值替换后生成新节点
			xo.getParent().addElement(parseNewObject(xo));
		}
		// Runs after the loop because removeChild clears the template's parent link, which every
		// getParent call in the loop needs.
		xo.getParent().removeChild(xo);
	}

	/**
	 * Copies the tag, every attribute (foreach included) and the children recursively; text
	 * content is not copied.
	 */
	private XmlObject parseNewObject(XmlObject xoOld) {
		XmlObject xoNew = new XmlObject(xoOld.getTag());
		for (String attrName : xoOld.keySet()) {
			String attrValue = xoOld.getString(attrName);
			if (attrValue != null) {
				xoNew.setString(attrName, parseAttributeValue(attrValue));
			}
		}
		for (XmlObject subXo : xoOld.children()) {
			xoNew.addElement(parseNewObject(subXo));
		}
		return xoNew;
	}

	private boolean hasNoData() {
		return dataMap.isEmpty();
	}

	private String parseAttributeValue(String attrValue) {
		// With no non-string data, attributes are returned unresolved.
		if (hasNoData()) {
			return attrValue;
		}
		return TokenResolver.resolve(attrValue, tokenData);
	}
}
