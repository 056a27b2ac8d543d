/*
 * Builds an AnsibleTask from XML in one of two ways: from a playbook file plus a hosts.txt in the
 * same directory, or from an inventory file plus a module name. File paths are joined directly
 * onto the script directory, and a missing file or attribute throws a RuntimeException. Common
 * attributes, fork and args are applied last in both cases.
 */
package dataq.model.task.factory;

import dataq.Dataq;
import dataq.core.Script;
import dataq.core.xml.XmlObject;
import dataq.model.task.AnsibleTask;
import dataq.model.task.Task;
import dataq.util.StringList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建Ansible任务的工厂类
 * 
 */
public class AnsibleTaskFactory extends TaskFactory {
	@Override
	public Task createObject() {
		XmlObject xoTask = getXmlObject();
		AnsibleTask ansibleTask = new AnsibleTask();
		String strFile = xoTask.getString("playbook");
		// When both playbook and inventory are given, inventory is ignored.
		if (strFile != null) { //playbook优先
			File playbookFile = new File(Dataq.getScriptDir() + strFile);
			if (!playbookFile.exists()) {
				throw new RuntimeException(
						"文件[" + playbookFile.getAbsolutePath() + "]不存在 !");
			}
			// Drops the file name from the slash-separated path and keeps its directories as the
			// script's package name.
			StringList pkg = StringList.fromString(strFile, "/");
			String pkgName = pkg.copyWithoutLast().join();
			Script playbookScript = Script.fromFile(playbookFile).setPackageName(pkgName);
			
			// 解析playbook里的变量
			Map<String,String> tokenMap = new HashMap<>();
			// Replaces the ${hosts} token in the playbook text with the hosts attribute, or "all"
			// when it is absent.
			tokenMap.put("${hosts}", xoTask.getString("hosts", "all"));
			playbookScript.setContent(playbookScript.resolveContent(tokenMap));
			
			ansibleTask.setPlaybookScript(playbookScript);
			
			// 设置hosts.txt
			File hostFile = new File(playbookFile.getParentFile().getAbsolutePath() + "/hosts.txt");
			if (!hostFile.exists()) {
				throw new RuntimeException(
						"文件[" + hostFile.getAbsolutePath() + "]不存在 !");
			}
			ansibleTask.setInventoryScript(Script.fromFile(hostFile).setPackageName(pkgName));
		} else {
			String strHosts = xoTask.getString("inventory");
			// Without a playbook, both inventory and module are required.
			if (strHosts == null) {
				throw new RuntimeException("未定义 inventory 属性!");
			}
			File hostFile = new File(Dataq.getScriptDir() + strHosts);
			if (!hostFile.exists()) {
				throw new RuntimeException(
						"文件[" + hostFile.getAbsolutePath() + "]不存在 !");
			}
			StringList pkg = StringList.fromString(strHosts, "/");
			String pkgName = pkg.copyWithoutLast().join();
			ansibleTask.setInventoryScript(Script.fromFile(hostFile).setPackageName(pkgName));
			// 未定义playbook时
			if (xoTask.getString("module") == null) {
				throw new RuntimeException("未定义module属性 !");
			}
			ansibleTask.setModule(xoTask.getString("module"));
			ansibleTask.setHostPattern(xoTask.getString("hosts", "all"));
		}

		setAttributes(ansibleTask);
		// fork defaults to 2; args is passed as read and may be null.
		ansibleTask.setFork(xoTask.getInt("fork", 2));
		ansibleTask.setArgs(xoTask.getString("args"));
		return ansibleTask;
	}
}
