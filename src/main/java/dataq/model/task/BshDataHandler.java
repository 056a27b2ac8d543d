/*
 * Runs a BeanShell script file once for each TaskData, exposing the data as taskData and the
 * configured XmlObject as handlerConfig.
 */
package dataq.model.task;

import bsh.Interpreter;

import dataq.core.xml.XmlObject;

public class BshDataHandler extends TaskDataHandler {

    private XmlObject handlerConfig;
    private String scriptFile;
    
    public String getScriptFile() {
    	return scriptFile;
    }
    
    public void setScriptFile(String scriptFile) {
    	this.scriptFile = scriptFile;
    }

    public XmlObject getConfig() {
        return handlerConfig;
    }

    public void setConfig(XmlObject taskConfig) {
        this.handlerConfig = taskConfig;
    }

    /**
     * A new interpreter is made on each call, so script variables do not carry over between runs;
     * script errors are printed and swallowed.
     */
    public void process(TaskData data) {
        try {
            Interpreter interpreter = new Interpreter();
            interpreter.set("taskData", data);
            interpreter.set("handlerConfig", handlerConfig);
            interpreter.source(this.getScriptFile());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
