package com.galvavo.alphaagent.calendar;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.lib.lang.Language;
import com.galvavo.libalphasi.RuntimeInfo;

/**
 * Class for language support of the calendar-module.
 */
public class L {

	private static final String langBasePath = RuntimeInfo.getPluginURL()+ "/com.galvavo.alphaagent.calendar/lang/calendar";
	
	private static Language language = new Language(langBasePath, AlphaAgent.getLocaleOfAlphaAgent());
	
	// -------------------------------------------------------------------------

	/**
	 * Returns the corresponding language element for the given key.
	 */
	public static String get(String key) {
		return language.get(key);
	}

}
