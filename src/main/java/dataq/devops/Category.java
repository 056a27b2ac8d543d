/*
 * A category is a chain of names linked to their parents. The full name is built recursively,
 * joining ancestor names with the separator. fromString rebuilds the chain left to right and
 * returns the last segment as the leaf.
 */
package dataq.devops;

/**
 * 流水线分类, 全称由各级名称以"/"连接, 如 "大类/中类/小类"
 */
public class Category {
	public static final String SEPARATOR = "/";
	private String name;
	private Category parent;

	public Category(String name) {
		this(name, null);
	}

	public Category(String name, Category parent) {
		this.name = name;
		this.parent = parent;
	}

	/**
	 * 由全称还原分类链, null 或空串返回 null
	 */
	public static Category fromString(String fullName) {
		if (fullName == null || fullName.isEmpty()) {
			return null;
		}
		Category category = null;
		// "a/b/c" yields c, whose parent is b, whose parent is a. split drops trailing empty
		// segments, so "a/" gives just a, while "/a" keeps a leading category with an empty name.
		for (String name : fullName.split(SEPARATOR)) {
			category = new Category(name, category);
		}
		return category;
	}

	public String getName() {
		return name;
	}

	public Category getParent() {
		return parent;
	}

	public String getFullName() {
		if (parent == null) {
			return name;
		}
		return new StringBuilder().append(parent.getFullName()).append(SEPARATOR).append(name).toString();
	}

	/**
	 * 级别由深度决定: 无上级为大类, 一级上级为中类, 更深为小类
	 */
	public CategoryLevel getLevel() {
		if (parent == null) {
			return CategoryLevel.Major;
		}
		// For c from "a/b/c", the parent b has parent a, so c is Minor; every deeper chain is also
		// Minor.
		if (parent.getParent() == null) {
			return CategoryLevel.Middle;
		}
		return CategoryLevel.Minor;
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
