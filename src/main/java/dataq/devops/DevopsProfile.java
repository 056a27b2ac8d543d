/*
 * Pairs a category with its pipelines. The constructor copies the given list. getPipelines returns
 * that internal copy, so changes made through it change the profile.
 */
package dataq.devops;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个分类下的全部流水线, 由DevopsServer一次提交执行
 */
public class DevopsProfile {
	private Category category;
	private List<Pipeline> pipelines = new ArrayList<Pipeline>();

	public DevopsProfile(Category category, List<Pipeline> pipelines) {
		this.category = category;
		this.pipelines.addAll(pipelines);
	}

	public String getName() {
		return category.getFullName();
	}

	public Category getCategory() {
		return category;
	}

	public List<Pipeline> getPipelines() {
		return pipelines;
	}
}
