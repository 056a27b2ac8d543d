/*
 * Saves each successful task's result into a per-task repository under the given data dir,
 * choosing how to store it by the result's type.
 */
package dataq.model.task;

import dataq.core.SimpleFileRepository;
import dataq.core.data.schema.Recordset;
import dataq.model.task.sql.SqlTask;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Message Listener for task
 */
public class DefaultTaskListener extends AbstractTaskListener {
    private static Logger logger = LogManager.getLogger(DefaultTaskListener.class) ;
     
    public DefaultTaskListener(String dataDir) {
        super(new SimpleFileRepository(dataDir)) ; 
    }
    
    public void taskSuccess(Task task,Object taskData) {
        // A null task or result is ignored. Strings are saved as text, files are moved in, and a
        // Recordset is saved as text unless empty, with SqlTask's own formatting for SQL tasks.
        if ((task==null) || (taskData==null) ) return ;  

        TaskRepository taskRepo = createTaskRepository(task) ; 
        
        if (taskData instanceof String) {
            taskRepo.saveString((String) taskData) ; 
        }
        if (taskData instanceof File) {
            taskRepo.saveDowloadedFile((File) taskData) ;
        }
        if (taskData instanceof Recordset) {
            Recordset rset = (Recordset) taskData ;
            if (rset.size()==0) return ; 
            if (task instanceof SqlTask) {
                SqlTask sqlTask = (SqlTask)task ;
                taskRepo.saveString(sqlTask.toString(rset)) ;
            } else {
                taskRepo.saveString(rset.toString()) ;
            }
        }
    }
}
