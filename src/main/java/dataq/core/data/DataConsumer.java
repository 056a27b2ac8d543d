/*
 * Defines a sink driven by consumedWith: beforeProcess once, process for each element, then
 * afterProcess; console prints each string.
 */
package dataq.core.data;

public abstract class DataConsumer<E> {

	static public DataConsumer<String> console=new DataConsumer<String>() {
		@Override
		public void process(String s) {
			System.out.println(s);
		}
	};
	
	public void beforeProcess() {
	};

	public abstract void process(E e);

	public void afterProcess() {
	};

	public String getProgress() {
		return "";
	};
}
