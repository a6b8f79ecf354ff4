package com.galvavo.alphaagent.email;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.lib.lang.Language;
import com.galvavo.libalphasi.RuntimeInfo;

public class L {
	
    private final static String langPath = RuntimeInfo.getPluginURL()+"/com.galvavo.alphaagent.email/lang/email";
    private static Language language = new Language(langPath, AlphaAgent.getLocaleOfAlphaAgent());

    public static String get(String id) {
        return language.get(id);
    }
}
