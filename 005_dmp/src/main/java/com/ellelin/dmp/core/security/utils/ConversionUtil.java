package com.ellelin.dmp.core.security.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Converts dates to the UTC text the user principal and the user info carry (e.g. access_token_expiration_time).
 */
public class ConversionUtil {

	private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	private ConversionUtil() {
	}

	private static class SingletonHolder {
		static final ConversionUtil INSTANCE = new ConversionUtil();
	}

	public static ConversionUtil getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * @return the time secondsFromNow seconds from now as UTC text
	 */
	public String convertDatetoUtc(int secondsFromNow) {
		return convertDatetoUtc(new Date(System.currentTimeMillis() + secondsFromNow * 1000L));
	}

	/**
	 * @return the date as UTC text, yyyy-MM-ddTHH:mm:ssZ; null for a null date
	 */
	public String convertDatetoUtc(Date date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
