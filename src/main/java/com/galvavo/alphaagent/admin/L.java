package com.galvavo.alphaagent.admin;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.lib.lang.Language;
import com.galvavo.libalphasi.RuntimeInfo;

public class L {
	
	private static final String langPath = RuntimeInfo.getPluginURL() + "/com.galvavo.alphaagent.admin/lang/admin";
	private static Language language = new Language(langPath, AlphaAgent.getLocaleOfAlphaAgent());

	
	public static String get(String key) {
		return (language.get(key));
	}
	
}
