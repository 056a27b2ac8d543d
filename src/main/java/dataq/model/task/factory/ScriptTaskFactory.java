/*
 * Builds a ScriptTask from its XML element, and offers a static helper that turns an element into
 * a Script; other factories, such as the telnet one, reuse that helper. A Script comes either from
 * an inline command or from a src file under the script directory, run directly or through a named
 * interpreter. createObject sets the script first, then the shared attributes and the output file,
 * and rejects a task that ended up with no script.
 */
package dataq.model.task.factory;

import dataq.Dataq;
import dataq.core.Script;
import dataq.core.xml.XmlObject;
import dataq.model.task.ScriptTask;
import dataq.model.task.Task;
import dataq.util.StringList;
import dataq.util.StringUtil;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScriptTaskFactory extends TaskFactory{
	private static Logger logger = LogManager.getLogger(ScriptTaskFactory.class);
	@Override
	public Task createObject() {
		XmlObject xoTask = this.getXmlObject();
		ScriptTask stask = new ScriptTask();
		Script script = createScript(xoTask);
		stask.setScript(script);
		this.setAttributes(stask);
		stask.setOutputFile(this.getXmlObject().getString("outputfile"));
		// createScript returns null when neither command nor src is given, which is the case
		// rejected here.
		if(stask.getScript() == null){
			throw new RuntimeException("创建脚本任务["+xoTask.toXML()+"]失败:" + "未指定命令");
		}
		return stask;
	}
	
	/**
	 * A non-empty command wins and src is then ignored. Otherwise the package name is built from
	 * the src path segments before the last one, so "a/b/run.sh" yields a package from "a" and
	 * "b".
	 */
	public static Script createScript(XmlObject xmlScript) {
		String strCommand = xmlScript.getString("command");
		if(!StringUtil.isEmpty(strCommand)){
			return Script.fromCommand(strCommand).setName(xmlScript.getString("name"));
		}else{
			String scriptDir = Dataq.getScriptDir();
			String strSrc = xmlScript.getString("src");
			String interpreter = xmlScript.getString("interpreter");
			if(StringUtil.isEmpty(strSrc)){
				return null;
			}
			StringList pkg = StringList.fromString(strSrc, "/");
			String pkgName = pkg.copyWithoutLast().join();
			// Without an interpreter attribute the file is run by itself, otherwise through the
			// named interpreter.
			if(interpreter == null){
				return  Script.fromFile( new File(scriptDir + strSrc)).setPackageName(pkgName);
			}
			return Script.fromInterpreter( new File(scriptDir + strSrc),interpreter).setPackageName(pkgName);	
		}
	}

}
