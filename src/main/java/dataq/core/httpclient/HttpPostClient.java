/*
 * Posts the string set by setPostData as the request body, typed by the client's MIME type or
 * text/plain, with the client's headers.
 */
package dataq.core.httpclient;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Post method http client
 * 
 *
 */
public class HttpPostClient extends HttpClient
{
	private String data;
	public String getPostData() {
		return data;
	}

	public void setPostData(String data) {
		this.data = data;
	}

	public HttpPostClient(String url)
	{
		super(url);
	}

	@Override
	public Request createRequest()
	{
		 return new Request.Builder()
	        .url(getUrl())
	        .headers(createHeaders())
	        .post(RequestBody.create(getMediaType(), getPostData()))
	        .build();
	}

}
