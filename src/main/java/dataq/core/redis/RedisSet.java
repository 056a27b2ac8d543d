/*
 * Wraps one Redis set key: sadd adds a member, ismember tests membership with SISMEMBER, and size
 * reads SCARD.
 */
package dataq.core.redis;

import redis.clients.jedis.Jedis;

public class RedisSet extends RedisObject{

	public RedisSet(Jedis jedis,String redisKey) {
		super(jedis,redisKey);
	}

	public long sadd(String member) {
		return getJedis().sadd(getKey(),member);
	}

	public boolean ismember(String member) {
		return getJedis().sismember(getKey(),member);
	}

	@Override
	public int size() {
		return getJedis().scard(getKey()).intValue();
	}

}
