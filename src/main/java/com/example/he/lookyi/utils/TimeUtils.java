/*
 * Reformats a "yyyy-MM-dd" date string to "MM-dd", returning null when the text cannot be parsed.
 */
package com.example.he.lookyi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	public static String formatPath(String time){
		String formattime = null;
		// New formatters are made on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat format1 = new SimpleDateFormat("MM-dd");

		try {
			Date mydate = format.parse(time);

			formattime = format1.format(mydate);

		} catch (ParseException e) {
			// The ParseException is only logged, so `formattime` stays null and callers get null
			// instead of an exception.
			e.printStackTrace();
		}
		return formattime;
	}

}
