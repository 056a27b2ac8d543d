/*
 * Fans each lifecycle call out to every registered consumer in the order they were added, so one
 * reader can feed several sinks through a single consumedWith; getProgress joins the non-null
 * progress strings of all members.
 */
package dataq.core.data;

import java.util.ArrayList;

public class GroupDataConsumer<E> extends DataConsumer<E> {
	private ArrayList<DataConsumer<E>> consumerlist=new ArrayList<DataConsumer<E>>();
	
	public void addConsumer(DataConsumer<E> consumer){
		// Null consumers are ignored, so the loops below never meet a null member.
		if(consumer==null)return ;
		consumerlist.add(consumer);
	}
	
	@Override
	public void beforeProcess() {
		for(DataConsumer<E> consumer:consumerlist) {
			consumer.beforeProcess();
		}
	}
	
	@Override
	public void afterProcess() {
		for(DataConsumer<E> consumer:getConsumers()){
			consumer.afterProcess();
		}
	}
	
	
	@Override
	public String getProgress() {
		StringBuffer sb=new StringBuffer();
		for(DataConsumer<E> consumer:getConsumers()){
			String str=consumer.getProgress();
			if(str!=null){
				sb.append(str);
			}
		}
		return sb.toString();
	}
	
	
	
	private ArrayList<DataConsumer<E>> getConsumers(){
		return consumerlist;
	}
	
	@Override
	public void process(E e) {
		for(DataConsumer<E> consumer:getConsumers()){
			consumer.process(e);
		}
	}
	
}
