/*
 * Stores an event FIFO in a Redis list named by queueName: putEvent RPUSHes each event's XStream
 * text onto the tail, getEvents LPOPs from the head and decodes each string, and getEvent takes
 * just one. Every public method synchronizes on the instance. With no Jedis, reads give an empty
 * array, null or zero, and putEvent does nothing.
 */
package dataq.core.redis;

import dataq.core.event.Event;
import dataq.core.event.EventQueue;

import java.util.ArrayList;

import redis.clients.jedis.Jedis;

/**
 * 基于Redis List列表实现的FIFO队列。
 * */
public class RedisEventQueue extends EventQueue{
	private Jedis jedis;
	private String queueName;

	public RedisEventQueue(Jedis jedis,String queueName) {
		this.jedis=jedis;
		this.queueName=queueName;
	}

	@Override
	public synchronized Event getEvent() {
		var events=getEvents(1);
		if(events.length==0)
			return null;
		return events[0];
	}

	private String getKey() {
		return queueName;
	}

	@Override
	synchronized public Event[] getEvents(int nMaxEvents) {
		var retlist=new ArrayList<Event>();
		if(jedis==null) {
			return retlist.toArray(new Event[0]);
		}

		var ne=0;
		while(true) {
			String strXStream=null;
			try {
				strXStream=jedis.lpop(getKey());
				if(strXStream==null) {
					break;
				}

				var event=Event.fromXStream(strXStream);
				if(event==null)
					continue;

				retlist.add(event);

				// Only decoded events count toward the limit, and a limit of 0 or less still
				// returns one event.
				if(++ne>=nMaxEvents)
					break;
			}catch(Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return retlist.toArray(new Event[0]);
	}

	@Override
	public synchronized void putEvent(Event event) {
		if(jedis==null || event==null)
			return;

		jedis.rpush(getKey(),event.toXStream());
	}

	@Override
	public synchronized int size() {
		if(jedis==null) {
			return 0;
		}
		return jedis.llen(getKey()).intValue();
	}

}
