package com.galnelin.wrist.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtil {

	/** Whether a yyyy-M-d date names a real day (no 31 April, no 29 February out of leap years). */
	public static boolean isValidDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
		format.setLenient(false);
		try {
			format.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
