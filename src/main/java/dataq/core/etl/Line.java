/*
 * One unit of input: the text plus the time the source attached, with the file path and line
 * number set by the source after construction.
 */
package dataq.core.etl;

import dataq.util.DateTime;
import dataq.util.StringUtil;

/**
 * 데이터가 파일이나 데이터베이스인 경우에 라인은 한줄을 의미한다.
 * <br><br>
 * - 라인번호, 추출시간, 데이터내용을 포함한다
 */
public class Line {
	
	private String fileName;
	private int lineno;
	private DateTime dateTime;
	private String data;
	
	/**
	 * File name and line number stay null and 0 until set.
	 */
	public Line(String data, DateTime dateTime) {
		this.data = data;
		this.dateTime = dateTime;
	}
	
	
	/**
	 * Only a leading '#' counts; null data, or a '#' after spaces, is not a comment.
	 */
	public boolean isComment() {
		if( data != null && data.startsWith("#") ) {
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isEmpty() {
		return StringUtil.isEmpty(data);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getLineno() {
		return lineno;
	}

	public void setLineno(int lineno) {
		this.lineno = lineno;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(DateTime dt) {
		this.dateTime = dt;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}


}
