/*
 * Builds an AntTask from the buildfile attribute resolved against the script directory, throwing
 * if the file is missing, then applies the common attributes and turns each property child into a
 * parameter.
 */
package dataq.model.task.factory;

import dataq.Dataq;
import dataq.core.Param;
import dataq.core.Script;
import dataq.core.xml.XmlObject;
import dataq.model.task.AntTask;
import dataq.model.task.Task;
import dataq.util.StringList;

import java.io.File;

/**
 * 用于创建ANT任务对象
 * 
 */
public class AntTaskFactory extends TaskFactory {

	@Override
	public Task createObject() {
		XmlObject xoTask = getXmlObject();
		AntTask antTask = new AntTask();
		String strFile = xoTask.getString("buildfile");
		File buildFile = new File(Dataq.getScriptDir() + strFile);
		if (!buildFile.exists()) {
			throw new RuntimeException("文件[" + buildFile.getAbsolutePath()
					+ "]不存在 !");
		}
		// The path's directories, without the file name, become the script's package name.
		StringList pkg = StringList.fromString(strFile, "/");
		String pkgName = pkg.copyWithoutLast().join();
		antTask.setScript(Script.fromFile(buildFile).setPackageName(pkgName));

		setAttributes(antTask);

		// -Dkey=value 方式的参数
		for (XmlObject xmlParam : xoTask.children("property")) {
			antTask.addParam(Param.fromXml(xmlParam));
		}
		return antTask;
	}
}
