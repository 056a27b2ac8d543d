/*
 * Exposes the platform line separator and detects Windows by a case-insensitive os.name check.
 */
package dataq.util;

public class OSUtil {
	public static String NEWLINE =  System.getProperty("line.separator");
	
	
	public static boolean isWindowsOS(){
		String osname = System.getProperty("os.name").toUpperCase();
		if (osname.contains("WINDOWS")){
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	
		
}
