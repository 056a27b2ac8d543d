/*
 * Declares a source of int identifiers through a single nextId method.
 */
package dataq.util;

public interface IDGenerator {
	public int nextId();
}
