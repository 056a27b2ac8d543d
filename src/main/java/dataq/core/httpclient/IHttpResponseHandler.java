/*
 * Single-method callback that receives an OkHttp Response for processing.
 */
package dataq.core.httpclient;

import okhttp3.Response;

public interface IHttpResponseHandler {
	void process(Response resp);
}
