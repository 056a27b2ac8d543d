package dataq.core.etl.extractor;

import dataq.util.StringUtil;

import java.text.NumberFormat;

/**
 * 데이터를 변환하기 위한 Bsh 스크립트 작업을 보조하기 위한 기능 클래스
 * 
 *
 */
public class ExtractorUtil {
	/**
	 * Characters that end a token in the methods below.
	 */
	private static char[] delimiter = {' ','|','\n','\t',';',','};
	
	/**
	 * sdata 문자열에서 pattern 문자열이 나타난 직후의 첫번째 수치값을 반환
	 * @param sdata
	 * @param pattern
	 * @return
	 * @throws Exception
	 */
	public static Number numAfter(String sdata, String pattern) throws Exception {
		// Null when the pattern is missing; with no digit after it, parsing the empty text fails.
		int index = sdata.indexOf(pattern);
		if( index < 0 ) return null;
		StringBuffer buf = new StringBuffer();
		int pos=sdata.length();
		for(int i=index+pattern.length();i<sdata.length();i++) {
			char c = sdata.charAt(i);
			if( Character.isDigit(c)) {
				pos = i; break;
			}
		}
		
		for(int i=pos; i<sdata.length();i++) {
			char c = sdata.charAt(i);
			if( Character.isDigit(c) || c=='.' ) {
				buf.append(c);
			}
			if( isDelimiter(c)) {
				break;
			}
		}
		return NumberFormat.getInstance().parse(buf.toString());
	}
	
	/**
	 * Returns null when the pattern is missing. Otherwise returns the word that follows the next
	 * delimiter or ':' after the pattern, or with neither, the word right after the pattern.
	 */
	public static String wordsAfter(String sdata, String pattern) {
		int index = sdata.indexOf(pattern);
		if( index < 0 ) return null;
		StringBuffer buf = new StringBuffer();
		int pos=index+pattern.length()-1;
		for(int i=index+pattern.length();i<sdata.length();i++) {
			char c = sdata.charAt(i);
			if( isDelimiter(c) || c==':' ) {
				pos = i; break;
			}
		}
		
		for(int i=pos+1; i<sdata.length();i++) {
			char c = sdata.charAt(i);
			if( isDelimiter(c)) {
				break;
			}
			buf.append(c);
		}
		return buf.toString();
	}

	public static String[] splitBy(String sdata, String pattern) {
		return StringUtil.split(sdata, pattern);
	}
	
	/**
	 * Returns null when the pattern is missing. Otherwise returns everything after the first
	 * delimiter that follows the pattern, or with none, everything after the pattern.
	 */
	public static String stringAfter(String sdata, String pattern) {
		int index = sdata.indexOf(pattern);
		if( index < 0 ) return null;
		StringBuffer buf = new StringBuffer();
		int pos=index+pattern.length()-1;
		for(int i=index+pattern.length();i<sdata.length();i++) {
			char c = sdata.charAt(i);
			if( isDelimiter(c)) {
				pos = i; break;
			}
		}
		
		for(int i=pos+1; i<sdata.length();i++) {
			buf.append(sdata.charAt(i));
		}
		return buf.toString();
	}
	
	public static boolean isDelimiter(char ch) {
		for(char c : delimiter) {
			if( c == ch ) return true;
		}
		return false;
	}
}
