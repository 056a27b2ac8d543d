/*
 * Prints task output for viewing: text to standard out, files only by path, and exceptions as
 * stack traces on standard error.
 */
package dataq.model.task;

import dataq.core.data.schema.Schema;

import java.io.File;

public class ConsoleTaskStore extends TaskStore {

    public ConsoleTaskStore(Task task) {
        super(task);
    }

    public void saveString(String data,Schema schema) {
        System.out.println(data) ;
    }

    public void saveFile(File dataFile,Schema fileSchema) {
        System.out.println("dataFile="+dataFile.getAbsolutePath()) ;
    }
    
    public void saveException(Exception e) {
        e.printStackTrace(); 
    }

}
