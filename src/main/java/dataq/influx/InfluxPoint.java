/*
 * Builds one InfluxDB line-protocol line from four parts: the upper-cased measurement,
 * comma-joined tags, comma-joined fields, and a timestamp in nanoseconds. Tag and field names are
 * upper-cased, and tag values are escaped by normalizeTagValue. The first value given for a tag
 * name is kept, and empty field values are dropped. measurement and dateTime must be set before
 * toString is called.
 */
package dataq.influx;

import dataq.util.DateTime;
import dataq.util.DelimiterBuffer;
import dataq.util.StringUtil;

import java.util.HashSet;
import java.util.Map;

/*
 * 生成写入InfluxDB的Line Protocol文本
 */
public class InfluxPoint {
	
	/**
	 * Holds tag names as given, before upper-casing. addTag uses it to keep the first value for
	 * each name, and toString uses it to tell whether any tag was added.
	 */
	HashSet<String> tagset=new HashSet<>();
	private DelimiterBuffer tagbuf=new DelimiterBuffer(",");
	private DelimiterBuffer fieldbuf=new DelimiterBuffer(",");
	private String measurement;
	private DateTime dateTime;
	
	public InfluxPoint() {
		
	}
	public String getMeasurement() {
		return measurement;
	}
	public void setMeasurement(String measurement) {
		this.measurement = measurement;
	}
	public DateTime getDateTime() {
		return dateTime;
	}
	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	public InfluxPoint(String measurement,DateTime dateTime) {
		this.measurement = measurement;
		this.dateTime=dateTime;
	}
	
	/**
	 * tag value中的空格替换成_，去掉\，逗号和等号前加\转义
	 * 
	 * @param before
	 * @return
	 */
	private String normalizeTagValue(String before){
		if(before==null) {
			return before;
		}
		StringBuilder sb=new StringBuilder();
		// For example, a b\,c=d becomes a_b\,c\=d: the backslash is dropped, the space becomes an
		// underscore, and the comma and equals sign get a backslash.
		for(int i=0;i<before.length();i++) {
			char c=before.charAt(i);
			if(c=='\\'){
				continue;
			}
			if(c==' '){
				sb.append('_');
			}else{
				if(c==','||c=='='){
					sb.append('\\');
				}
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public void addTags(Map<String,String> tagMap) {
		if(tagMap==null||tagMap.isEmpty())
			return ;
		for(String k:tagMap.keySet()) {
			addTag(k, tagMap.get(k));
		}
	}

	
	public void addTag(String tagName,String tagValue) {
		// Null values and names already added are ignored, so the first value for a tag wins.
		if(tagValue==null)
			return;
		if(tagset.contains(tagName))
			return;	
		//TAG不出现重复的情况
		tagset.add(tagName);
		tagbuf.add(tagName.toUpperCase()+"="+normalizeTagValue(tagValue));
	}
	
	public void addNumberField(String fldName, String fldValue) {
		// An empty value adds no field; any other value is written as given, with no quoting.
		if(StringUtil.isEmpty(fldValue))
			return; 
		
		fieldbuf.add(fldName.toUpperCase()+"="+fldValue);
	}
	public void addStringField(String fldName, String fldValue){
		if(StringUtil.isEmpty(fldValue))
			return ;
		fieldbuf.addKV(fldName.toUpperCase(),fldValue);
	}
	public void addNumberField(String fldName, Number fldValue) {
		fieldbuf.addKV(fldName.toUpperCase(),fldValue);
	}
	
	private long getNanoSecondsUTC() {
		// Whole seconds times 10^9, so 12 s gives 12000000000 ns; any fraction of a second is not
		// kept.
		long seconds=dateTime.seconds();
		// 秒转换成纳秒
		return seconds*1000*1000*1000;
	}
	
	@Override
	public String toString(){
		StringBuffer buf=new StringBuffer();
		buf.append(measurement.toUpperCase());
		// A point without tags has no comma after its measurement.
		if(!tagset.isEmpty()){
			buf.append(",").append(tagbuf.toString());
		}
		buf.append(" ");
		buf.append(fieldbuf.toString()).append(" ");
		buf.append(getNanoSecondsUTC());
		return buf.toString();
	}
}
