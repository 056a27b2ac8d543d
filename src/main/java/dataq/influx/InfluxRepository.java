package dataq.influx;

import dataq.core.httpclient.HttpPostClient;
import dataq.core.textfile.TextFileReader;

import java.io.File;

import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * 封装InfluxDB附加,一个Repository就是一个数据库
 * 
 */
public class InfluxRepository {
	private final static Logger logger=LogManager.getLogger(InfluxRepository.class);
	private String server;
	private String dbname;
	
	public static InfluxRepository create(String server,String dbname){
		return new InfluxRepository(server,dbname);
	}

	public String getDBName(){
		return this.dbname;
	}
	private InfluxRepository(String influxServer,String dbname){
		this.server=influxServer;
		this.dbname=dbname;
	}
	
	public String getServer(){
		return this.server;
	}
	/**
	 * POSTs line-protocol text to /write over plain http; errors, and answers outside 2xx, are
	 * logged and not rethrown.
	 */
	public void loadData(String strData){

		try {
			HttpPostClient client=new HttpPostClient("http://"+getServer()+"/write?db="+getDBName());
			client.setPostData(strData);
			client.setMime("text/plain");
			Response res=client.doRequest();
			checkResponse(res);
			logger.debug("装载成功[response code="+res.code()+"]");
			res.close();
		} catch (Exception e) {
			logger.error("装载失败["+strData+"]",e);
		}
	}
	/**
	 * Reads the whole file into memory before posting it.
	 */
	public void loadDataFile(File file){
		try {
			String data=TextFileReader.readAll(file);
			HttpPostClient client=new HttpPostClient("http://"+getServer()+"/write?db="+getDBName());
			client.setPostData(data);
			client.setMime("text/plain");
			Response res=client.doRequest();
			// A bad line or a missing database answers outside 2xx and is logged as a failure.
			checkResponse(res);
			// The response is closed before its code is logged; the code is still read from the
			// Response object afterward.
			res.close();
			logger.info(String.format("装载成功,server=%s,db=%s,response=%d,file=%s", 
					this.server,this.dbname,res.code(),file.getAbsolutePath()));
			
		} catch (Exception e) {
			logger.error(String.format("装载失败,server=%s,db=%s, file=%s", 
					this.server,this.dbname,file.getAbsolutePath()),e);
		}
	}
	/**
	 * Closes a response outside 2xx and throws with its code and the server's message.
	 */
	private void checkResponse(Response res) throws Exception {
		if(res.isSuccessful())
			return;
		String message=res.body().string();
		res.close();
		throw new RuntimeException("response="+res.code()+","+message);
	}
	@Override
	public String toString() {
		return "server="+this.getServer()+",db="+this.dbname;
	}

}
