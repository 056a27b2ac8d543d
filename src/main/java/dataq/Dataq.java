/*
 * Builds the program's directory paths by appending a fixed subdirectory name and trailing slash
 * to the DATAQ_HOME environment variable.
 */
package dataq;

public class Dataq {
	public static String getDataqHome(){
		return System.getenv("DATAQ_HOME");
	}
	public static String getScriptDir(){
		return getDataqHome()+"/script/";
	}
	public static String getProfileDir(){
		return getDataqHome()+"/profile/";
	}
	public static String getTmpDir(){
		return getDataqHome()+"/tmp/";
	}
	public static String getDataDir(){
		return getDataqHome()+"/data/";
	}
}
