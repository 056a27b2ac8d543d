/*
 * Owns one Jedis connection and a registry of RedisObject wrappers keyed by their Redis key. Each
 * added object gets the current connection, and connect pushes the new connection, or null after a
 * failure, to every registered object, so reconnecting updates them all.
 */
package dataq.core.redis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dataq.util.StringUtil;

import redis.clients.jedis.Jedis;

public class RedisManager {

	Map<String,RedisObject> objectMap=new ConcurrentHashMap<>();

	String redisServer="localhost:6379";

	Jedis jedis;

	boolean connectOK;

	public RedisManager(String redisServer) {
		this.redisServer=redisServer;
		connect();
	}

	/**
	 * Rejects a second object under the same key with false, leaving the first one registered.
	 */
	public boolean addRedisObject(RedisObject redisObject) {
		if(objectMap.get(redisObject.getKey())!=null)
			return false;

		redisObject.setJedis(jedis);
		objectMap.put(redisObject.getKey(),redisObject);
		return true;

	}

	public RedisObject getRedisObject(String redisKey) {
		return objectMap.get(redisKey);
	}

	/**
	 * Unregisters the wrapper and also deletes its key from Redis.
	 */
	public void removeRedisObject(String redisKey) {
		var redisObject=objectMap.remove(redisKey);
		redisObject.del();
	}

	/**
	 * Connects to the host:port server (port 6379 when none is given) and hands the connection to
	 * the objects already added; on failure the manager has no connection.
	 */
	public void connect() {
		try{
			String[] two=StringUtil.splitTwo(redisServer,':');
			jedis=new Jedis(two[0],two[1]==null?6379:Integer.parseInt(two[1]));
			jedis.connect();
			connectOK=true;
		}catch(Exception e) {
			connectOK=false;
			jedis=null;
		}
		for(RedisObject redisObject:objectMap.values()) {
			redisObject.setJedis(jedis);
		}
	}

	public Jedis getJedis() {
		return jedis;
	}

	public boolean isConnectOK() {
		return connectOK;
	}

}
