/*
 * Keeps a named, ordered list of pipelines that may hold duplicates. findAll and getPipelineList
 * return the live list, so callers' changes show up here. setPipelineList stores the caller's list
 * itself rather than a copy of it.
 */
package dataq.devops;

import dataq.util.TProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PipelineRepository extends TProperty {
    private List<Pipeline> pipelineList = new ArrayList<Pipeline>();
    private String name;

    /**
     * Pipelines without the key add null to the set, and null is filtered out before returning;
     * the result order follows the HashSet.
     */
    public List<String> getUniqueList(String key){
        Set<String> uniqueSet = new HashSet<>();
        List<String> uniqueList = new ArrayList<>();
        for(Pipeline object : pipelineList){
            uniqueSet.add(object.getProperty(key));
        }
        for(String s : uniqueSet) {
            if(s!=null)
                uniqueList.add(s);
        }
        return uniqueList;
    }

    public PipelineRepository add(Pipeline object){
        pipelineList.add(object);
        return this;
    }

    public PipelineRepository addAll(List<Pipeline> antObjectList){
        pipelineList.addAll(antObjectList);
        return this;
    }

    public List<Pipeline> findAll(){
        return pipelineList;
    }

	public List<Pipeline> getPipelineList() {
		return pipelineList;
	}

	public PipelineRepository setPipelineList(List<Pipeline> pipelineList) {
		this.pipelineList = pipelineList;
		return this;
	}

	public String getName() {
		return name;
	}

	public PipelineRepository setName(String name) {
		this.name = name;
		return this;
	}
    
    
}
