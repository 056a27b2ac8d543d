/*
 * Keeps an in-memory list of text lines with a timestamp and inherited properties, and offers
 * filters that build new ULog instances. Lines are added one at a time or read from a file, whose
 * last-modified time becomes the timestamp. split, between, include, exclude and both subset
 * methods pass this log's properties to their results through setProperties(getProperties());
 * merge and fromFile do not.
 */
package dataq.core;

import dataq.core.etl.extractor.ExtractorUtil;
import dataq.core.textfile.TextFileWriter;
import dataq.util.DateTime;
import dataq.util.TProperty;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ULog extends TProperty{
	ArrayList<String> data=new ArrayList<String>();
	DateTime _datetime;
	
	public boolean isEmpty(){
		if(data.size()==0){
			return true;
		}else{
			return false;
		}
	}
	
	public int size(){
		return data.size();
	}

	public void setDateTime(DateTime datetime) {
		_datetime=datetime;
	}
	public DateTime getDateTime(){
		return _datetime;
	}
	
	public void add(String s){
		data.add(s);
	}
	
	/**
	 * Returns the result from the first line for which ExtractorUtil finds the pattern, or null if
	 * no line does.
	 */
	public String wordsAfter(String pattern){
		for(String s:data){
			String w=ExtractorUtil.wordsAfter(s, pattern);
			if(w!=null){
				return w;
			}
		}
		return null;
	}
	
	public String stringAfter(String pattern){
		for(String s:data){
			String str=ExtractorUtil.stringAfter(s, pattern);
			if(str!=null){
				return str;
			}
		}
		return null;
	}
	
	/**
	 * toArray gives a fresh array, so changing it does not change this log.
	 */
	public String[] getData(){
		return data.toArray(new String[0]);
	}
	
	@Override
	public String toString(){
		StringBuffer sb=new StringBuffer();
		for(String s:data){
			sb.append(s).append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Joins all lines with a trailing space each, so ["a","b"] gives the single line "a b ". The
	 * result has no properties or timestamp.
	 */
	public ULog merge(){
		ULog ulog=new ULog();
		
		StringBuffer buf=new StringBuffer();
		for(String s:this.data){
			buf.append(s).append(" ");
		}
		ulog.add(buf.toString());

		return ulog;
	}
	
	/**
	 * Each chunk starts at a line containing pattern and runs up to the next. For [a, h1, b, h2]
	 * with "h", indexlist is [0,1,3], giving [a], [h1,b] and the tail [h2]. An empty log yields an
	 * empty array.
	 */
	public ULog[] split(String pattern){
		List<Integer> indexlist=new ArrayList<>();
		indexlist.add(0);
		for(int i=0;i<data.size();i++){
			if(data.get(i).contains(pattern)){
				indexlist.add(i);
			}
		}
		
		List<ULog> ulist=new ArrayList<>();
		ULog ulog;
		for(int i=0;i<indexlist.size()-1;i++){
			ulog=new ULog();
			ulog.setProperties(getProperties());
			
			for(int j=indexlist.get(i);j<indexlist.get(i+1);j++){
				ulog.add(data.get(j));
			}
			
			ulist.add(ulog);
		}
		
		ulog=new ULog();
		ulog.setProperties(getProperties());
		
		for(int i=indexlist.get(indexlist.size()-1);i<data.size();i++){
			ulog.add( data.get(i));
		}
		
		if(!ulog.isEmpty()){
			ulist.add(ulog);
		}
		
		return ulist.toArray(new ULog[0]);
	}
	
	/**
	 * Returns only the lines strictly between the first line containing s1 and the first line
	 * after it containing s2. [a, START, x, y, END] gives [x, y].
	 */
	public ULog between(String s1, String s2){
		int begin=-1;
		int end=-1;
		ULog ulog=new ULog();
		ulog.setProperties(getProperties());
		
		if(isEmpty()) {
			return ulog;
		}
		
		for(int i=0;i<data.size();i++){
			if(data.get(i).contains(s1)){
				begin=i;
				break;
			}
		}
		
		if(begin==-1) {
			return ulog;
		}
		
		// The search starts at begin, so a line holding both s1 and s2 ends the range at once and
		// nothing is returned.
		for(int i=begin;i<data.size();i++){
			if(data.get(i).contains(s2)){
				end=i;
				break;
			}
		}
		
		
		
		// If s2 is never found, end stays -1, the loop does not run, and the result is empty.
		for(int i=begin+1;i<end;i++){
			ulog.add(data.get(i));
		}
		
		return ulog;
	}
	
	public ULog exclude(String s1){
		ULog ulog=new ULog();
		ulog.setProperties(getProperties());
		
		if(isEmpty()) {
			return ulog;
		}
		
		for(int i=0;i<data.size();i++){
			if(!data.get(i).contains(s1)){
				ulog.add(data.get(i));
			}
		}
		return ulog;
	}
	
	public ULog include(String s1){
		ULog ulog=new ULog();
		ulog.setProperties(getProperties());
		
		if(isEmpty()) {
			return ulog;
		}
		
		for(int i=0;i<data.size();i++){
			if(data.get(i).contains(s1)){
				ulog.add(data.get(i));
			}
		}
		return ulog;
	}
	
	
	// maps a 1-based position (negative counts from the end) to an array index clamped to [0, sz-1]
	public static int toArrayIndex(int n ,int sz) {
		// With sz=5: 0 and 1 give 0, 2 gives 1, -1 gives 4, 9 is clamped to 4, and -9 is clamped
		// to 0.
		if(n==0) {
			return 0;
		}else if(n>0) {
			n=n-1;
		}else {
			n=sz+n;
		}
		
		if(n>(sz-1)) {
			n=sz-1;
		}
		
		if(n<0) {
			n=0;
		}
		return n;
	}
	
	public ULog subset(int n) {
		ULog ulog=new ULog();
		ulog.setProperties(getProperties());
		
		if(isEmpty()) {
			return ulog;
		}
		
		n=toArrayIndex(n, data.size());
		ulog.add(data.get(n));
		return ulog;
	}
	
	
	/**
	 * Both ends are inclusive and clamped. With 5 lines, subset(2,-1) copies indexes 1 to 4; if
	 * begin ends up after end, nothing is copied.
	 */
	public ULog subset(int n1, int n2) {
		ULog ulog=new ULog();
		ulog.setProperties(getProperties());
		
		if(isEmpty()) {
			return ulog;
		}
		
		int begin=toArrayIndex(n1, data.size());
		int end=toArrayIndex(n2, data.size());
	
		for(int i=begin; i<=end;i++) {
			ulog.add(data.get(i));
		}
		return ulog;
	}
	/**
	 * Every line is written with "\n" appended, so saving then loading keeps the line count.
	 */
	public void saveToFile(String fname){
		TextFileWriter rws=TextFileWriter.fromFile(new File(fname));
		for(String s: this.getData()){
			rws.write(s+"\n");
		}
		rws.close();
	}
	public static ULog fromFile(String fname){
		ULog ulog=new ULog();
		File file=new File(fname);
		// File.lastModified returns 0 for a missing file, so the timestamp is set even when
		// reading fails.
		ulog.setDateTime(DateTime.fromMiliSeconds(file.lastModified()));
		
		
		
		try {
			for(String s:Files.readAllLines(file.toPath())){
				ulog.add(s);
			}
			return ulog;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return ulog;
	}
}
