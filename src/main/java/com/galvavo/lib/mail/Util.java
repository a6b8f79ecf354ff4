package com.galvavo.lib.mail;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Mail helpers.
 */
public final class Util {
	private Util() {
	}

	/** Parses the RFC 822 source of a mail (one char per byte). */
	public static Message stringToMessage(String rfc822) throws MessagingException, UnsupportedEncodingException {
		return new MimeMessage(Session.getDefaultInstance(new Properties()),
				new ByteArrayInputStream(rfc822.getBytes("ISO-8859-1")));
	}
}
