/*
 * Hands out numbered files in a base directory and prunes older numbered files as new ones are
 * issued. Each name is an eight-digit zero-padded id, a dash, then the caller's name. The
 * constructor creates the directory if needed and passes the highest id found among existing file
 * names to the id generator. Every nextFile call takes the next id and first deletes files whose
 * id is at least rrd below it. Files whose names yield no number get id 0 and are never pruned.
 */
package dataq.core;

import dataq.util.FormatUtil;
import dataq.util.SimpleIDGenerator;
import dataq.util.StringUtil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SimpleFileRepository {
	private File baseDir; 
	private SimpleIDGenerator storeIDGenerator;
	private int keepDays=5;
	private int rrd=0; // round robin depth: only the newest rrd numbered files are kept
	
	public void setRRD(int rrd){
		this.rrd=rrd;
	}
	public int getRRD(){
		return rrd;
	}
	public SimpleFileRepository(String rootPath){
		this(new File(rootPath),100);
	}
	
	public SimpleFileRepository(String rootPath, int rrd){
		this(new File(rootPath),rrd);
	}
	
	/**
	 * Only the directory exists check happens here; subdirectories are skipped by both scans
	 * below.
	 */
	public SimpleFileRepository(File baseDir,int rrd){
		this.baseDir=baseDir;
		if(!baseDir.exists()){
			this.baseDir.mkdirs();
		}
		storeIDGenerator=new SimpleIDGenerator(getMaxStoreId());
		
		this.rrd=rrd;
	}
	
	private void cleanFiles(int maxId){
		int id=0;
		for(File f:baseDir.listFiles()){
			id=0;
			if(f.isDirectory()){
				continue;
			}
			
			id=extractID(f.getName());
			if(id==0){
				continue;
			}
			
			// With rrd=3 and maxId=10, ids up to 7 are deleted (7+3=10) and 8, 9 and the new 10
			// remain, so the window holds rrd files.
			if(id+this.rrd<= maxId ){
				f.delete();
			}
		}
		
	}

	public int getKeepDays() {
		return keepDays;
	}

	public void setKeepDays(int keepDays) {
		this.keepDays = keepDays;
	}
	
	public void removeExpired(){
	}
	/**
	 * The sub-repository keeps its own id sequence and prune depth, and its scans never touch the
	 * parent's files.
	 */
	public SimpleFileRepository createSubRepository(String subpath, int rrd) {
		Path dir=this.baseDir.toPath().resolve(Paths.get(subpath));
		return new SimpleFileRepository(dir.toFile(), rrd);
	}
	/**
	 * Resolves a plain name with no id prefix; such files are skipped by pruning unless the name
	 * happens to start with a number.
	 */
	public File createFile(String fileName){
		return this.baseDir.toPath().resolve(fileName).toFile();
		
	}
	public File nextFile(String fileName){
		int nextId=storeIDGenerator.nextId();
		// Pruning runs with the new id before the file exists, so the new file counts toward the
		// rrd window.
		this.cleanFiles(nextId);
		return this.baseDir.toPath().resolve(formatID(nextId)+"-"+fileName).toFile();
	}
	
	private String formatID(int id){
		return FormatUtil.format(id, "00000000");
	}
	
	private int getMaxStoreId(){
		int maxId=0;
		int id=0;
		
		for(File f:baseDir.listFiles()){
			id=0;
			if(f.isDirectory()){
				continue;
			}
			
			id=extractID(f.getName());
			if(id>maxId){
				maxId=id;
			}
		}
		
		return maxId;
	}
	
	
	private int extractID(String fname){
		try{
			String[] t=StringUtil.split(fname, "-_");
			if(t.length==0){
				return 0;
			}else{ 
				return Integer.parseInt(t[0]);
			}
		}catch(Exception e){
			return 0;
		}
	}

}
