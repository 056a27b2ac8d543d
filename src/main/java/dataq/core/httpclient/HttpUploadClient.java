/*
 * Posts the raw bytes of a single file as the whole request body, typed by the client's MIME type,
 * or text/plain when none is set.
 */
package dataq.core.httpclient;

import java.io.File;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * upload file client
 * 
 *
 */
public class HttpUploadClient extends HttpClient
{
	public HttpUploadClient(String url)
	{
		super(url);
	}
	
	private File file;
	public File getUploadFile() {
		return file;
	}

	public void setUploadFile(File file) {
		this.file = file;
	}

	@Override
	public Request createRequest()
	{
		return new Request.Builder()
        .url(getUrl())
        .headers(createHeaders())
        .post(RequestBody.create(getMediaType(), getUploadFile()))
        .build();
	}

}
