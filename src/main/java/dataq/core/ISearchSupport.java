/*
 * Declares a keyword test; DataqBaseObject matches when any one key is found.
 */
package dataq.core;

public interface ISearchSupport {
	boolean matches(String[] keys);
}
