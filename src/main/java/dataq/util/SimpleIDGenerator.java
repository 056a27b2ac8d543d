/*
 * Hands out increasing int ids from an AtomicInteger, so concurrent callers each get a distinct
 * value; nextId increments first, so a generator started at 5 returns 6 first.
 */
package dataq.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Id生成器的简易实现 产生一个以1递增的整型Id值 在单一虚拟机上可以生成足够的Id
 * 
 *
 */
public class SimpleIDGenerator implements IDGenerator {
	AtomicInteger id = new AtomicInteger(0);

	public SimpleIDGenerator(int startId) {
		id.set(startId);
	}

	public SimpleIDGenerator() {
		id.set(0);
	}
	
	public int peek() {
		return id.intValue();
	}
	
	public int nextId() {
		return id.incrementAndGet();
	}
}
