/*
 * Builds small JSON strings: an error object joining the message and exception text, or an empty
 * object.
 */
package dataq.util;

import com.eclipsesource.json.JsonObject;

public class JsonUtil {
	
	
	public static String toErrorObject(String msg, Exception e) {
		try{
			return new JsonObject().add("error", msg+" " + e.getLocalizedMessage()).toString();
		}catch(Exception je) {
			return null;
		}
		
	}
	
	public static String toEmptyObject() {
		return "{}";
	}
	

}
