/*
 * A license that stays valid for a set number of days from a start time, measured through
 * DateTime.elapsedMilliSeconds.
 */
package dataq.util.license;

import dataq.util.DateTime;

/**
 * 使用期限固定生成有效期的授权
 *
 */
public class FixDaysLicense extends License{
	private DateTime startDate;
	private int days;
	
	/**
	 * 默认生成为七天有效期
	 */
	public static License createDefault(){
		FixDaysLicense lic = new FixDaysLicense(DateTime.now(), 7);
		return lic;
	}
	
	public static License create(int days){
		FixDaysLicense lic = new FixDaysLicense(DateTime.now(), days);
		return lic;
	}
	
	public static License create(DateTime tm,int days){
		FixDaysLicense lic = new FixDaysLicense(tm, days);
		return lic;
	}
	
	private FixDaysLicense(DateTime startDate, int days){
		this.startDate = startDate;
		this.days = days;
	}
	
	
	@Override
	public boolean checkLicense() {
		// A negative day count means the license never expires; a zero count or a missing start is
		// never valid.
		if(days < 0){
			return Boolean.TRUE;
		}
		
		if(startDate == null || days == 0){
			return Boolean.FALSE;
		}
		long elapsedMilliSeconds = DateTime.elapsedMilliSeconds(startDate) ;
		// With 7 days the limit is 604,800,000 ms; the 24L keeps the product in long arithmetic so
		// large day counts do not overflow int.
		if(elapsedMilliSeconds >= days*24L*3600*1000){
			return false;
		}
		return true;
	}
}
