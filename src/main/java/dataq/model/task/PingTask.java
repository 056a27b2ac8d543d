/*
 * Checks whether a host is reachable, with InetAddress.isReachable when port is not positive and
 * otherwise with a TCP connect, both limited by timeout seconds. Results read "ip|port|1" or
 * "ip|port|0". Alarm-only mode reports failures only: doExecute then saves an empty string on
 * success, and doExecute1 returns null.
 */
package dataq.model.task;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class PingTask extends Task{
	private String ip;
	private int port =0;
	/**
	 * Seconds; the default 10 becomes 10000 ms at the call.
	 */
	private int timeout =10;//秒

	@Override
	public void doExecute() throws Exception{
		Boolean reachable =null;
		if(port <=0) {
			// An unresolvable name throws from getByName and fails the task instead of reading as
			// unreachable.
			reachable = InetAddress.getByName(ip).isReachable(this.timeout*1000);
		}else {
			Socket s =new Socket();
			SocketAddress address =new InetSocketAddress(ip,port);
			try{
				// Any IOException, including refusal or timeout, counts as unreachable rather than
				// a task failure.
				s.connect(address,this.timeout*1000);
				reachable = true;
			}catch(IOException e) {
				reachable =false;
			}finally {
				try{
					s.close();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(!this.isAlarmOnly()) {
			this.getStore().saveString(new StringBuilder(String.valueOf(ip)).append("|").append(port).append("|").append(reachable?"1":"0").toString());
			return;
		}else {
			if(reachable ==false)
				this.getStore().saveString(new StringBuilder(String.valueOf(ip)).append("|").append(port).append("|").append("0").toString());
			else this.getStore().saveString("");
		}
	}

	@Override
	public Object doExecute1() throws Exception{
		Boolean reachable =null;
		if(port <=0) {
			reachable = InetAddress.getByName(ip).isReachable(this.timeout*1000);
		}else {
			Socket s =new Socket();
			SocketAddress address =new InetSocketAddress(ip,port);
			try{
				s.connect(address,this.timeout*1000);
				reachable = true;
			}catch(IOException e) {
				reachable =false;
			}finally {
				try{
					s.close();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(this.isAlarmOnly()) {
			// Alarm mode returns null for a reachable target.
			if(reachable ==false)return new StringBuilder(String.valueOf(ip)).append("|").append(port).append("|").append("0").toString();
			else return null;
		}else {
			if(reachable ==false)return new StringBuilder(String.valueOf(ip)).append("|").append(port).append("|").append("0").toString();
			else return new StringBuilder(String.valueOf(ip)).append("|").append(port).append("|").append("1").toString();
		}
	}

	public PingTask setPort(int port) {
		this.port = port;
		return this;
	}

	public PingTask setIp(String ip) {
		this.ip = ip;
		return this;
	}

	public PingTask setTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}


}
