/*
 * Creates a Task by reflection from the class attribute and passes it the XML element as its
 * properties.
 */
package dataq.model.task.factory;

import dataq.core.xml.XmlObject;
import dataq.model.task.Task;
import dataq.util.StringUtil;

public class JavaTaskFactory extends TaskFactory {

	@Override
	public Task createObject() {
		XmlObject xoTask=this.getXmlObject();
		String taskClass=xoTask.getString("class");
		if(StringUtil.isEmpty(taskClass)){
			throw new RuntimeException("JavaTask未定义 class 属性!");
		}
		try {
			// Needs a Task subtype with an accessible no-argument constructor; any failure,
			// including a wrong type, is rethrown as a RuntimeException.
			Task task=(Task)(Class.forName(taskClass).newInstance());
			task.setProperties(xoTask);
			return task;
		} catch (Exception e) {
			throw new RuntimeException("创建任务失败[%"+this.getXmlObject().toXML()+"]:"+e.getLocalizedMessage());
		}	
	}

}
