/*
 * Looks up localized strings for the safe plugin from one Language built at class load, using the
 * plugin's lang path and AlphaAgent's locale.
 */
package com.galvavo.alphaagent.safe;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.lib.lang.Language;
import com.galvavo.libalphasi.RuntimeInfo;

public class L {

	private static final String  langPath = RuntimeInfo.getPluginURL()+"/com.galvavo.alphaagent.safe/lang/safe";
	private static Language language = new Language(langPath, AlphaAgent.getLocaleOfAlphaAgent());

	public static String get(String tag) {
		return language.get(tag);
	}

}
