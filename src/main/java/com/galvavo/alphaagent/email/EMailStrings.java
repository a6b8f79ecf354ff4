package com.galvavo.alphaagent.email;

/**
 * Texte der E-Mail-Oberflaeche, aus derselben Sprachdatei wie L
 */
final class EMailStrings {
	static String get(String id) {
		return L.get(id);
	}
}
