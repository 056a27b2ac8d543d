/*
 * Formats each extracted record as one InfluxDB line-protocol line and writes it to the writer
 * passed in. Fixed tags are added first. Record columns named in the tag set become tags. Columns
 * listed with an MD5_ prefix become a hashed tag plus a field. All other columns become number or
 * string fields, chosen by type. Every line uses the time at which this consumer was created.
 */
package dataq.influx;

import dataq.core.data.DataConsumer;
import dataq.core.data.schema.Field;
import dataq.core.data.schema.Record;
import dataq.core.textfile.TextFileWriter;
import dataq.util.DateTime;
import dataq.util.MD5Util;
import dataq.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 *  把抽取得到的结果格式化成Influx的格式
 *
 */
public class InfluxFormatConsumer extends DataConsumer<Record>{
	private String influxTable;
	/**
	 * Holds tag names upper-cased, so isInfluxTag ignores case. For example, "host,MD5_url" stores
	 * HOST and MD5_URL.
	 */
	private HashSet<String> tagset=new HashSet<>(3);
	private DateTime dateTime;
	
	public String getInfluxTable() {
		return influxTable;
	}
	
	public boolean isInfluxTag(String tagName){
		return tagset.contains(tagName.toUpperCase());
	}
	public void setInfluxTags(String influxTags){
		if(influxTags==null)
			return;
		for(String tag:StringUtil.split(influxTags,",")){
			tagset.add(tag.toUpperCase());
		}
	}
	private DateTime getDateTime(){
		return this.dateTime;
	}
	
	/**
	 * 固定附加到每条记录上的TAG
	 */
	private Map<String,String> influxTags=new HashMap<>();
	public void addInfluxTags(Map<String,String> tagMap){
		this.influxTags.putAll(tagMap);
	}
	public void addInfluxTag(String tagName,String tagValue){
		this.influxTags.put(tagName, tagValue);
	}
	public Map<String,String> getInfluxTags() {
		return influxTags;
	}
	public InfluxFormatConsumer setInfluxTable(String influxTable){
		this.influxTable=influxTable;
		return this;
	}
	public InfluxFormatConsumer(TextFileWriter writer) {
		// Taken once here, so every line written by this consumer shares one timestamp.
		this.dateTime=DateTime.now();
		this.writer=writer;
	}
	private TextFileWriter writer;
	@Override
	public void process(Record rec) {
		InfluxPoint point=new InfluxPoint(getInfluxTable(),getDateTime());
		//增加TAG
		for(String k:getInfluxTags().keySet()) {
			point.addTag(k, getInfluxTags().get(k));
		}
		// 所有的非TAG都认为是FIELD
		int k=0;
		for(Field fld:rec.getSchema().fields()){
			if(isInfluxTag(fld.getName())){
				point.addTag(fld.getName(), rec.getString(k++));
			}else if(isInfluxTag("MD5_"+fld.getName())){
				// j keeps the hashed column's index, so the same raw value is also written as a
				// field after k has moved on.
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
		// 中文码转换 
		String s=StringUtil.gbkToUTF8(point.toString()).trim();
		writer.write(s+"\n");
	}

}
