/*
 * Keeps all task output in memory instead of files. Text is appended as-is with its schema
 * ignored, saved files are dropped, and an exception appends its stack trace and marks the store
 * as failed.
 */
package dataq.model.task;

import dataq.core.data.schema.Schema;
import dataq.util.ExceptionUtil;

import java.io.File;

public class BufferTaskStore extends TaskStore {
    /**
     * toString returns this buffer, so data and error text come back mixed in call order.
     */
    StringBuffer buffer = new StringBuffer() ;
    private boolean isError = Boolean.FALSE ; 

    public BufferTaskStore(Task task) {
        super(task) ;
    }

    public void saveString(String data,Schema schema) {
        buffer.append(data) ;
    }

    public void saveFile(File dataFile,Schema fileSchema) {
        /**ignore file**/
    }
    
    public void saveException(Exception e) {
        buffer.append(ExceptionUtil.statckStaceToString(e)) ;
        isError = Boolean.TRUE ; 
    }

    @Override
    public String toString() {
        return buffer.toString() ;
    }

    public boolean isSuccess() {
        return !isError ; 
    }
    /**
     * whether an exception has been saved
     */
    public boolean isException() {
        return isError ; 
    }
}
