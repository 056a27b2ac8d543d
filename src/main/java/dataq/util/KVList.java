/*
 * Keeps KV entries in a LinkedHashMap keyed by name, so iteration follows insertion order. By
 * default a duplicate key is refused and the add methods return false. After setOverWrite(true),
 * the new entry replaces the old one at its original position. fromString fills a list by
 * splitting text with StringUtil and parsing each piece with KV.fromString.
 */
package dataq.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KVList {
	
	private Map<String, KV> kvMap = new LinkedHashMap<String, KV>();
	private boolean overwrite = false;
	
	public KV[] kvList(){
		return kvMap.values().toArray(new KV[]{});
	}
	
	public void setOverWrite(boolean overwrite){
		this.overwrite = overwrite;
	}
	
	public boolean hasKey(String key){
		if (this.kvMap.get(key) != null)
			return Boolean.TRUE;
		return Boolean.FALSE;
	}
	
	public <T> List<T> valueList(){
		
		ArrayList<T> retlist = new ArrayList<T>();
		for(KV kv : this.kvMap.values()){
			// The cast to T is unchecked and erased, so a wrong element type only fails where the
			// caller uses the value.
			retlist.add((T)kv.getValue());
		}
		return retlist;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getValue(String key){
		KV kv = this.getKV(key);
		return kv==null?null:(T)kv.getValue();
	}
	
	
	public boolean addKV(KV theKV){
		// Null input is refused, which also skips the null that KV.fromString returns for a piece
		// without a usable '='.
		if (theKV == null)
			return Boolean.FALSE;
		
		KV kv = this.kvMap.get(theKV.getKey());
		if (kv!=null && !this.overwrite ){
			//已经存在
			return Boolean.FALSE;
		}
		kvMap.put(theKV.getKey(), theKV);
		return Boolean.TRUE;
	}
	
	public boolean addObject(String key,Object value){
		KV kv = this.kvMap.get(key);
		if (kv!=null  &&   !this.overwrite){
			//已经存在
			return false;
		}
		kv = new KV(key, value);
		kvMap.put(key, kv);
		return true;
	}
	
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		for(KV kv: kvMap.values()){
			// Each entry is prefixed by a newline, so non-empty output starts with a line break.
			sb.append("\n"+kv.toString());
		}
		return sb.toString();
	}
	
	public static KVList fromString(String kvlistString){
		return fromString(kvlistString,",&#");
	}
	
	public static KVList fromString(String kvlistString, String fldDelimiter){
		KVList kvlist = new KVList();
		String[]pairs = StringUtil.split(kvlistString, fldDelimiter);
		for(String kvPair: pairs){
			kvlist.addKV(KV.fromString(kvPair));
		}
		return kvlist;
	}
	
	public Object getObject(String key){
		KV kv = this.kvMap.get(key);
		if (kv!=null){
			return kv.getValue();
		}
		return null;
	}
	
	public void removeObject(String key){
		KV kv = this.kvMap.get(key);
		if (kv!=null){
			this.kvMap.remove(key);
		}
		
	}
	public KV getKV(String key){
		return this.kvMap.get(key);
	}
	
	public boolean isEmpty(){
		return this.kvMap.isEmpty();
	}
	
	public int size(){
		return this.kvMap.size();
	}

}
