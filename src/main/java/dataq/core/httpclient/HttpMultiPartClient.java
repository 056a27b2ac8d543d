/*
 * Collects form fields and file paths, then posts them together as one multipart/form-data body
 * with the client's headers.
 */
package dataq.core.httpclient;

import dataq.util.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * multi-part data service client
 * 
 */
public class HttpMultiPartClient extends HttpClient
{

	public HttpMultiPartClient(String url)
	{
		super(url);
	}

	/**
	 * Form field names are unique and keep insertion order, while files are a list, so the same
	 * path can be added twice.
	 */
	private LinkedHashMap<String, String> formData=new LinkedHashMap<String, String>();
	private List<FileEntry> fileData=new ArrayList<FileEntry>();
	public void addFileData(String fileMime,String fileName)
	{
		fileData.add(new FileEntry(fileMime,fileName));
	}
	public void addFormData(String key,String value)
	{
		formData.put(key, value);
	}
	
	static class FileEntry{
		public FileEntry(String fileMime,String fileName) {
			this.fileMime=fileMime;
			this.fileName=fileName;
		}
		public String fileMime;
		public String fileName;
	}
	
	@Override
	public Request createRequest()
	{
		// Text fields are added first, then files, each in the order added.
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM); 
		for( String key : formData.keySet())
			bodyBuilder.addFormDataPart(key,formData.get(key));	
		for( FileEntry entry : fileData){
			// For example, path /tmp/a.png gives part name and filename a.png, because the
			// directories are dropped.
			File file = new File(entry.fileName);
			// Paths that do not exist are skipped silently, so a request can carry fewer files
			// than were added.
			if(!file.exists()){
				continue;
			}
			Debug.print("file exists=="+entry.fileName);
			// Each file goes as a form-data part named after the file, with its mime type.
			bodyBuilder.addFormDataPart(file.getName(), file.getName(), RequestBody.create(MediaType.parse(entry.fileMime), file));
		}
		RequestBody requestBody = bodyBuilder.build();
		return new Request.Builder()
				.url(getUrl())
				.headers(createHeaders())
				.post(requestBody)
				.build();
	  }

 }
