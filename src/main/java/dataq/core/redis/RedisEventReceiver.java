/*
 * Drains a Redis list in one call: getNextEvents LPOPs until the list is empty, decoding each
 * XStream string into an Event.
 */
package dataq.core.redis;

import dataq.core.event.Event;

import java.util.ArrayList;

import redis.clients.jedis.Jedis;

public class RedisEventReceiver{
	Jedis jedis;
	String queueName;

	public RedisEventReceiver(Jedis jedis,String queueName) {
		this.jedis=jedis;
		this.queueName=queueName;
	}

	synchronized public Event[] getNextEvents() {
		var retlist=new ArrayList<Event>();
		if(jedis==null) {
			return retlist.toArray(new Event[0]);
		}

		while(true) {
			String strXStream=null;
			try {
				strXStream=jedis.lpop(queueName);
				if(strXStream==null) {
					break;
				}

				var event=Event.fromXStream(strXStream);

				retlist.add(event);
			}catch(Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return retlist.toArray(new Event[0]);
	}
}
