/*
 * Gives task listeners a file repository for task output and helpers to store that output or parse
 * it into records. Unless one is passed in, the repository is a "default" folder under the Dataq
 * data dir. createTaskRepository opens a per-task sub-repository, keyed by the task's name and
 * RRD, and wraps it in TaskRepository. TaskRepository allocates files there, writes text, moves
 * downloaded files in, and turns raw task text into a Recordset through an extractor chosen by
 * task type. The begin, executing and fail hooks do nothing here.
 */
package dataq.model.task;

import dataq.Dataq;
import dataq.core.SimpleFileRepository;
import dataq.core.data.DataConsumer;
import dataq.core.data.schema.Record;
import dataq.core.data.schema.Recordset;
import dataq.core.etl.EtlSource;
import dataq.core.etl.extractor.CSVExtractor;
import dataq.core.etl.extractor.Extractor;
import dataq.core.textfile.TextFileWriter;
import dataq.model.task.wmi.WMITask;
import dataq.util.FileUtil;
import dataq.util.StringUtil;
import dataq.util.TProperty;

import java.io.File;
import java.io.StringReader;

/**
 * Message Listener for task
 * 1. 任务队列
 * 2. 任务执行过程中的状态信息
 * 3. 任务执行完成,成功或者失败
 */
public abstract class AbstractTaskListener  extends TProperty implements ITaskListener {
    /**
     * Root repository; each task gets its own sub-repository beneath it, so replacing it through
     * setRepository affects only TaskRepository objects created afterwards.
     */
    private SimpleFileRepository profileRepo ; 
    
    /**
     * Collects every record an extractor emits. The Recordset is built from the first record's
     * schema, so if no record arrives getRecordset returns null.
     */
    private static class TmpConsumer extends DataConsumer<Record> {
        private Recordset recordset ; 
        
        public TmpConsumer() {
        }
        
        @Override
        public void process(Record rec) {
            if (recordset==null) {
                recordset = new Recordset(rec.getSchema()) ; 
            }
            recordset.addRecord(rec);
        }
        
        public Recordset getRecordset() {
            return recordset ; 
        }
    }
    
    public AbstractTaskListener(SimpleFileRepository profileRepo) {
        this.profileRepo = profileRepo ;
    }
    
    public SimpleFileRepository getRepository() {
        return this.profileRepo ; 
    }
    
    public void setRepository(SimpleFileRepository repository) {
        this.profileRepo = repository ;
    }
    
    public void taskBegin(Task task) {
    }
    public void taskExecuting(Task task, Object data) {
    }
    
    public AbstractTaskListener() {
        profileRepo = new SimpleFileRepository(Dataq.getDataDir()+"/default") ; 
    }
  
    public void taskFail(Task task, Exception ex) {
        
    }
    
    public TaskRepository createTaskRepository(Task task) {
        return new TaskRepository(task, profileRepo.createSubRepository(task.getName(), task.getRRD())) ; 
    }
    
    public static class TaskRepository {
        private SimpleFileRepository taskRepo ;
        private Task task ;
        public TaskRepository(Task task, SimpleFileRepository taskRepo) {
            this.task=task ;
            this.taskRepo = taskRepo ;
        }
        
        public File nextFile(String fileName) {
            return taskRepo.nextFile(fileName) ; 
        }
        
        /**
         * Parses the whole text in memory through a one-shot ETL pipeline. Returns null when no
         * extractor fits the task or when the text yields no records.
         */
        public Recordset toRecordset(String taskData) {
            Extractor ex = createExtractor() ;
            if (ex == null ) return null ; 
            TmpConsumer consumer = new TmpConsumer() ; 
            ex.setConsumer(consumer) ; 
            EtlSource.fromReader(new StringReader(taskData))
                    .addExtractor(ex).execute();
            return consumer.getRecordset() ; 
        }
        
        private Extractor createExtractor() {
            // WMI output is read as CSV: without a schema a plain CSVExtractor is used, otherwise
            // the task's schema is switched to CSV mode first. Any other task needs a schema, or
            // nothing is parsed.
            if (task instanceof WMITask) {
                if (task.getSchema()== null) {
                    return new CSVExtractor() ; 
                } else {
                    // This changes the task's own schema object, so the CSV flag stays set for
                    // later users of that schema.
                    task.getSchema().setCSV(true) ; 
                    return Extractor.fromSchema(task.getSchema()) ; 
                }
            } else {
                if (task.getSchema()==null) return null ; 
                return Extractor.fromSchema(task.getSchema()) ; 
            }
        }
        
        public Task getTask() {
            return task ; 
        }
        
        /**
         * The writer uses the task's charset; null or empty text skips the write calls.
         */
        public void saveString(String taskData, File dataFile) {
            TextFileWriter writer = TextFileWriter.fromFile(dataFile, task.getCharset()) ;
            if (!StringUtil.isEmpty(taskData))  {
                writer.beforeWrite() ;
                writer.write(taskData) ; 
                writer.afterWrite() ;
            }
        }
        
        public void saveString(String taskData) {
            // The repository picks the file, starting from the task name plus ".txt", e.g.
            // "cpu.txt" for a task named cpu.
            saveString(taskData,nextFile(task.getName()+".txt")) ;
        }
        
        /**
         * The file is moved, not copied, into the task repository under its own name.
         */
        public void saveDowloadedFile(File downloadedFile) {
            File dataFile = downloadedFile ; 
            String fileName = FileUtil.getFileName(dataFile.getAbsolutePath()) ;
            File destFile = taskRepo.nextFile(fileName) ;
            dataFile.renameTo(destFile) ; 
        }
    }
}
