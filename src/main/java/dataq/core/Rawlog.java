/*
 * Pairs a log line with its DateTime and orders records by that time's seconds value.
 */
package dataq.core;

import dataq.util.DateTime;

public class Rawlog implements Comparable{
	DateTime dt;
	String data;
	
	public Rawlog(String data,DateTime dt){
		this.data = data;
		this.dt = dt;
	}
	public String getData(){
		return data;
	}
	public DateTime getDateTime(){
		return dt;
	}
	public void setDateTime(DateTime dt){
		this.dt=dt;
	}
	public void setData(String line) {
		this.data = line;
	}
	/**
	 * Subtracting the seconds values gives the order's sign; a null argument sorts this record
	 * after it, and a null date on either side throws.
	 */
	@Override
	public int compareTo(Object o) {
		Rawlog newrec = (Rawlog)o;
		if( newrec==null )
			return 1;
		return this.getDateTime().seconds() - newrec.getDateTime().seconds();
	}
	@Override
	public String toString(){
		return "datetime="+dt+"..."+getData();
	}
}
