/*
 * Wraps one directory path, kept with a trailing slash, and offers listing, filtering, path
 * building and creation of files and subdirectories under it. Every path is built by string
 * concatenation on rootDir, so callers pass names relative to it. Listings cover only the
 * non-directory entries of this one directory, not recursively, and give an empty array when the
 * directory cannot be listed. The name-returning variants map the filtered files to absolute
 * paths.
 */
package dataq.core;

import dataq.util.DelimiterBuffer;
import dataq.util.StringUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

public class FileDir {
	String rootDir = null;
	/**
	 * Ensures a trailing slash, so "/data" + "a.txt" cannot become "/dataa.txt"; a null rootDir
	 * throws.
	 */
	public FileDir(String rootDir){
		if( rootDir.endsWith("/") )
			this.rootDir = rootDir;
		else
			this.rootDir = rootDir+"/";
	}
	/**
	 * Adds each name element of the path in order to a DelimiterBuffer built with "."; a root
	 * component is not a name element, so it is left out.
	 */
	public static String toJavaPackage(Path path){
		DelimiterBuffer db = new DelimiterBuffer(".");
		int count = path.getNameCount();
		for(int i=0;i<count;i++){
			db.add(path.getName(i).toString());
		}
		return db.toString();
	}
	/**
	 * File drops the trailing slash, so "/data/x/" gives "x".
	 */
	public String getName(){
		File file = new File(rootDir);
		return file.getName();
	}
	public boolean hasChild(String fname){
		File file  = new File(rootDir+fname);
		return file.exists();
	}
	/**
	 * Skips as many leading characters as the parent's root path has and drops every slash from
	 * the rest, so parent "/a/" and this "/a/b/c/" give "bc"; this path is expected to begin with
	 * the parent's path.
	 */
	public String getRealtivePath(FileDir parentDir){
		int l = parentDir.getRootPath().length();
		StringBuffer sb = new StringBuffer();
		for(int j=l;j<rootDir.length();j++){
			char c = rootDir.charAt(j);
			if( c!='/')
				sb.append(c);
		}
		return sb.toString();
	}
	public String getRootPath(){
		return rootDir;
	}
	public String createFilePath(String fname){
		return rootDir+fname;
	}
	public File createFile(String fname){

		return new File(rootDir+fname);
	}
	public File[] filesStartsWith(String pattern){
		ArrayList<File> retlist = new ArrayList<File>();
		File dirFile = new File(rootDir);
		File[] files = dirFile.listFiles();
		if( files==null )
			return retlist.toArray(new File[0]);
		for(File f : files){
			if( f.isDirectory())
				continue;
			String fname = f.getName();
			if( fname.startsWith(pattern) )
				retlist.add(f);
		}
		return retlist.toArray(new File[0]);
	}
	public File[] allFiles(){
		ArrayList<File> retlist = new ArrayList<File>();
		File dirFile = new File(rootDir);
		File[] files = dirFile.listFiles();
		if( files==null )
			return retlist.toArray(new File[0]);
		for(File f : files){
			if( f.isDirectory())
				continue;
			retlist.add(f);
		}
		return retlist.toArray(new File[0]);
	}
	/**
	 * Each child directory becomes a new FileDir, whose constructor adds the trailing slash.
	 */
	public FileDir[] subDirs(){
		ArrayList<FileDir> retlist = new ArrayList<FileDir>();
		File dirFile = new File(rootDir);
		File[] files = dirFile.listFiles();
		if( files==null )
			return retlist.toArray(new FileDir[0]);
		for(File f : files){
			if( !f.isDirectory())
				continue;
			retlist.add( new FileDir(rootDir+f.getName()) );
		}
		return retlist.toArray(new FileDir[0]);
	}
	public File[] filesContains(String pattern){
		ArrayList<File> retlist = new ArrayList<File>();
		File dirFile = new File(rootDir);
		File[] files = dirFile.listFiles();
		if( files==null )
			return retlist.toArray(new File[0]);
		for(File f : files){
			if( f.isDirectory())
				continue;
			String fname = f.getName();
			if( fname.contains(pattern) )
				retlist.add(f);
		}
		return retlist.toArray(new File[0]);
	}
	public File[] filesEndsWith(String pattern){
		ArrayList<File> retlist = new ArrayList<File>();
		File dirFile = new File(rootDir);
		File[] files = dirFile.listFiles();
		if( files==null )
			return retlist.toArray(new File[0]);
		for(File f : files){
			if( f.isDirectory())
				continue;
			String fname = f.getName();
			if( fname.endsWith(pattern) )
				retlist.add(f);
		}
		return retlist.toArray(new File[0]);
	}
	public String[] nameContains(String pattern){
		return toNames(filesContains(pattern));
	}
	public String[] nameStartsWith(String pattern){
		return toNames(filesStartsWith(pattern));
	}
	public String[] nameEndsWith(String pattern){
		return toNames(filesEndsWith(pattern));
	}
	private String[] toNames(File[] files){
		ArrayList<String> retlist = new ArrayList<String>();
		for(File f:files){
			retlist.add(f.getAbsolutePath());
		}
		return retlist.toArray(new String[0]);
	}
	/**
	 * Delegates to File.createTempFile inside rootDir, which requires a prefix of at least three
	 * characters; checked failures are rethrown unchecked.
	 */
	public File createTempFile(String preffix,String suffix){
		try {
			File file = new File(rootDir);
			return File.createTempFile(preffix, suffix, file);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * The cast yields a number from 1 to 999999, so names run from tmp1 to tmp999999; createSubDir
	 * reuses an existing directory of that name instead of failing.
	 */
	public FileDir createTempDir() {
		int temp = (int) (1+ Math.random()*999999);
		String subdir="tmp"+temp;
		return createSubDir(subdir);
	}
	public static String getFileName(String fullName){
		File file = new File(fullName);
		return file.getName();
	}
	/**
	 * Cuts at the first dot, so "a.tar.gz" gives "a". A name with no dot is returned whole.
	 */
	public static String getFileNameOnly(String fullName){
		File file = new File(fullName);
		String fname = file.getName();
		int pos = file.getName().indexOf('.');
		if (pos < 0)
			return fname;
		return fname.substring(0,pos);
	}
	/**
	 * Takes the text after the first dot, so "a.tar.gz" gives "tar.gz"; with no dot indexOf is -1
	 * and the whole name is returned.
	 */
	public static String getFileSuffix(String fullName){
		File file = new File(fullName);
		String fname = file.getName();
		int pos = file.getName().indexOf('.');
		return fname.substring(pos+1);
	}
	/**
	 * Returns null for an empty name as judged by StringUtil.isEmpty; mkdirs also creates missing
	 * parent directories.
	 */
	public FileDir createSubDir(String subdir){
		if( StringUtil.isEmpty(subdir) )
			return null;
		String newdir = rootDir+subdir;
		
		File file = new File(newdir);
		if(!file.exists() )
			file.mkdirs();
		return new FileDir(newdir);
	}
	@Override
	public String toString(){
		return rootDir;
	}
}
