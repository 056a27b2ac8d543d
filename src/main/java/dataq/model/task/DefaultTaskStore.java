/*
 * Writes a task's output into a repository under dataDir, keyed by the task's RRD. Each saved file
 * or exception is handed on to TaskData processing, with the schema the caller gives. Text goes to
 * a new "<task>.txt" file, exception stack traces to a new "<task>.error.txt" file.
 */
package dataq.model.task;

import dataq.core.SimpleFileRepository;
import dataq.core.data.schema.Schema;
import dataq.core.textfile.TextFileWriter;
import dataq.util.ExceptionUtil;
import dataq.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Every save goes to a fresh file from the repository. Data files and exceptions are then handed
 * to TaskData processing.
 */
public class DefaultTaskStore extends TaskStore {
    private SimpleFileRepository repository;

    public DefaultTaskStore(Task task,String dataDir) {
        super(task);
        repository = new SimpleFileRepository(dataDir,task.getRRD()) ;
    }

    public void saveString(String strData,Schema schema) {
        TextFileWriter writer = TextFileWriter.fromFile(nextDataFile()) ;
        // Empty or null text still gets a fresh file and is still processed; only the write is
        // skipped.
        if (!StringUtil.isEmpty(strData))  {
            writer.beforeWrite() ;
            writer.write(strData) ; 
            writer.afterWrite() ;
        }

        // The file is taken from the writer, so processing sees the same file just written.
        TaskData.fromFile(getTask(),writer.getFile()).setSchema(schema).process() ;;

    }

    /**
     * The file is moved, across file systems too; if the move fails, the exception is thrown and
     * nothing is processed.
     */
    public void saveFile(File dataFile,Schema schema) {
        File destFile = nextDataFile() ; 
        try {
            Files.move(dataFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING) ;
        } catch (IOException e) {
            throw new RuntimeException(e) ;
        }
        
        TaskData.fromFile(getTask(),destFile).setSchema(schema).process() ;;
    }
    
    public void saveException(Exception e) {
        // The stack trace is written to its own file first, then TaskData receives the exception
        // object itself rather than that file.
        TextFileWriter writer = TextFileWriter.fromFile(nextExceptionFile()) ;
        writer.beforeWrite()  ;
        writer.write(ExceptionUtil.statckStaceToString(e)) ;  
        writer.afterWrite() ; 
        TaskData.fromException(getTask(),e).process() ;
    }
    
    private File nextExceptionFile() {
        return  getRepository().nextFile(getTask().getName()+".error.txt") ;
    }
    


    private File nextDataFile() {
        return  getRepository().nextFile(getTask().getName()+".txt") ;
    }
    

    /**
     * Text through this writer uses the task's charset, while the influx writer below always uses
     * UTF-8.
     */
    private TextFileWriter nextDataFileWriter() {
        return TextFileWriter.fromFile(getRepository().nextFile(getTask().getName()+".txt"),getTask().getCharset()) ;
    }
    
    private TextFileWriter nextInfluxFileWriter() {
        return TextFileWriter.fromFile(getRepository().nextFile(getTask().getName()+".influx.txt"),"UTF-8") ;
    }

    public SimpleFileRepository getRepository() {
        return repository;
    }

    public void setRepository(SimpleFileRepository repository) {
        this.repository = repository;
    }
    
}
