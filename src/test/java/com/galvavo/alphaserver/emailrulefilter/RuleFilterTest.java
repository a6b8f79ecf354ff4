/*
 * Checks that the rule filter scores 0.0 when the subject holds its marker and -1.0 otherwise, and
 * that it learns nothing.
 */
package com.galvavo.alphaserver.emailrulefilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

/** The rule filter: its subject rules mark the program's own mails as no spam, else it has no opinion. */
class RuleFilterTest {
	/**
	 * Builds a message that has a subject but no sender or body.
	 */
	private static MimeMessage mail(String subject) throws Exception {
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setSubject(subject);
		return msg;
	}

	@Test
	void subjectRulesDecide() throws Exception {
		RuleFilter filter = new RuleFilter();
		assertEquals(0.0, filter.isSpam(mail("Re: ** AlphaAgent Lizenz"), "text"), 0);
		assertEquals(0.0, filter.isSpam(mail("**** Bestellung 4711"), "text"), 0);
		// The marker counts only in the subject: in the text it still gives -1.0.
		assertEquals(-1.0, filter.isSpam(mail("Gewinnspiel"), "** AlphaAgent"), 0);
		// A message without a subject also gives -1.0.
		assertEquals(-1.0, filter.isSpam(new MimeMessage(Session.getInstance(new Properties())), "text"), 0);
		assertNull(filter.learnAsThread(null, "text", true, 1));
	}
}
