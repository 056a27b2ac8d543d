/*
 * Static helpers for file names, existence checks, directory creation and checks, and reading a
 * whole text file through TextFileReader. Several of these helpers print and swallow exceptions
 * instead of passing them on.
 */
package dataq.util;

import dataq.core.textfile.TextFileReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	public static String readAllLines(String fileName) {
		return TextFileReader.readAll(new File(fileName));
	}
	
	
	public static String getFileName(String fullName)  {
		File file = new File(fullName);
		return  file.getName();
		
	}
	
	/**
	 * Strips the last extension from the name part only: "a/b.tar.gz" gives "b.tar", and ".bashrc"
	 * (dot at position 0) gives an empty string.
	 */
	public static String getFileNameOnly(String fullName) {
		File file = new File(fullName);
		String fname = file.getName();
		int pos = file.getName().lastIndexOf('.');
		// 没有拓展名时返回完整文件名
		if (pos < 0)
			return fname;
	    return fname.substring(0,pos);
	}
	
	/**
	 * 获取文件拓展名 ,不包含.
	 * 
	 * @param fullName
	 * @return
	 */
	
	public static String getFileSuffix(String fullName) {
		File file = new File(fullName);
		String fname = file.getName();
		int pos = file.getName().lastIndexOf('.');
		 // Takes everything after the last dot: "b.tar.gz" gives "gz". With no dot, pos is -1, so
		 // the whole name is returned.
		 return fname.substring(pos+1);
	}
	
	
	private static void copyFile(FileInputStream input, FileOutputStream output)
			throws IOException {
		byte[] buf = new byte[1024];
		int bytesRead;
		// read returns -1 at end of stream, which ends the loop.
		while ((bytesRead = input.read(buf)) > 0) {
			output.write(buf, 0, bytesRead);
		}
	}
	
	public static boolean isTextFile(File file){
		String[] txtSufixes = new String[]{".txt", ".xml", ".log",".json",".bat",".sh",".py",".perl"};
		for(String strSufix:txtSufixes){
			// Matching is case-insensitive, so "RUN.SH" counts as text.
			if (file.getName().toLowerCase().endsWith(strSufix)){
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
	
	public static void createDir(String dir){
		if (StringUtil.isEmpty(dir))
			return;
		
		String newdir = dir;
		File file = new File(newdir);
		// A missing path is created together with all its parents; an existing path must be a
		// directory.
		if (!file.exists()){
			file.mkdirs();
			return;
		}
		if (!file.isDirectory()){
			throw new RuntimeException("["+dir+"] is not a directory!");
		}
	}
	
	public static void checkDir(String dir) throws Exception{
		if (StringUtil.isEmpty(dir))
			return;
		
		String newdir = dir;
		if (!dir.endsWith("/")){
			newdir = dir + "/";
		}
		File file = new File(newdir);
		// isDirectory is also false for a path that does not exist, so a missing directory raises
		// this "not a directory" error.
		if (!file.isDirectory()){
			throw new RuntimeException("["+dir+"] is not a directory!");
		}
		if (!file.exists()){
			throw new RuntimeException("directory [" + dir +"] doesnt exists!");
		}
	}
	
	/**
	 * 文件是否存在
	 * 
	 * @param fname
	 * @return
	 */
	public static boolean exists(String fname) {
		
		try {
			File file = new File(fname);
			return file.exists();
		} catch (Exception e) {
			// Any exception is printed to standard error and reported as false.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除磁盘文件
	 * 
	 * @param fname
	 */
	public static void removeFile(String fname) {

		try {
			File file = new File(fname);
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public static void createNewFile(String fname) {
		
		try {
			File file = new File(fname);
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}
}
