/*
 * Checks that learning text fills the Bayes filter's word list with per-word counts, and that
 * isSpam turns those counts into a score. Each test learns a few words first and then reads the
 * entries back through the word helper or scores new text.
 */
package com.galvavo.alphaserver.emailbayesfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import bme.b;

import java.util.Iterator;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

/** The Bayes filter's word counts and spam score (without database: the counts live in its word table). */
class BayesFilterTest {
	/**
	 * JUnit 5 builds a new test instance for each test method, so words learnt in one test never
	 * reach another.
	 */
	private final BayesFilter filter = new BayesFilter(null);

	/**
	 * Scans the whole word list and returns the first entry whose text matches exactly, or null if
	 * none does. Callers pass lower case because "Quarzuhr quarzuhr" is expected to count twice
	 * under "quarzuhr".
	 */
	private b word(String text) {
		for (Iterator it = filter.getWordList().iterator(); it.hasNext();) {
			b word = (b) it.next();
			if (word.a.equals(text)) {
				return word;
			}
		}
		return null;
	}

	@Test
	void newWordsAreCountedAsSpamOrHam() {
		// A new entry takes its start counts from its flag: spam sets a_2 to 1, ham sets b to 1.
		b spam = new b("wort", true);
		assertEquals(0, spam.b);
		assertEquals(1, spam.a_2);
		assertEquals(14, spam.b_2.length());
		b ham = new b("wort", false);
		assertEquals(1, ham.b);
		assertEquals(0, ham.a_2);
	}

	@Test
	void learningCountsEachWordAndMovesCountsBetweenSpamAndHam() {
		filter.learn("Quarzuhr quarzuhr Kolibri und ab", true, 1);
		assertEquals(0, word("quarzuhr").b);
		assertEquals(2, word("quarzuhr").a_2);
		assertEquals(1, word("kolibri").a_2);
		assertNull(word("und")); // stop word
		assertNull(word("ab")); // too short

		// Learning the same word as ham afterwards moves one count over, so 2/0 becomes 1/1.
		filter.learn("quarzuhr", false, 1);
		assertEquals(1, word("quarzuhr").b);
		assertEquals(1, word("quarzuhr").a_2);
	}

	@Test
	void scoreIsTheMeanSpamShareOfTheKnownWords() throws Exception {
		filter.learn("gewinnspiel jackpot", true, 1);
		filter.learn("protokoll sitzung", false, 1);
		assertEquals(0.99, filter.isSpam(null, "Gewinnspiel Jackpot"), 1e-9);
		// One spam word and two ham words give (1 + 0 + 0) / 3. Two spam words give 0.99 rather
		// than 1.
		assertEquals(1 / 3.0, filter.isSpam(null, "gewinnspiel protokoll sitzung"), 1e-9);
		assertEquals(0.5, filter.isSpam(null, "xylophonkonzert"), 1e-9); // nothing known

		filter.learn("spammer@werbung", true, 1);
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setFrom(new InternetAddress("spammer@werbung.example"));
		msg.setSubject("protokoll");
		assertEquals(0.99, filter.isSpam(msg, "protokoll sitzung"), 1e-9); // a known spam sender decides
	}
}
