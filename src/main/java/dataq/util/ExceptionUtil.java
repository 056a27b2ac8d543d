/*
 * Returns the text that printStackTrace writes, including the cause chain, collected through a
 * StringWriter.
 */
package dataq.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {
	/**
	 * 异常的堆栈信息转为文本
	 */
	public static String statckStaceToString(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
