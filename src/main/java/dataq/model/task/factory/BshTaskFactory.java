/*
 * Builds a BshTask whose script is loaded from the src attribute resolved against the script
 * directory; a missing file throws, and the package name comes from the path's directories.
 */
package dataq.model.task.factory;

import dataq.Dataq;
import dataq.core.Script;
import dataq.core.xml.XmlObject;
import dataq.model.task.BshTask;
import dataq.model.task.Task;
import dataq.util.StringList;

import java.io.File;

public class BshTaskFactory extends TaskFactory {

	public BshTaskFactory() {
		super();
	}

	@Override
	public Task createObject() {
		XmlObject xoTask = getXmlObject();
		BshTask task = new BshTask();
		// The whole XML element is handed to the task as its configuration.
		task.setTaskConfig(xoTask);
		String strFile = xoTask.getString("src");
		File srcFile = new File(Dataq.getScriptDir() + strFile);
		if (!srcFile.exists()) {
			throw new RuntimeException("文件[" + srcFile.getAbsolutePath() + "]不存在 !");
		} else {
			StringList pkg = StringList.fromString(strFile, "/");
			String pkgName = pkg.copyWithoutLast().join();
			task.setScript(Script.fromFile(srcFile).setPackageName(pkgName));
		}
		return task;
	}
}
