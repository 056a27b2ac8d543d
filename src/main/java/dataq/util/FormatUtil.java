/*
 * Formats a number with a DecimalFormat pattern, e.g. 3.14159 with "0.00" gives "3.14".
 */
package dataq.util;

import java.text.DecimalFormat;

public class FormatUtil {
	
	
	public static String format(Number n, String fmt) {
		DecimalFormat formatter = new DecimalFormat(fmt);   
		return formatter.format(n);   
	}
	
	
}
