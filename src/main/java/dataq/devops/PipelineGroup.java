/*
 * Holds pipelines keyed by name in insertion order, filled from the "pipeline" children of an XML
 * root or merged in from another group. addPipeline is the one insertion path used by XML loading,
 * add and groupBy, so each path keeps the first pipeline seen for a name and drops later ones with
 * the same name. getPipelines returns a new list, so changing that list leaves the map as it was.
 */
package dataq.devops;

import dataq.core.DataqBaseObject;
import dataq.core.xml.XmlObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PipelineGroup extends DataqBaseObject{
	/**
	 * LinkedHashMap keeps pipelines in the order they were first added, and getPipelines and
	 * groupBy both follow that order.
	 */
	private Map<String,Pipeline> pipelineMap = new LinkedHashMap<String,Pipeline>();
	
	public static PipelineGroup fromXmlFile(String xmlFile) {
		XmlObject xmlRoot = XmlObject.fromFile(xmlFile);
		return fromXmlObject(xmlRoot);
	}
	
	/**
	 * Pipelines whose names this group already holds are skipped without notice.
	 */
	public void add(PipelineGroup grp) {
		for(Pipeline pl : grp.getPipelines()) {
			this.addPipeline(pl);
		}
	}
	
	public boolean isEmpty() {
		if(pipelineMap.size()==0)
			return true;
		else
			return false;
	}
	
	public List<Pipeline> getPipelinesByProperty(String propName,String propValue) {
		return null;
	}
	
	/**
	 * Gathers the distinct non-null values through a HashSet, so the order of the result is
	 * unspecified; for example, values a, b, a give two entries.
	 */
	public List<String> getPropertyValues(String propName) {
		Set<String> propSet = new HashSet<String>();
		for(Pipeline pl : getPipelines()) {
			if(pl.getProperty(propName)!=null)
				propSet.add(pl.getProperty(propName));
		}
		return new ArrayList<String>(propSet);
	}
	
	/**
	 * Builds one group per distinct value, in the order each value is first seen; pipelines
	 * without the property go into no group.
	 */
	public List<PipelineGroup> groupBy(String propName) {
		Map<String,PipelineGroup> groupMap = new LinkedHashMap<String,PipelineGroup>();
		for(Pipeline pl : getPipelines()) {
			String propValue = pl.getProperty(propName);
			if(propValue==null) continue;
			PipelineGroup grp = groupMap.get(propValue);
			if(grp==null) {
				grp = new PipelineGroup();
				groupMap.put(propValue, grp);
			}
			grp.addPipeline(pl);
		}
		return new ArrayList<PipelineGroup>(groupMap.values());
	}
	
	public static PipelineGroup fromXmlObject(XmlObject xmlRoot) {
		PipelineGroup mgr = new PipelineGroup();
		for(XmlObject xmlTask : xmlRoot.children("pipeline")) {
			mgr.addPipeline(Pipeline.fromXmlObject(xmlTask));
		}
		return mgr;
	}
	
	/**
	 * Returns false for null or for a name already stored, and the existing entry stays unchanged.
	 */
	public boolean addPipeline(Pipeline task) {
		if(task==null) return false;
		if(pipelineMap.containsKey(task.getName()))
			return Boolean.FALSE;
		pipelineMap.put(task.getName(), task);
		return Boolean.TRUE;
	}
	
	public Pipeline getPipelineByName(String pName) {
		return pipelineMap.get(pName);
	}
	
	public List<Pipeline> getPipelines() {
		return new ArrayList<Pipeline>(pipelineMap.values());
	}
}
