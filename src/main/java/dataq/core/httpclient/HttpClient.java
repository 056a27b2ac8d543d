/*
 * Holds the settings shared by every HTTP client subclass (URL, timeouts, MIME type and ordered
 * headers) and runs one request with OkHttp. A subclass supplies the request through
 * createRequest, usually built from getUrl, createHeaders and getMediaType. doRequest then builds
 * a fresh OkHttpClient from the current timeouts and executes that request synchronously, so every
 * setting must be in place before it is called.
 */
package dataq.core.httpclient;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http client
 * 
 */
public abstract class HttpClient
{
	private int maxRetrys = 2;
	public int getMaxRetrys() {
		return maxRetrys;
	}

	public void setMaxRetrys(int maxRetrys) {
		this.maxRetrys = maxRetrys;
	}

	private IHttpResponseHandler respHandler;
	public IHttpResponseHandler getResponseHandler() {
		return respHandler;
	}

	public void setResponseHandler(IHttpResponseHandler respHandler) {
		this.respHandler = respHandler;
	}

	private  String mime;
	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public HttpClient(String url)
	{
		this.url = url;
	}

	private int readTimeout;  //单位s
	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	private int connectTimeout; //单位s
	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connTimeout) {
		this.connectTimeout = connTimeout;
	}

	private String url;
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * With no MIME type set, subclass request bodies are typed text/plain.
	 */
	public MediaType getMediaType()
	{
		if (mime==null) 
			return MediaType.parse("text/plain");
		else 
			return MediaType.parse(mime);
	}

	/**
	 * Insertion-ordered, so headers go out in the order they were first added; adding an existing
	 * key replaces its value but keeps its position.
	 */
	private LinkedHashMap<String , String> headerMap = new LinkedHashMap<String , String>();
	public void addHeader(String key,String value)
	{
		headerMap.put(key, value);
	}

	public LinkedHashMap<String, String> getHeaderMap() {
		return headerMap;
	}

	/**
	 * create HttpRequest object
	 */
    public abstract Request createRequest();
    
    /**
     * Timeouts are in seconds, and the default of 0 means OkHttp applies no timeout.
     */
    private OkHttpClient createOkHttpClient(){
    	return new OkHttpClient.Builder()
    	.readTimeout(getReadTimeout(), TimeUnit.SECONDS)
    	.connectTimeout(getConnectTimeout(), TimeUnit.SECONDS).build();
    }
  
    public class RetryIntercepter implements Interceptor {

        public int maxRetry;//最大重试次数
        private int retryNum = 0;

        public RetryIntercepter(int maxRetry) {
            this.maxRetry = maxRetry;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // try the request
            System.out.println("retryNum=" + retryNum);
            Response response = chain.proceed(request);
            // Only unsuccessful (non-2xx) responses are retried: with maxRetry 2 and a server
            // always answering 500, the request is sent three times and the last response is
            // returned. retryNum is kept on the instance across calls.
            while (!response.isSuccessful() && retryNum < maxRetry) {

                retryNum++;
                System.out.println("retryNum=" + retryNum);
                response = chain.proceed(request);
            }

            return response;
        }
    }

	/**
	 * The caller owns the returned Response and must close it; connect or read failures surface as
	 * IOException.
	 */
	public final Response doRequest() throws IOException
	{
		OkHttpClient client = createOkHttpClient();
		return client.newCall(createRequest()).execute();
	}
	
	public Headers createHeaders()
	{
		Headers.Builder headBuilder = new Headers.Builder();
		for (String key : headerMap.keySet())
			headBuilder.add(key, headerMap.get(key));
		return headBuilder.build();
	}
	
}
