/*
 * Runs the task's script text in a BeanShell interpreter, with the task bound as task and its
 * XmlObject config as taskConfig. An exception is saved to the task store rather than propagated.
 */
package dataq.model.task;

import bsh.Interpreter;

import dataq.core.Script;
import dataq.core.ValueObject;
import dataq.core.xml.XmlObject;
import dataq.model.task.builder.TaskBuilder;

public class BshTask extends ScriptTask {
	
	private XmlObject taskConfig;

	public XmlObject getTaskConfig() {
		return taskConfig;
	}

	public void setTaskConfig(XmlObject taskConfig) {
		this.taskConfig = taskConfig;
	}

    /**
     * taskConfig is not read here, so it has to be set with setTaskConfig after building from a
     * ValueObject.
     */
    public static BshTask fromValueObject(ValueObject vo) {
    	BshTask task = new BshTask() ;
		TaskBuilder.setTaskAttributes(task, vo) ;
		task.setWorkDir(vo.getString("workDir"));
		task.setOutputFile(vo.getString("outputFile")) ;
		
        ValueObject voScript = (ValueObject) vo.getObject("script");
        if (voScript != null)
            task.setScript(Script.fromValueObject(voScript)) ;
		
        return task;
    } 
    
    /**
     * The type is written as "script".
     */
    public ValueObject toValueObject(){
    	ValueObject vo = super.toValueObject() ;
    	vo.setString("tasktype", "script") ;
        return vo ;
    }

    @Override
    public void doExecute() throws Exception {
        try{
            Interpreter interpreter = new Interpreter();
            interpreter.set("task", this);
            interpreter.set("taskConfig", taskConfig);
            interpreter.eval(this.getScript().getContent());
        }catch(Exception ex){
            getStore().saveException(ex);
        }
        
    }

}
