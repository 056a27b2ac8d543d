package dataq.core.redis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.Jedis;

public class RedisManager {

	Map<String,RedisObject> objectMap=new ConcurrentHashMap<>();

	String redisServer="localhost:6379";

	Jedis jedis;

	boolean connectOK;

	public RedisManager(String redisServer) {
		this.redisServer=redisServer;

		try{
			jedis=new Jedis(redisServer);
			this.redisServer=redisServer;
			jedis.connect();
			connectOK=true;
		}catch(Exception e) {
			connectOK=false;
			jedis=null;
		}
	}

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

	public void removeRedisObject(String redisKey) {
		var redisObject=objectMap.remove(redisKey);
		redisObject.del();
	}

	public void connect() {

	}

	public Jedis getJedis() {
		return jedis;
	}

	public boolean isConnectOK() {
		return connectOK;
	}

}
