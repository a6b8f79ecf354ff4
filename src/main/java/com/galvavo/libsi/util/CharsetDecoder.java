/*
 * Decodes a header string in the form "=?iso-…?Q?…?=": it takes the charset name from the marker,
 * URL-decodes the text in that charset, and then replaces each three-character escape listed in
 * ENTITIES with the CHARS entry at the same index. Input without that marker is returned
 * unchanged.
 */
package com.galvavo.libsi.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

public class CharsetDecoder {
    public static final String[] ENTITIES = {
            // Umlaute
            "=F6", "=E4", "=FC", "=D6", "=C4", "=DC", "=DF",
            "=3F", "=5C", "=2C",
            // Sonderzeichen
            "=3A", "=3B", "=23", "=2B", "=7E", "=21", "=22", "=A7", "=24", "=25", "=26", "=28", "=29", "=3D", "=3C", "=3E", "=7B", "=5B", "=5D", "=7D", "=2F",
            // Buchstaben
            "=E2", "=EA", "=EE", "=F4", "=FB", "=C2", "=CA", "=CE", "=D4", "=DB", "=E1", "=E9", "=ED", "=F3", "=FA", "=C1", "=C9", "=CD", "=D3", "=DA", "=E0", "=E8", "=EC", "=F2", "=F9", "=C1", "=C9", "=CD", "=D3", "=DA", "=B0", "=B3", "=B2", "=80",
            "=7C","=5E","=60","=B4","=27","=20","=40","=98","=2A",
    };
    /**
     * Must keep the same length and order as ENTITIES, since decode pairs the two arrays by index.
     */
    public static final String[] CHARS = {
            // Umlaute
            "\u00f6", "\u00e4", "\u00fc", "\u00d6", "\u00c4", "\u00dc", "\u00df",
            "?", "\\", ",",
            // Sonderzeichen
            ":", ";", "#", "+", "~", "!", "\"", "\u00a7", "$", "%", "&", "(", ")", "=", "<", ">", "{", "[", "]", "}", "/",
            // Buchstaben
            "\u00e2", "\u00ea", "\u00ee", "\u00f4", "\u00fb", "\ufffd", "\ufffd", "\ufffd", "\ufffd", "\ufffd", "\u00e1", "\u00e9", "\u00ed", "\u00f3", "\u00fa", "\ufffd", "\ufffd", "\ufffd", "\ufffd", "\ufffd", "\u00e0", "\u00e8", "\u00ec", "\u00f2", "\u00f9", "\ufffd", "\ufffd", "\ufffd", "\ufffd", "\ufffd", "\ufffd", "\ufffd", "\ufffd", "\ufffd",
            "|","^","`","\ufffd","'"," ","@","~","*",
    };

    public String decode(String enc) {
        String res;
        // Scann Char-Set
        int pos1 = enc.indexOf("=?iso-");
        if (pos1 >= 0 && enc.indexOf("?Q?") > pos1) {
            int pos2 = enc.indexOf("?Q?")+3;
            // Example: for "=?iso-8859-1?Q?a=3Fb?=", pos1 is 0 and pos2 is 15, so charSet is
            // "iso-8859-1" and the text passed on is "a=3Fb", with the trailing "?=" dropped.
            String charSet = enc.substring(pos1+2, pos2-3);
            System.out.println(charSet);
            res = enc;
            try {
                // Percent and plus are escaped first so URLDecoder keeps them literal, and
                // underscores become spaces; if the charset is unsupported, res keeps the whole
                // input string.
                res = URLDecoder.decode(enc.substring(pos2, enc.length()-2).replace("%", "%25").replace("+", "%2B").replace("_", " "), charSet);
                Charset.forName(charSet);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Decode entities
            for (int i=0; i<ENTITIES.length; i++) {
                int p;
                while ((p = res.indexOf(ENTITIES[i])) >= 0) {
                    // Every entity is three characters long, hence p+3; the loop rescans from the
                    // start until no copy remains, e.g. "a=3Fb" becomes "a?b".
                    res = res.substring(0, p) + CHARS[i] + res.substring(p+3);
                }
            }
        } else
            res = enc;

        return res;
    }
}
