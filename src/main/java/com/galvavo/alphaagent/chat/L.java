package com.galvavo.alphaagent.chat;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.lib.lang.Language;
import com.galvavo.libalphasi.RuntimeInfo;

public class L {
	private final static String bundlePath = RuntimeInfo.getPluginURL() + "/com.galvavo.alphaagent.chat/lang/chat";
	private static Language language = new Language (bundlePath, AlphaAgent.getLocaleOfAlphaAgent());

	public static String get(String aKey) {
		return language.get (aKey);
	}
}
