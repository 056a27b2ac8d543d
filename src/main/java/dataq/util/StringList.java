/*
 * Holds ordered string parts, built from varargs, a file path's name elements or a split string,
 * and joins them with ".".
 */
package dataq.util;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class StringList {
	
	List<String> names = new ArrayList<String>();
	public StringList(String ...names) {
		for ( String name: names) {
			this.names.add(name);
		}
	}
	
	public boolean isEmpty() {
		return this.names.isEmpty();
	}
	
	public String join() {
		DelimiterBuffer db = new DelimiterBuffer(".");
		for ( String name: names) {
			db.add(name);
		}
		return db.toString();
	}
	
	public void add(String s) {
		this.names.add(s);
	}
	
	/**
	 * An empty list gives an empty copy, because the loop bound becomes -1.
	 */
	public StringList copyWithoutLast() {
		StringList copy = new StringList();
		for ( int i=0,n=names.size()-1; i<n; i++) {
			copy.add(names.get(i));
		}
		return copy;
	}
	
	/**
	 * Only name elements are taken, so the root of an absolute path is left out.
	 */
	public static StringList fromFile(File file) {
		StringList fp = new StringList();
		Path path = file.toPath();
		int count = path.getNameCount();
		for ( int i=0; i<count; i++) {
			fp.add(path.getName(i).toString());
		}
		return fp;
	}

	public static StringList fromString(String str,String pathSeparator) {
		StringList fp = new StringList();
		for ( String s: StringUtil.split(str, pathSeparator)) {
			fp.add(s);
		}
		return fp;
	}
	
	/**
	 * Needs at least one element; on an empty list get(-1) throws.
	 */
	public String getLastElement() {
		int size = names.size();
		return names.get(size-1);
	}	
}
