/*
 * Converts between a year and epoch milliseconds, using September 1 as the date that stands for a
 * year.
 */
package com.pelvirex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/**
	 * 定义日期格式
	 */
	public final static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
	 
    public static final SimpleDateFormat yearFormat= new SimpleDateFormat("yyyy");
    
    public static Long getTimeFormYear(String year) {
    	Date time = null;
    	try{
    		// "2020" becomes "2020-9-1", which parses as local midnight on 1 September 2020; if
    		// parsing fails, time stays null and the return line throws.
    		time = timeFormat.parse(year + "-9-1");
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return time.getTime();
    }
    
    public static String getYearFromTime(Long time) {
    	return yearFormat.format(new Date(time));
    }
}
