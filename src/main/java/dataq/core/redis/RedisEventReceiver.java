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
			String strJson=null;
			try {
				strJson=jedis.lpop(queueName);
				if(strJson==null) {
					break;
				}

				var event=Event.fromXStream(strJson);

				retlist.add(event);
			}catch(Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return retlist.toArray(new Event[0]);
	}
}
