/*
 * Builds a MacroTask with one sub-task for each valid child element of the macro's XML.
 */
package dataq.model.task.factory;

import dataq.core.xml.XmlObject;
import dataq.model.task.MacroTask;
import dataq.model.task.Task;

import java.util.List;

public class MacroTaskFactory extends TaskFactory {

	@Override
	public Task createObject() {
		MacroTask mtask=new MacroTask();
		XmlObject macroXml=getXmlObject();
		List<XmlObject> xolist=findValidateTaskObjects(macroXml);
		for(XmlObject subXml:xolist){
			// Each child first takes on the macro's attributes, then is built through createTask.
			subXml.mergeAttributes(macroXml);//合并属性（从上至下重载属性）
			mtask.addTask(createTask(subXml));
		}
		return mtask;
	}

}
