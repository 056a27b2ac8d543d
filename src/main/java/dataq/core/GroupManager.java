/*
 * Keeps objects keyed by getId in insertion order; the first object added for an id wins, and
 * later ones with that id are ignored. asList returns a new list, so changing it leaves the group
 * unchanged.
 */
package dataq.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupManager <T extends HasId> extends DataqBaseObject {
	private Map<String,T> taskMap = new LinkedHashMap<String, T>(3);
	
	public boolean add(T task) {
		if( taskMap.containsKey(task.getId()) )
			return false;
		taskMap.put(task.getId(), task);
		return true;
	}

	public void addAll(T... list) {
		for( T t : list ){
			add(t);
		}
	}

	public void addAll(GroupManager<T> grp) {
		for( T t : grp.asList() ){
			add(t);
		}
	}
	public void addAll(Collection<T> list) {
		for( T t : list ){
			add(t);
		}	
	}
	public List<T> asList(){
		return new ArrayList<T>(taskMap.values());
	}
	/**
	 * Looks up by id only, so a different object with the same id counts as present.
	 */
	public boolean hasObject(T t) {
		if(  taskMap.get(t.getId())==null )
			return false;
		return true;
	}

	public T getByID(String taskid) {
		return taskMap.get(taskid);
	}

	public boolean isEmpty() {
		return taskMap.isEmpty();
	}

	public int size() {
		return taskMap.size();
	}

	
}
