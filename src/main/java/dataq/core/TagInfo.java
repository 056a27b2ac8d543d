/*
 * Holds an Influx table name, an ordered map from tag name to value, and a set of field names that
 * act as tags. Field names are upper-cased on insert and on lookup, so their matching ignores
 * case, whereas influx tag names are matched exactly. add() merges another TagInfo's tags and
 * field tags into this one, and the other's values replace same-named tags; the table name is not
 * merged.
 */
package dataq.core;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TagInfo{
	private String influxTable;
	private Map<String, String> influxTags=new LinkedHashMap<String, String>();
	private HashSet<String> fieldTags=new LinkedHashSet<String>(3);
	
	public String getInfluxTable() {
		return influxTable;
	}

	public void setInfluxTable(String influxTable) {
		this.influxTable = influxTable;
	}
	
	
	public boolean isFieldTag(String fieldName){
		return fieldTags.contains(fieldName.toUpperCase());
	}
	
	/**
	 * Field tags from the other instance are already upper-cased, so addAll keeps the invariant.
	 */
	public void add(TagInfo tagInfo){
		this.influxTags.putAll(tagInfo.influxTags);
		this.fieldTags.addAll(tagInfo.fieldTags);
	}
	
	/**
	 * Returns the live set; entries added through it bypass the upper-casing, so isFieldTag would
	 * not find lower-case ones.
	 */
	public Set<String> getFieldTags(){
		return fieldTags;
	}
	
	public void addFieldTag(String fieldTag){
		fieldTags.add(fieldTag.toUpperCase());
	}
	
	public String getInfluxTag(String tagName){
		return influxTags.get(tagName);
	}
	
	
	/**
	 * Returns the live map, so changes made by callers alter this instance.
	 */
	public Map<String, String> getInfluxTags(){
		return influxTags;
	}
	
	public void addInfluxTag(String tagName, String tagValue){
		influxTags.put(tagName, tagValue);
	}
	
	public void addInfluxTags(Map<String, String> tagsMap){
		influxTags.putAll(tagsMap);
	}
}
