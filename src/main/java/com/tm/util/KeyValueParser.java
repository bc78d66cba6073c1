package com.tm.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides functionality to parse values from a key value string using the equal sign.
 */
public abstract class KeyValueParser
{
	/**
	 * A value ends at the first comma, space, '}', '+' or '$'. Inside the brackets, '+' and '$'
	 * are literal characters.
	 */
	private static final Pattern SEPARATOR_PATTERN = Pattern.compile("[, }+$]");

	/**
	 * Find the next occurrence of the separator from the specified string starting from the given start index.
	 * If the separator is not found, -1 is returned.
	 *
	 * @param separator the separator to search for
	 * @param string the string to search in
	 * @param start the start index to search from
	 * @return the index of the next occurrence of the separator or -1
	 */
	private static int findIndex(Pattern separator, String string, int start)
	{
		final Matcher m = separator.matcher(string);
		return m.find(start) ? m.start() : -1;
	}

	public static Boolean getBoolean(String key, String source)
	{
		Boolean result = null;
		
		String strResult = getValue(key, source);
		if(null!=strResult)
		{
			try
			{
				// parseBoolean never throws. Anything other than "true" (in any case) gives false.
				result = Boolean.parseBoolean(strResult);
			}
			catch(Exception e)
			{
				result = null;
			}
		}
		
		return result;
	}
	
	public static Integer getInteger(String key, String source)
	{
		Integer result = null;
		
		String strResult = getValue(key, source);
		if(null!=strResult)
		{
			try
			{
				result = Integer.parseInt(strResult);
			}
			catch(Exception e)
			{
				result = null;
			}
		}
		
		return result;
	}
	
	public static String getValue(String key, String source)
	{
		return getValueFrom(key, source, 0);
	}
	
	public static String getValueFrom(String key, String source, int fromIndex)
	{
		String value = null;
		
		try
		{
			// Only " = " is normalized, so "a = 1" parses as "a=1", but "a =1" does not.
			source = source.replaceAll(" = ", "=");
			// Plain substring search: key "id" also matches inside "uid=5", and the first
			// occurrence wins.
			int start = source.indexOf(key, fromIndex);
			if (start > -1)
			{
				int end = findIndex(SEPARATOR_PATTERN, source, start);
				// A value with no separator after it yields null. For example, "b" in "a=1,b=2"
				// gives null, while "x" in "x=5}" gives "5".
				if (end > -1)
				{
					// Skips exactly one character after the key. If a separator directly follows
					// the key, substring throws and null is returned.
					value = source.substring(start + key.length() + 1, end).trim();
				}
			}
		}
		catch(Exception e)
		{
			// Do nothing
		}

		return value;
	}
}
