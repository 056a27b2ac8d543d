/*
 * Loads the results of successful tasks into InfluxDB. taskSuccess turns a string result into a
 * recordset through the task repository, or takes a recordset as it is. saveAndLoad converts each
 * record into a line-protocol point, saves the text as the task's next influx file, and posts that
 * file to the configured server. Points take the time of conversion, and tag rules come from the
 * task's tag info. The begin, progress and failure callbacks do nothing.
 */
package dataq.influx;

import dataq.core.SimpleFileRepository;
import dataq.core.TagInfo;
import dataq.core.data.DataConsumer;
import dataq.core.data.schema.Field;
import dataq.core.data.schema.Record;
import dataq.core.data.schema.Recordset;
import dataq.model.task.AbstractTaskListener;
import dataq.model.task.Task;
import dataq.util.DateTime;
import dataq.util.MD5Util;
import dataq.util.StringUtil;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InfluxTaskListener extends AbstractTaskListener {
	/**
	 * Collects the lines for every record in memory, so the whole result is saved as a single
	 * string.
	 */
	private static class TmpConsumer extends DataConsumer<Record>{
		StringBuffer dataBuf=new StringBuffer();
		Task task;
		public TmpConsumer(Task task) {
			this.task=task;
		}
		public String getData(){
			return dataBuf.toString();
		}
		@Override
		public void process(Record rec) {			
			InfluxPoint point=createInfluxPoint(task,rec);			
			this.dataBuf.append(point.toString()+"\n");
		}
		/**
		 * 把一条记录转换成InfluxPoint
		 * @param task
		 * @return 
		 */
		private InfluxPoint createInfluxPoint(Task task,Record rec) {
			TagInfo tagInfo=task.getTagInfo();
			// Each point takes the current time, so records of one result may get slightly
			// different timestamps.
			InfluxPoint point=new InfluxPoint(tagInfo.getInfluxTable(),DateTime.now());
			//增加TAG
	
			for(String k:tagInfo.getInfluxTags().keySet()) {
				point.addTag(k, task.getTagInfo().getInfluxTags().get(k));
			}
	
			// 变量的值放到TAG，非变量的值顺序放到FIELD
			int k=0;
			for(Field fld:rec.getSchema().fields()){
				if(tagInfo.isFieldTag(fld.getName())){
					point.addTag(fld.getName(), rec.getString(k++));
				}else if(tagInfo.isFieldTag("MD5_"+fld.getName())){
					// j keeps the hashed column's index, so the raw value is also stored as a
					// field after k++.
					int j=k;
					point.addTag("MD5_"+fld.getName(), MD5Util.md5(rec.getString(k++)));
					if(fld.isNumberType()){
						point.addNumberField(fld.getName(),rec.getString(j));
					}else{
						point.addStringField(fld.getName(),rec.getString(j));
					}
				}else{
					if(fld.isNumberType()){
						point.addNumberField(fld.getName(),rec.getString(k++));
					}else{
						point.addStringField(fld.getName(),rec.getString(k++));
					}
				}
			}
			return point;
		}
	}
	
	
	private final static Logger logger= LogManager.getLogger(InfluxTaskListener.class);
	public InfluxTaskListener(String dataDir){
		// Task files are kept under dataDir through a file-based repository.
		super(new SimpleFileRepository(dataDir));
	}
	@Override
	public void taskBegin(Task task){
	}
	@Override
	public void taskExecuting(Task task,Object taskProgress){

	}
	/*
	 * taskData可以是字符串结果，也可以是Recordset
	 */
	public void taskSuccess(Task task,Object taskData){
		if (task==null||taskData==null)
			return;
		if (task==null||taskData==null)
			return;
		TaskRepository taskRepo=createTaskRepository(task);
		
		if(taskData instanceof String){
			Recordset rset=taskRepo.toRecordset((String)taskData);
			// A null or empty recordset saves and loads nothing.
			if(rset==null||rset.size()==0){
				return;
			}
			// 保存文件，以便后期人工查看，然后进行装载到influx数据库
			saveAndLoad(rset,taskRepo);
		}
		// A string result never matches this test, so each result is loaded at most once.
		if(taskData instanceof Recordset){
			saveAndLoad((Recordset)taskData,taskRepo);
		}
	}
	private void saveAndLoad(Recordset rset,TaskRepository taskRepo){
		File influxFile=taskRepo.nextFile(taskRepo.getTask().getName()+".influx.txt");
		// 把数据转换成Influx格式
		TmpConsumer consumer=new TmpConsumer(taskRepo.getTask());
		for(Record rec:rset.getRecords()){
			consumer.process(rec);
		}
		// The file is saved before the server check, so it is kept even when no server is
		// configured.
		taskRepo.saveString(consumer.getData(), influxFile);
		
		// 创建Repository
		String server=getProperty("server");
		String dbname=getProperty("dbname","influxdb");
		if(StringUtil.isEmpty(server)){
			logger.warn("未配置server属性,无法装载 ");
			return;
		}
		InfluxRepository.create(server,dbname).loadDataFile(influxFile);
	}
	@Override
	public void taskFail(Task task,Exception e){
	}

}
