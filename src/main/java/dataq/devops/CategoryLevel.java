package dataq.devops;

/**
 * 分类的级别: 大类, 中类, 小类
 */
public enum CategoryLevel {
	/**
	 * The order follows depth; getLevel maps depth 0, depth 1, and depth 2 or more to these.
	 */
	Major, Middle, Minor
}
