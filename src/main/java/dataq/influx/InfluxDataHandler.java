/*
 * Turns a finished task's data file into InfluxDB line protocol and posts it to the server named
 * in this handler's properties. process returns early for failed runs, missing data files,
 * downloads, and alarm-only or deploy-only tasks. A ping-only task becomes a single point whose
 * ping_value depends on tokens found in its output. Any other task runs its configured extractor
 * over the data file, TmpConsumer writes one point per record to the run's influx file, and that
 * file is then loaded. Load errors are logged and not rethrown.
 */
package dataq.influx;

import dataq.core.TagInfo;
import dataq.core.data.DataConsumer;
import dataq.core.data.schema.Field;
import dataq.core.data.schema.Record;
import dataq.core.etl.EtlSource;
import dataq.core.etl.extractor.Extractor;
import dataq.core.textfile.TextFileWriter;
import dataq.model.task.Task;
import dataq.model.task.TaskData;
import dataq.model.task.TaskDataHandler;
import dataq.util.MD5Util;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InfluxDataHandler extends TaskDataHandler {
	
	/**
	 * Writes each extracted record as one line-protocol line to the run's influx file and closes
	 * the file in afterProcess.
	 */
	static class TmpConsumer extends DataConsumer<Record>{
		private TaskData taskData;
		private TextFileWriter writer;
		public TmpConsumer(TaskData taskData) {
			this.taskData=taskData;
			this.writer=TextFileWriter.fromFile(taskData.createInfluxFile());
		}
		public File getOutputFile(){
			return writer.getFile();
		}
		@Override
		public void process(Record rec) {
			Task task=taskData.getTask();
			TagInfo tagInfo=task.getTagInfo();
			// Every point of a run carries the task's start time, not a time per record.
			InfluxPoint point=new InfluxPoint(tagInfo.getInfluxTable(),taskData.getStartTime());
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
					// j keeps the column index after k++ has moved on, so the raw value can also
					// be stored as a field.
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
			writer.write(point.toString()+"\n");

		}
		@Override
		public void afterProcess(){
			writer.close();
		}
	}
	
	
	private final static Logger logger= LogManager.getLogger(InfluxDataHandler.class);


	public void process(TaskData taskData){
		if(taskData.isException()){
			return ;
		}
		if(!taskData.getDataFile().exists()){
			return;
		}
		if(taskData.isDownload()){
			//下载的文件，不做任何处理
			return ;
		}
		Task task=taskData.getTask();
		// 告警或者部署任务不做处理
		if(task.isAlarmOnly()||task.isDeployOnly()){
			return ;
		}
		// 网络探测的特殊处理
		if(task.isPingOnly()){
			try {
				String okToken=task.getProperty("ok_token","connected"); // ping成功返回
				String failedToken=task.getProperty("failed_token","failed"); //ping失败返回
				String strData=taskData.getStringData();
				String pingValue="0";
				// The failed token is tested after the ok token, so output containing both gets
				// the failed value. Output containing neither keeps "0".
				if(strData.contains(okToken)){
					pingValue=task.getProperty("ok_value","0");
				}
				if(strData.contains(failedToken)){
					pingValue=task.getProperty("failed_value","-1");
				}
				TagInfo tagInfo=task.getTagInfo();
				InfluxPoint point=new InfluxPoint(tagInfo.getInfluxTable(),taskData.getStartTime());
				//增加TAG
				for(String k:tagInfo.getInfluxTags().keySet()) {
					point.addTag(k, task.getTagInfo().getInfluxTags().get(k));
				}
				point.addNumberField("ping_value",pingValue);
				TextFileWriter writer=TextFileWriter.fromFile(taskData.createInfluxFile());
				writer.beforeWrite();
				writer.write(point.toString()+"\n");
				writer.afterWrite();
				loadDataFile(writer.getFile());
			} catch (Exception e) {
				logger.error("装载失败["+taskData.getDataFile().getAbsolutePath()+"]",e);
			}
			return ;
		}
		//正常流程
		try{
			Extractor extractor=taskData.createExtractor();
			if(extractor==null){
				// 如果没有配置extractor,则不需要装载数据 
				return ;
			}
			
			TmpConsumer consumer=new TmpConsumer(taskData);
			extractor.setConsumer(consumer);
			
			EtlSource src=EtlSource.fromFile(taskData.getDataFile());
			src.addExtractor(extractor);
			// execute runs the extractor over the data file, and the extractor pushes each record
			// to consumer.process.
			src.execute();
			// 采集数据，写到文件，然后装载文件; no row means no file and nothing to load
			if(consumer.getOutputFile().exists()){
				loadDataFile(consumer.getOutputFile());
			}
				
		}catch(Exception e){
			logger.error("装载失败["+taskData.getDataFile().getAbsolutePath()+"]",e);
		}
	}

	/**
	 * 传递的文件是格式化之后的文件
	 * 
	 * @param file
	 */
	private void loadDataFile(File file) {
		// server has no default; dbname falls back to "influxdb". InfluxRepository.loadDataFile
		// logs its own failures.
		String server=getProperty("server");
		String dbname=getProperty("dbname","influxdb");
		InfluxRepository.create(server, dbname).loadDataFile(file);
	}
	
	

}
