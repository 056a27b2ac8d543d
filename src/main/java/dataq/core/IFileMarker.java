/*
 * Declares a way to mark a file and later test whether a file is marked.
 */
package dataq.core;

import java.io.File;

public interface IFileMarker {
	void mark(File file);
	boolean isFileMarked(File file); 
}
