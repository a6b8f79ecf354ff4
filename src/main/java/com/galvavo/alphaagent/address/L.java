package com.galvavo.alphaagent.address;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.lib.lang.Language;
import com.galvavo.libalphasi.RuntimeInfo;

public class L {

	private final static String langBasePath = RuntimeInfo.getPluginURL() + "/com.galvavo.alphaagent.address/lang/address";
	private static Language language = new Language(langBasePath, AlphaAgent.getLocaleOfAlphaAgent());

	public static String get(String key) {
		return language.get(key);
	}

}
