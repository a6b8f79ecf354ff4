/*
 * Holds one signature ('s') or text block ('t') and converts it to and from the line-based
 * VSIGNATURE text the server exchanges. The string constructor reads a block like the one
 * getDatasetAsVSignature writes. The text is URL-encoded as UTF-8 on the way out and decoded on
 * the way in, so its line breaks survive the line splitting.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.libsi.util.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * Eine Signatur ('s') oder ein Textbaustein ('t')
 */
public class SignatureDataset {
	/**
	 * A new dataset gets a fresh id; a parsed block with a UID line overwrites it.
	 */
	public long lUId = Tools.getUniqueId();
	public String strSigName = "";
	public String strSigText = "";
	public char cType = 's';

	public SignatureDataset() {
	}

	/**
	 * @param vsignature ein Datensatz BEGIN:VSIGNATURE ... END:VSIGNATURE
	 */
	public SignatureDataset(String vsignature) {
		// Lines are matched by prefix; BEGIN, VERSION and unknown lines are skipped, missing keys
		// keep their defaults, and a repeated key takes its last value.
		StringTokenizer st = new StringTokenizer(vsignature, "\n");
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (s.startsWith("UID:")) {
				// A UID that is not a number throws NumberFormatException out of the constructor.
				lUId = Long.parseLong(s.substring(4));
			} else if (s.startsWith("SIGNAME:")) {
				strSigName = s.substring(8);
			} else if (s.startsWith("SIGTEXT:")) {
				try {
					strSigText = URLDecoder.decode(s.substring(8), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (s.startsWith("TYPE:") && s.length() > 5) {
				cType = s.charAt(5);
			}
		}
	}

	/**
	 * Liefert den Datensatz im VSignature-Format; der Text ist URL-kodiert, da der Server die Zeilen trennt
	 */
	public String getDatasetAsVSignature() {
		// Stays empty if the encoding fails, so SIGTEXT is then sent empty.
		String text = "";
		try {
			text = URLEncoder.encode(strSigText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "BEGIN:VSIGNATURE\nVERSION:1.0\n"
			+ "UID:" + lUId + "\n"
			+ "SIGNAME:" + strSigName + "\n"
			+ "SIGTEXT:" + text + "\n"
			+ "TYPE:" + cType + "\n"
			+ "END:VSIGNATURE\n";
	}
}
