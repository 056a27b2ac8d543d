/*
 * Wraps one Redis hash key, passing each call to the Jedis connection held by RedisObject with the
 * hash's key filled in.
 */
package dataq.core.redis;

import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;

public class RedisHash extends RedisObject{

	public RedisHash(Jedis jedis,String redisKey) {
		super(jedis,redisKey);
	}

	public boolean hexists(String hkey) {
		return getJedis().hexists(getKey(), hkey);
	}

	public Set<String> hkeys(){
		return getJedis().hkeys(getKey());
	}

	public long hdel(String hkey){
		return getJedis().hdel(getKey(), hkey);
	}

	public Map<String,String>  hgetAll(){
		return getJedis().hgetAll(getKey());
	}

	public long hset(String hkey, String hvalue){
		return getJedis().hset(getKey(), hkey, hvalue);
	}

	@Override
	public int size() {
		// Counts fields by fetching the whole field-name set with HKEYS and taking its size.
		return getJedis().hkeys(getKey()).size();
	}
}
