/*
 * Carries the outcome of one task run, either a data file or an exception, together with a start
 * time, elapsed seconds, a download flag and an optional schema. process() hands the object to the
 * owning task's data handler. Instances come only from the static factories, because the
 * constructor is private. Readers branch on isSuccess or getException, read the payload through
 * getStringData or getDataFile, and call createExtractor to get an extractor for that payload.
 */
package dataq.model.task;

import dataq.core.data.BufferConsumer;
import dataq.core.data.schema.Schema;
import dataq.core.etl.extractor.CSVExtractor;
import dataq.core.etl.extractor.Extractor;
import dataq.core.textfile.TextFileReader;
import dataq.model.task.wmi.WMITask;
import dataq.util.DateTime;
import dataq.util.FileUtil;
import dataq.util.TProperty;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskData extends TProperty {
	static Logger logger=LogManager.getLogger(TaskData.class);
	private DateTime tm0;
	private  int elapsed;
	private Task task;
	private File dataFile;
	private Exception exception;
	private boolean isDownload=Boolean.FALSE;
	/**
	 * For tasks that are not WMI tasks, a schema set here overrides the task's own schema in
	 * createExtractor.
	 */
	private Schema schema;
	public TaskData setSchema(Schema schema){
		this.schema= schema;
		return this;
	}
	public boolean isDownload() {
		return isDownload;
	}
	public TaskData setDownload(boolean isDownload) {
		this.isDownload = isDownload;
		return this;
	}
	public static TaskData  fromException(Task task,Exception e){
		TaskData taskData=new TaskData(task);
		taskData.exception=e;
		return taskData;
	}

	public static TaskData fromException(Task task,String errMsg) {
		TaskData taskData=new TaskData(task);
		taskData.exception=new RuntimeException(errMsg);
		return taskData;
	}
	
	public static  TaskData fromFile(Task task,File dataFile){
		TaskData taskData=new TaskData(task);
		taskData.dataFile=dataFile;
		// The start time is taken from the file's last-modified time; setsStartTime can replace
		// it.
		taskData.tm0=DateTime.fromMiliSeconds(dataFile.lastModified());
		return taskData;
	}

	public Extractor createExtractor() {
		//WMI任务的数据按CSV格式抽取
		if(task instanceof WMITask){
			if(task.getSchema()==null){
				return new CSVExtractor();
			}else{
				// This marks the task's own schema as CSV, so the change stays on the task after
				// this call.
				task.getSchema().setCSV(Boolean.TRUE);
				return Extractor.fromSchema(task.getSchema());
			}
		}
		// For other tasks, a schema set on this object wins over the task's schema.
		return Extractor.fromSchema(schema!=null?schema:task.getSchema());
	}
	public  int getElapsed() {
		return elapsed;
	}
	public void process() {
		// Goes to the task's group handler, which passes it to each handler added with
		// addDataHandler.
		task.getDataHandler().process(this);
	}
	public TaskData setElapsed(int elapsed) {
		this.elapsed = elapsed;
		return this;
	}
	
	/**
	 * Gives null both when there is no file (none set, or an empty result never written) and when
	 * the data is a download, so a null does not tell those cases apart.
	 */
	public String getStringData(){
		if(dataFile==null||!dataFile.exists()){
			return null;
		}
		if(isDownload){
			return null;
		}
		// Reads the whole file into memory as one string.
		BufferConsumer buf=new BufferConsumer();
		buf.setAppendNewline(Boolean.TRUE);
		TextFileReader.fromFile(dataFile).consumedWith(buf);
		return buf.toString();
	}

	public DateTime getStartTime() {
		return tm0;
	}
	public TaskData setsStartTime(DateTime tm0) {
		this.tm0 = tm0;
		return this;
	}
	/**
	 * Exact inverse of isException: success only means that no exception was stored.
	 */
	public boolean isSuccess(){
		if(exception==null){
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	public Exception getException() {
		return exception;
	}
	public boolean isException(){
		if(exception!=null){
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	public File getDataFile() {
		return dataFile;
	}
	/**
	 * 输出主要用于console模式。
	 */
	public void print(){
		if(this.isException()){
			System.out.println(new StringBuilder().append("执行任务[").append(task.getName()).append("]失败!").toString());
			exception.printStackTrace();
		}else{
			if(dataFile!=null){
				System.out.println(dataFile.getAbsolutePath());
			}
		}
	}
	/**
	 * Needs a data file that has a parent directory. If getFileNameOnly gives "a" and
	 * getFileSuffix gives "csv" for /d/a.csv, the result is /d/a.influx.csv; only a path is built
	 * and no file is created.
	 */
	public File createInfluxFile(){
		String fullPath=getDataFile().getAbsolutePath();
		String suffix=FileUtil.getFileSuffix(fullPath);
		String influxFileName=new StringBuilder().append(FileUtil.getFileNameOnly(fullPath)).append(".influx.").append(suffix).toString();
		String newPath=new StringBuilder().append(getDataFile().getParentFile().toString()).append("/").append(influxFileName).toString();
		return new File(newPath);
	}
	
	private TaskData(Task task){
		this.task=task;
	}
	public Task getTask() {
		return task;
	}
}
