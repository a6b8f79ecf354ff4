package com.galvavo.lib.net;

import java.io.UnsupportedEncodingException;

/**
 * Decoder for the old "code 1" URL encoding (ISO-8859-1)
 * 
 */
public class URLDecoder
{
	/**
	 * @return the decoded text, or the text itself if it is not
	 * a valid encoding
	 */
	public static String decode(String s)
	{
		try
		{
			return java.net.URLDecoder.decode(s, "ISO-8859-1");
		} catch (IllegalArgumentException e)
		{
			return s;
		} catch (UnsupportedEncodingException e)
		{
			// ISO-8859-1 is always supported
			return s;
		}
	}
}
