/*
 * Runs an Ant build whose build file is the task's script. doExecute first writes the task's
 * params to build.properties in the work dir. It then runs ant with that property file and the
 * script's file name, captures stdout and stderr together, and saves the text to the store as data
 * on success or as exception text on failure.
 */
package dataq.model.task;

import dataq.core.OSExecutor;
import dataq.core.Param;
import dataq.core.Script;
import dataq.core.ValueObject;
import dataq.core.textfile.TextFileWriter;
import dataq.model.task.builder.TaskBuilder;
import dataq.util.OSUtil;
import dataq.util.StringUtil;

import java.io.File;
import java.io.StringWriter;

public class AntTask extends ScriptTask {

    public AntTask() {
    }
 
    public String getBuildFileContent() {
        return getScript().getContent() ;
    }
    
    /**
     * Returns the command as one string; doExecute splits it on spaces into arguments, so ant
     * itself is run with the property file and the build file saved in the work dir.
     */
    private String getCommandLine() {
        if (OSUtil.isWindowsOS())
            return "cmd /c ant -propertyfile build.properties -buildfile " + getScript().getNameAndSuffix() ; 
        else 
            return "ant -propertyfile build.properties -buildfile " + getScript().getNameAndSuffix() ; 
    }
    
    public static AntTask fromValueObject(ValueObject vo) {
        AntTask task = new AntTask() ;
        TaskBuilder.setTaskAttributes(task, vo) ;
        task.setWorkDir(vo.getString("workDir"));
        task.setOutputFile(vo.getString("outputFile")) ;
        
        ValueObject voScript = (ValueObject) vo.getObject("script");
        if (voScript != null)
            task.setScript(Script.fromValueObject(voScript)) ;
        
        return task;
    }
    
    /**
     * Reuses the ScriptTask serialization and only replaces "tasktype" with "ant".
     */
    public ValueObject toValueObject() {
        ValueObject vo = super.toValueObject() ; 
        vo.setString("tasktype", "ant") ;
        return vo ; 
    }

    public void saveBuildProperties(String strDir) {
        String strPropFile = strDir + "/" + "build.properties";
        File propFile = new File(strPropFile);

        StringBuffer sb = new StringBuffer();
        // Each param becomes a "name=value" line preceded by a newline, so params a=1 and b=x give
        // "\na=1\nb=x". Values are cast to String, so a param holding another type makes the cast
        // throw.
        for (Param p : getParams()) {
            sb.append(
                    "\n" + p.getName() + "=" + (String) p.getValue()
            );
        }
        TextFileWriter writer = TextFileWriter.fromFile(propFile);
        writer.beforeWrite() ;
        writer.write(sb.toString()) ; 
        writer.afterWrite() ;;
    }

    public void doExecute() throws Exception {
        saveBuildProperties(getWorkDir());
        StringWriter writer = new StringWriter() ; 
        // The command is split on single spaces, so the script's name and suffix must not contain
        // a space.
        boolean ret = OSExecutor.fromCommands(StringUtil.split(getCommandLine()," "))
                .setWorkDir(new File(getWorkDir()))
                .setWriter(writer)
                .setErrWriter(writer).execute() ; 
        writer.close(); 
        if (ret)
            getStore().saveString(writer.getBuffer().toString());
        else 
            getStore().saveException(writer.getBuffer().toString());
    }
}
