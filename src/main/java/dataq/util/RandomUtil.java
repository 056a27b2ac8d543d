/*
 * Every method creates a fresh java.util.Random. The between methods for int and long include both
 * ends of the range.
 */
package dataq.util;

import java.util.List;
import java.util.Random;

/**
 * 随机工具类
 * 
 *  1. 生成选择指定对象列表中的一个(或者null值)
 *  
 *  2. 生成指定范围的随机数:int,long,float
 *  
 *
 */
public class RandomUtil {

	
	
	/**
	 * 返回下一个随机数
	 * 
	 * @return
	 */
	public static int nextInt(){
		Random random = new Random();
		return random.nextInt();
	}
	
	/**
	 * 随机返回指定的对象, 或者返回null
	 * 
	 * @param t
	 * @return
	 */
	public static <T> T nextObjectOrNull(T t){
		boolean r = nextBoolean();
		if (r){
			return t;
		}
		return null;
	}
	
	public static boolean nextBoolean(){
		int r = nextIntBetween(1,5);
		// nextIntBetween(1,5) yields 1 to 5, and 3, 4 and 5 count as true, so true comes up three
		// times in five.
		if (r>=3 ){
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
		
	}
	
	/**
	 * 从指定的列表中随机选择一个(如果列表为空,返回null)
	 * 
	 * @param list
	 * @return
	 */
	public static <T> T nextObject(List<T> list){
		int size = list.size();
		if (size == 0)
			return null;
		int index = nextIntBetween(0,size-1);
		return list.get(index);
	}
	
	
	public static <T> T nextObject(T[] list){
		int size = list.length;
		if (size == 0)
			return null;
		int index = nextIntBetween(0,size-1);
		return list[index];
	}
	
	public static DateTime nextDateTime(DateTime min, DateTime max) {
		long l1 = min.seconds();
		long l2 = max.seconds();
		long l3 = nextLongBetween(l1,l2);
		// l3 is a whole number, so l3*1000 is always a multiple of 1000 milliseconds.
		return DateTime.fromMiliSeconds(l3*1000);
	}
	
	
	/**
	 * 随机生成指定长度的数字数组
	 * 
	 * @param count, 元素个数
	 * @param min ,最小值
	 * @param max, 最大值
	 * @return
	 */
	public static Integer[] randomIntegers(int count, int min, int max){
		Integer[] datas = new Integer[count];
		for(int i=0;i<count;++i){
			datas[i] = nextIntBetween(min, max);
		}
		return datas;
	}
	
	
	/**
	 * 返回指定区间以下的随机数
	 * 
	 * @param max
	 * @return
	 */
	public static int nextIntBefore(int max){
		Random random = new Random();
		// Yields 0 to max-1; Random.nextInt throws IllegalArgumentException when max is not
		// positive.
		return random.nextInt(max);
	}
	
	/**
	 * 返回指定区间的随机数
	 * 
	 * @param min
	 * @param max
	 * @return
	 */
	public static float nextFloatBetween(float min, float max) {
		Random random = new Random();
		// The result lies in [min, max): nextFloat is below 1, so max itself is not reached.
		return min + random.nextFloat() * (max - min);
	}

	public static long nextLongBetween(long min, long max) {
		Random random = new Random();
		// Adding 1 to the span makes max reachable. For min 2 and max 4, the product lies in
		// [0,3); adding 2 gives [2,5), which truncates to 2, 3 or 4.
		return (long) (min + random.nextDouble() * (max - min + 1));
	}

	public static int nextIntBetween(int min, int max) {
		Random random = new Random();
		return (int) (min + random.nextDouble() * (max - min + 1));
	}

}
