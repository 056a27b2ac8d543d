/*
 * Supplies the string key that GroupManager uses to index and deduplicate objects.
 */
package dataq.core;

public interface HasId {
	String getId();
}
