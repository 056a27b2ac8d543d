/*
 * Wraps one Redis list key as a queue: rpush adds to the tail, lpop takes from the head, and size
 * reads LLEN.
 */
package dataq.core.redis;

import redis.clients.jedis.Jedis;

public class RedisList extends RedisObject{

	public RedisList(Jedis jedis,String keyName) {
		super(jedis,keyName);
	}

	public String lpop() {
		return getJedis().lpop(getKey());
	}

	public long rpush(String value) {
		return getJedis().rpush(getKey(),value);
	}

	@Override
	public int size() {
		return getJedis().llen(getKey()).intValue();
	}
}
