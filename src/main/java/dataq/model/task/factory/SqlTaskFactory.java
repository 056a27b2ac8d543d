/*
 * Builds a SqlTask from XML: connection settings, a timeout defaulting to 0, an optional
 * comma-separated clean_fields list, and the SQL taken as the content of the first sqlselect
 * child. It fails when that child or its SQL text is missing.
 */
package dataq.model.task.factory;

import dataq.core.xml.XmlObject;
import dataq.model.task.sql.SqlTask;
import dataq.util.StringUtil;

public class SqlTaskFactory extends TaskFactory{
	
	public SqlTaskFactory() {
		
	}

	@Override
	public SqlTask createObject() {
		XmlObject xo = this.getXmlObject();
		
		SqlTask stask = new SqlTask();
		
		this.setAttributes(stask);
		
		stask.setUser(xo.getString("user"));
		stask.setPassword(xo.getString("password"));
		stask.setDriver(xo.getString("driver"));
		stask.setUrl(xo.getString("url"));
		stask.setTimeout(xo.getInt("timeout",0));
		
		String strCleanFields = xo.getString("clean_fields");
		if(!StringUtil.isEmpty(strCleanFields)){
			stask.setCleanFields(StringUtil.split(strCleanFields, ","));
		}
		
		XmlObject xoSelect = xo.getFirstChild("sqlselect");
		if(xoSelect == null){
			throw new RuntimeException("未定义<sqlselect>标签["+xo.toXML()+"]");
		}
		String sql = xoSelect.getContent();
		if(StringUtil.isEmpty(sql)){
			throw new RuntimeException("<sqlselect>标签中未定义SQL语句["+xo.toXML()+"]");
		}
		// The delimiter is taken from the sqlselect element, then from the task element, and
		// otherwise is "|".
		stask.setDelimiter(xoSelect.getString("delimiter",xo.getString("delimiter", "|")));
		stask.setSqlStatement(sql);
		return stask;
	}

}
