/*
 * Describes one Ansible run, either an ad-hoc module call against a host pattern or a playbook,
 * and turns it into a shell command. The task is read from and written back to a ValueObject with
 * the same keys. prepareForSchedule has to run before execution: it refuses Windows and saves the
 * inventory and any playbook into the work dir, because the command names those files only
 * relative to that dir. doExecute and doExecute1 run the command through "sh -c" in the work dir,
 * with stdout and stderr merged into one buffer.
 */
package dataq.model.task;

import dataq.core.OSExecutor;
import dataq.core.Script;
import dataq.core.ValueObject;
import dataq.model.task.builder.TaskBuilder;
import dataq.util.Debug;
import dataq.util.OSUtil;
import dataq.util.StringUtil;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class AnsibleTask extends Task {
    private String hostPattern ;
    private int fork = 1 ;
    private String module ;
    private String args ;
    private Script inventoryScript ;
    private Script playbookScript ;
    private boolean checkOnly ;
    
    public boolean isCheckOnly() {
        return checkOnly ;
    }

    public void setCheckOnly(boolean checkOnly) {
        this.checkOnly = checkOnly;
    }

    public Script getInventoryScript() {
        return inventoryScript;
    }

    public void setInventoryScript(Script inventoryScript) {
        this.inventoryScript = inventoryScript;
    }

    public Script getPlaybookScript() {
        return playbookScript;
    }

    public void setPlaybookScript(Script playbookScript) {
        this.playbookScript = playbookScript;
    }


    /**
     * Missing values fall back to checkOnly false and fork 1. Each script is parsed only when its
     * nested object exists.
     */
    public static AnsibleTask fromValueObject(ValueObject vo) {
        AnsibleTask task = new AnsibleTask() ;
        TaskBuilder.setTaskAttributes(task, vo) ;        
        task.hostPattern = vo.getString("hosts") ;
        task.checkOnly = vo.getBoolean("checkOnly", Boolean.FALSE) ;
        task.fork = vo.getInt("fork", 1) ;
        task.module = vo.getString("module") ;
        task.args = vo.getString("args") ;
        ValueObject inventoryVo = (ValueObject)vo.getObject("inventoryScript");
        if (inventoryVo!=null)
            task.inventoryScript = Script.fromValueObject(inventoryVo);
        ValueObject playbookVo = (ValueObject)vo.getObject("playbookScript");
        if (playbookVo!=null)
            task.playbookScript = Script.fromValueObject(playbookVo);
        return task;
    }
    
    /**
     * Writes the keys fromValueObject reads, with "tasktype" fixed to "ansible"; the boolean and
     * int go through setString.
     */
    public ValueObject toValueObject() {
        ValueObject vo = new ValueObject() ;
        vo.setString("tasktype","ansible") ;
        TaskBuilder.setValueObjectAttributes(vo, this) ;
        vo.setString("hosts",this.hostPattern) ;
        vo.setString("checkOnly",this.checkOnly) ;
        vo.setString("fork",this.fork) ;
        vo.setString("args",this.args) ;
        vo.setString("module", this.module) ;
        if (this.inventoryScript!=null)
            vo.setObject("inventoryScript", this.inventoryScript.toValueObject()) ;
        if (this.playbookScript!=null)
            vo.setObject("playbookScript", this.playbookScript.toValueObject()) ;
        return vo ;
    }
    
    public String getHostPattern() {
        return hostPattern;
    }

    public void setHostPattern(String hostPattern) {
        this.hostPattern = hostPattern;
    }

    public int getFork() {
        return fork;
    }

    public void setFork(int fork) {
        this.fork = fork;
    }

    public String getModule() {
        return module;
    }

    /**
     * A playbook script alone selects playbook mode; module, args and host pattern are then left
     * out of the command.
     */
    public boolean isPlaybook() {
        if (this.playbookScript != null )
            return true ;
        return false ;
    }
    
    public void setModule(String module) {
        this.module = module;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }
    
    
    /**
     * Builds fragments in order: program, inventory, then the playbook or host pattern with module
     * and optional quoted args, then fork and --check. For host web, inventory hosts.ini, module
     * ping, no args and fork 1 this gives "ansible"," -i ","hosts.ini ","web"," -m ","ping"," -f
     * "," 1 ". The inventory script is used in both modes, so it must be set.
     */
    public String[] getCommands() {
        List<String> cmdlist = new ArrayList<String>() ; 
        if (isPlaybook()) {
            cmdlist.add("ansible-playbook"); 
            cmdlist.add(" -i "); 
            cmdlist.add(inventoryScript.getNameAndSuffix()) ;
            cmdlist.add(" "+ playbookScript.getNameAndSuffix()+" ") ;
        } else {
            cmdlist.add("ansible"); 
            cmdlist.add(" -i ");
            cmdlist.add(inventoryScript.getNameAndSuffix()+" ");
            cmdlist.add(getHostPattern());
            cmdlist.add(" -m "); 
            cmdlist.add(module);
            if (!StringUtil.isEmpty(getArgs())) {
                cmdlist.add(" -a "); 
                cmdlist.add("'"+getArgs()+"'");
            }
        }

        // A fork of zero or less leaves out the -f option.
        if (getFork() > 0) {
            cmdlist.add(" -f "); 
            cmdlist.add(" "+getFork()+" ");
        }
        if (isCheckOnly())
            cmdlist.add("--check") ; 
        
        return cmdlist.toArray(new String[0]);
    }
    
    /**
     * On Windows this returns false and saves nothing. The inventory script is required; the
     * playbook is saved only when present.
     */
    public boolean prepareForSchedule() {
        if (OSUtil.isWindowsOS()) {
            logger.error("AnsibleTask["+this+"]不能够在Windows平台运行!");
            return Boolean.FALSE ; 
        }
        if (getPlaybookScript()!=null)
            getPlaybookScript().saveToDir(getWorkDir());
        getInventoryScript().saveToDir(getWorkDir()); 
        return Boolean.TRUE ; 
    }
    
    /**
     * Same order as getCommands, but as one string where file names, host pattern, module and args
     * each go through shellQuote so the shell sees single words. Host web, inventory hosts.ini,
     * module ping and fork 1 give "ansible -i 'hosts.ini' 'web' -m 'ping' -f 1".
     */
    public String getCommandLine() {
        StringBuffer sb = new StringBuffer() ;
        if (isPlaybook()) {
            sb.append("ansible-playbook"); 
            sb.append(" -i "+shellQuote(inventoryScript.getNameAndSuffix())); 
            sb.append("  "+ shellQuote(playbookScript.getNameAndSuffix())) ;
        } else {
            sb.append("ansible"); 
            sb.append(" -i "+shellQuote(inventoryScript.getNameAndSuffix())+" ");
            sb.append(shellQuote(getHostPattern()));
            sb.append(" -m "+shellQuote(module)); 
            if (!StringUtil.isEmpty(getArgs())) {
                sb.append(" -a "+shellQuote(getArgs()));
            }
        }
        if (getFork() > 0) {
            sb.append(" -f "+getFork());
        }
        if (isCheckOnly())
            sb.append(" --check") ; 
        return sb.toString();
    }

    /**
     * Each inner quote becomes '\'' (close, escaped quote, reopen), so it's becomes 'it'\''s'.
     * Through String.valueOf, a null turns into the quoted word null.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Returns the merged output on success; on failure that output becomes the message of a
     * RuntimeException.
     */
    @Override
    public Object doExecute1() throws Exception {
        Debug.println(getCommandLine()) ;
        StringWriter writer = new StringWriter() ;
        boolean ret = OSExecutor.fromCommands(new String[]{"sh","-c",getCommandLine()})
               .setWorkDir(new File(getWorkDir()))
               .setWriter(writer)
               .setErrWriter(writer).execute() ;
        writer.close();
        if (ret)
            return writer.getBuffer().toString(); 
        else 
            throw new RuntimeException(writer.getBuffer().toString()); 
    }

    /**
     * Unlike doExecute1 this does not throw for a failed command: success output goes to the store
     * as data, failure output as exception text.
     */
    public void doExecute() throws Exception {
        Debug.println(getCommandLine()) ;
        StringWriter writer = new StringWriter() ;
        boolean ret = OSExecutor.fromCommands(new String[]{"sh","-c",getCommandLine()})
               .setWorkDir(new File(getWorkDir()))
               .setWriter(writer)
               .setErrWriter(writer).execute() ;
        writer.close();
        if (ret)
            getStore().saveString(writer.getBuffer().toString());
        else 
            getStore().saveException(writer.getBuffer().toString());
        
        writer.close(); 
    }
    
}
