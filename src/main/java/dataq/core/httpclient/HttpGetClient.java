/*
 * Builds a GET request for the configured URL, carrying the headers added to the client.
 */
package dataq.core.httpclient;

import okhttp3.Request;

/**
 * Get method http Client
 * 
 *
 */
public class HttpGetClient extends HttpClient
{
	public HttpGetClient(String url)
	{
		super(url);
	}

	@Override
	public Request createRequest()
	{
		return new Request.Builder()
        .url(getUrl())
        .get()
        .headers(createHeaders())
        .build();
	}
	
}
