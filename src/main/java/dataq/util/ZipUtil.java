/*
 * Converts a string to and from the bytes of a single-entry zip archive, and builds zip archives
 * on disk from one or many files. zip and unzip stage their data in a temporary file and use
 * java.util.zip. The two file methods use zip4j with UTF-8 entry names and normal-level deflate,
 * and they print any exception rather than throwing it. No state is shared between calls.
 */
package dataq.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipUtil {
	
    /** 
     * 压缩内容
     * @param content
     * @return 字节数组
     * @throws Exception
     *    
     */    
    public static byte[] zip(String content)            
        throws Exception {              
        // The archive is built in a temp file so the finished bytes, including the trailer written
        // on close, can be read back in one go.
        File tmpFile = File.createTempFile("tmp", "zip");    
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmpFile));    
            
        // The content always goes into one entry named "zipxml"; unzip reads whichever entry comes
        // first, so the name does not matter there.
        ZipEntry entry = new ZipEntry("zipxml");    
        zos.putNextEntry(entry);    
        // getBytes uses the platform default charset.
        zos.write(content.getBytes());    
        // Closing finishes the entry and writes the central directory; reading the file before
        // this would yield an incomplete archive.
        zos.close();           
    
        // the whole zipped content, whatever its size
        return Files.readAllBytes(tmpFile.toPath());    
    } 
    
    /**
	 * 压缩单个文件
	 * @param zipFilename
	 * @param fileTobeZipped
	 */
	public static void zipOneFile(String zipFilename, File fileTobeZipped) {

		try {
			// From here on, any failure is printed and the method returns normally, so callers
			// cannot tell whether the file was added.
			ZipFile zipFile = new ZipFile(zipFilename);

			//为了支持中文乱码
			zipFile.setFileNameCharset("utf-8");

			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

			zipFile.addFile(fileTobeZipped, parameters);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 压缩多个文件
	 * @param zipFilename
	 * @param filesTobeZipped
	 */
	public static void zipManyFiles(String zipFilename, Collection<File> filesTobeZipped) {

		try {
			ZipFile zipFile = new ZipFile(zipFilename);

			//为了支持中文乱码
			zipFile.setFileNameCharset("utf-8");
			// The collection is copied into an ArrayList because zip4j's addFiles takes that type.
			ArrayList<File> files = new ArrayList<File>();
			for(File f : filesTobeZipped){
				files.add(f);
			}
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

			zipFile.addFiles(files, parameters);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /** 
     * 解压内容
     * @param zipbytes
     * @return unziped String
     * @throws Exception
     *    
     */    
    public static String unzip(byte[] zipbytes)            
        throws Exception {              
        // The bytes are written to disk first because java.util.zip.ZipFile opens archives by
        // path.
        File tmpFile = File.createTempFile("tmp", "zip");    
    
        FileOutputStream fo = new FileOutputStream(tmpFile);    
        fo.write(zipbytes);    
        fo.close();           
    
        java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(    
            tmpFile.getAbsolutePath());    
        Enumeration entries = zipFile.entries();    
        ZipEntry entry = null;    
        // Only the first entry is read; any further entries are ignored.
        if (entries.hasMoreElements())    
            entry = (ZipEntry) entries.nextElement();    
    
        // An archive with no entries gives null rather than an empty string.
        if (entry == null)    
            return null;    
    
        BufferedInputStream bis = new BufferedInputStream(    
            zipFile.getInputStream(entry));    
        StringBuffer sb = new StringBuffer();    
        int b;
        // Reads one byte at a time until -1, the end of the entry, casting each byte to a char.
        while((b = bis.read()) != -1)    
            sb.append(((char) b));    
    
        bis.close();    
        zipFile.close();    
    
        return sb.toString();    
    } 

}
