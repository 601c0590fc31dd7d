/*
 * Formats and parses HTTP date strings in a fixed English pattern with a time zone, caching the
 * results in two bounded maps shared by all threads. formatUTC and parseTime each check their
 * cache first and clear the whole map once it reaches MAX_VALUE_CACHE_SIZE entries. parseTime
 * reuses one SimpleDateFormat per thread, kept in the shared ThreadLocalContext.
 */
package com.taobao.commons.web.servlet.util;

import com.taobao.commons.util.thread.ThreadLocalContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

public class HttpUtil
{

	// Sun, 06 Nov 1994 08:49:37 GMT
	private static final String UTC_DATETIME_FORMAT_PATTERN = "EEE, dd MMM yyyy HH:mm:ss z";

	private static final Locale UTC_LOCALE = Locale.US;

	private static final int MAX_VALUE_CACHE_SIZE = 1000;

	private static final Map<String, Long> PARSED_TIME_CACHE = new ConcurrentHashMap<String, Long>(MAX_VALUE_CACHE_SIZE);

	private static final Map<Long, String> formatUTCValueCache = new ConcurrentHashMap<Long, String>(MAX_VALUE_CACHE_SIZE);

	private static final ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();

	public static String formatUTC(long timestamp, boolean isCached)
	{
		// With isCached false the value is formatted directly and is never null, so the block
		// below is skipped and the cache is neither read nor written.
		String formattedValue = isCached ? formatUTCValueCache.get(timestamp)
				: DateFormatUtils.formatUTC(timestamp, UTC_DATETIME_FORMAT_PATTERN, UTC_LOCALE);
		if (formattedValue == null)
		{
			formattedValue = DateFormatUtils.formatUTC(timestamp, UTC_DATETIME_FORMAT_PATTERN, UTC_LOCALE);
			// Eviction happens all at once: after 1000 distinct timestamps are stored, the next
			// miss empties the map before storing its own entry.
			if (formatUTCValueCache.size() >= MAX_VALUE_CACHE_SIZE)
			{
				formatUTCValueCache.clear();
			}

			formatUTCValueCache.put(timestamp, formattedValue);
		}

		return formattedValue;
	}

	/**
	 * SimpleDateFormat is not thread-safe, so one instance per thread is created lazily and kept
	 * in the thread-local context; clearing that context drops it, and the next call builds a new
	 * one.
	 */
	private static SimpleDateFormat getSimpleDateFormat(String pattern, Locale locale)
	{

		final String key = "_SDF_";
		SimpleDateFormat sdf = threadLocalContext.get(key);
		if (sdf == null)
		{
			sdf = new SimpleDateFormat(pattern, locale);
			threadLocalContext.set(key, sdf);
		}

		return sdf;
	}

	public static long parseTime(String utcDate)
	{
		// Failed parses are not cached, so an unparseable string is parsed again on each call and
		// yields -1; a null argument fails on the ConcurrentHashMap lookup with
		// NullPointerException.
		Long result = PARSED_TIME_CACHE.get(utcDate);

		if (result == null)
		{
			try
			{
				SimpleDateFormat sdf = getSimpleDateFormat(UTC_DATETIME_FORMAT_PATTERN, UTC_LOCALE);
				Date d = sdf.parse(utcDate);
				result = d.getTime();

				if (PARSED_TIME_CACHE.size() >= MAX_VALUE_CACHE_SIZE)
				{
					PARSED_TIME_CACHE.clear();
				}
				PARSED_TIME_CACHE.put(utcDate, result);
			}
			catch (ParseException e)
			{
				// 异常直接忽略，返回 -1
			}
		}

		return result == null ? -1 : result;
	}

	/**
	 * @param utcTimeInTheoreticClient UTC时间
	 */
	public static long getTime(long utcTimeInTheoreticClient)
	{
		// UTC has a zero offset, so this returns its input unchanged, for example 1000 gives 1000;
		// getTimeInUTC below behaves the same way.
		return utcTimeInTheoreticClient + DateUtils.UTC_TIME_ZONE.getOffset(utcTimeInTheoreticClient);
	}

	/**
	 * @param timeInTheoreticClient 本地时间
	 */
	public static long getTimeInUTC(long timeInTheoreticClient)
	{
		return timeInTheoreticClient - DateUtils.UTC_TIME_ZONE.getOffset(timeInTheoreticClient);
	}
}
