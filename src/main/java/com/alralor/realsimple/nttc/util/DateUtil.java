package com.alralor.realsimple.nttc.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	
	public DateUtil() {
		super();		
	}
	
	/**
	 * Return the current time as a timestamp string in EST.
	 * 
	 * @return String for formated timestamp
	 */
	public static String geTimeStampForEndecaAsESTString(String timestampFormat) {		
		// A new SimpleDateFormat is built on every call rather than shared, since instances are
		// not thread-safe. An invalid pattern throws IllegalArgumentException.
		Date cur = new Date();
		DateFormat formatter = new SimpleDateFormat(timestampFormat); 
						
		//--------------------------------------------
		//Create eastern time
		formatter.setTimeZone(TimeZone.getTimeZone("EST"));
		
		return formatter.format(cur);
	}
	
	
	/**
	 * Return the given time as a timestamp string in EST.
	 * 
	 * @return String for formated timestamp
	 */
	public static String geTimeStampForEndecaAsESTString(Long date,String timestampFormat) {		
		// A null date throws NullPointerException when it is unboxed.
		Date cur = new Date(date.longValue());
		DateFormat formatter = new SimpleDateFormat(timestampFormat); 
						
		//--------------------------------------------
		//Create eastern time
		formatter.setTimeZone(TimeZone.getTimeZone("EST"));
		
		return formatter.format(cur);
	}
	
}
