/*
 * Base for wrappers bound to one Redis key; subclasses send commands through the Jedis set by
 * setJedis, and del removes the key.
 */
package dataq.core.redis;

import redis.clients.jedis.Jedis;

public abstract class RedisObject {

	Jedis jedis;
	String redisKey;

	abstract public int size();

	public void del() {
		jedis.del(getKey());
	}

	public RedisObject(Jedis jedis,String redisKey) {
		this.jedis=jedis;
		this.redisKey=redisKey;
	}

	public String getKey() {
		return redisKey;
	}

	public void setJedis(Jedis jedis) {
		this.jedis=jedis;
	}

	public Jedis getJedis() {
		return jedis;
	}
}
