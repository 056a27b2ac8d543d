/*
 * Declares a test of whether a target of type T matches one keyword.
 */
package dataq.core;

public interface IKeywordMatcher<T> {
	boolean matchKeyWord(T target,String keyword);
}
