/*
 * Defines the request kinds the HTTP clients support and parses a method name into one of them.
 */
package dataq.core.httpclient;

/**
 * http method type
 * 
 *
 */
public enum EnumHttpMethod
{	
	GET,
	POST,
	PUT,
	DELETE,
	UPLOAD;  //上传文件
	
	public static EnumHttpMethod parse(String strMethod)
	{
		// Matching ignores case, and a null or unknown name falls back to GET.
		if("get".equalsIgnoreCase(strMethod))
			return GET;
		else if("post".equalsIgnoreCase(strMethod))
			return POST;
		else if("put".equalsIgnoreCase(strMethod))
			return PUT;
		else if("delete".equalsIgnoreCase(strMethod))
			return DELETE;
		else if("upload".equalsIgnoreCase(strMethod))
			return UPLOAD;
		else
			return GET;
	}
}
