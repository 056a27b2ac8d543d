/*
 * Holds fixed version and build-time strings; getDetail joins them with a hyphen, and main prints
 * only the version.
 */
package dataq;

public class Version {
	final private static String VERSION = "1.1.7";
	final private static String BUILD_TIME = "2019年3月20日10:04:30";
	public static String getVersion(){
		return VERSION;
	}
	public static String getBuildTime(){
		return BUILD_TIME;
	}
	public static String getDetail(){
		return getVersion()+"-"+getBuildTime();
	}
	public static void main(String[] args){
		System.out.println(getVersion());
	}
}
