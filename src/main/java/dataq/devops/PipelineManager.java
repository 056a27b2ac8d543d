/*
 * Indexes categories and pipeline groups by the category's full name, in two maps that are filled
 * independently. addCategory registers categories, while addPipeline(s) creates a group on first
 * use even for a category that was never registered. Category queries filter the registered
 * categories by level or by parent full name. Pipeline lookups return an empty list for a category
 * that has no group.
 */
package dataq.devops;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PipelineManager {
	/**
	 * Adding a category with a full name already present replaces the earlier entry.
	 */
	Map<String,Category> categoryMap = new LinkedHashMap<String,Category>();
	Map<String,PipelineGroup> groupMap = new LinkedHashMap<String,PipelineGroup>();
	
	public void addCategory(Category category) {
		categoryMap.put(category.getFullName(), category);
	}
	
	public void addPipeline(Category category,Pipeline pipeline) {
		addPipelines(category,Arrays.asList(pipeline));
	}
	
	public void addPipelines(Category category,List<Pipeline> pipelines) {
		PipelineGroup group = groupMap.get(category.getFullName());
		if(group==null) {
			group = new PipelineGroup();
			groupMap.put(category.getFullName(), group);
		}
		// The group drops any pipeline whose name it already holds.
		for(Pipeline p : pipelines)
			group.addPipeline(p);
	}
	
	public List<Pipeline> getPipelines(Category category) {
		PipelineGroup group = groupMap.get(category.getFullName());
		if(group==null)
			return new ArrayList<Pipeline>(0);
		else
			return group.getPipelines();
	}
	
	public List<Category> getMinorCategories() {
		return getCategoriesByLevel(CategoryLevel.Minor);
	}
	
	public List<Category> getMiddleCategories() {
		return getCategoriesByLevel(CategoryLevel.Middle);
	}
	
	public List<Category> getMajorCategories() {
		return getCategoriesByLevel(CategoryLevel.Major);
	}
	
	public List<Category> getChildrenCategories(Category parentCategory) {
		List<Category> list = new ArrayList<Category>();
		for(Category c : categoryMap.values()) {
			if(c.getParent()==null) continue;
			// Parent matching ignores case, and categories with no parent are skipped.
			if(c.getParent().getFullName().equalsIgnoreCase(parentCategory.getFullName()))
				list.add(c);
		}
		return list;
	}
	
	public List<Category> getCategories() {
		return new ArrayList<Category>(categoryMap.values());
	}
	
	private List<Category> getCategoriesByLevel(CategoryLevel level) {
		List<Category> list = new ArrayList<Category>();
		for(Category category : categoryMap.values()) {
			if(category.getLevel()==level)
				list.add(category);
		}
		return list;
	}
}
