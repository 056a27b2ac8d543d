/*
 * Writes debug text to System.out. print adds no newline, while info and warn add a bracketed
 * level prefix and a newline.
 */
package dataq.util;

/**
 * 调试输出,全部打印到标准输出
 */
public class Debug {
	public static void print(String msg) {
		System.out.print(msg);
	}

	public static void println(Object obj) {
		System.out.println(obj);
	}

	public static void info(String msg) {
		System.out.println("[INFO] " + msg);
	}

	public static void warn(String msg) {
		System.out.println("[WARN] " + msg);
	}
}
