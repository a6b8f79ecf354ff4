/*
 * Tests the Bayes filter without a database: texts are learned, and the resulting counts are read
 * back by a linear search of getWordList. The score tests check how known words, unknown words and
 * a learned sender combine into a spam value.
 */
package com.galvavo.alphaserver.emailbayesfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Iterator;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

/** The Bayes filter's word counts and spam score (without database: the counts live in its word table). */
class BayesFilterTest {
	/**
	 * JUnit creates a new test instance for each test method by default, so each test starts from
	 * its own filter.
	 */
	private final BayesFilter filter = new BayesFilter(null);

	private BayesWord word(String text) {
		for (Iterator it = filter.getWordList().iterator(); it.hasNext();) {
			BayesWord word = (BayesWord) it.next();
			if (word.word.equals(text)) {
				return word;
			}
		}
		return null;
	}

	@Test
	void newWordsAreCountedAsSpamOrHam() {
		BayesWord spam = new BayesWord("wort", true);
		assertEquals(0, spam.ham);
		assertEquals(1, spam.spam);
		// The timestamp of a new word is 14 characters long.
		assertEquals(14, spam.timestamp.length());
		BayesWord ham = new BayesWord("wort", false);
		assertEquals(1, ham.ham);
		assertEquals(0, ham.spam);
	}

	@Test
	void learningCountsEachWordAndMovesCountsBetweenSpamAndHam() {
		// Case is folded, so "Quarzuhr" and "quarzuhr" both count toward one word, giving spam 2.
		filter.learn("Quarzuhr quarzuhr Kolibri und ab", true, 1);
		assertEquals(0, word("quarzuhr").ham);
		assertEquals(2, word("quarzuhr").spam);
		assertEquals(1, word("kolibri").spam);
		assertNull(word("und")); // stop word
		assertNull(word("ab")); // too short

		// Learning the word once as ham moves one count: spam goes from 2 to 1 and ham from 0 to
		// 1.
		filter.learn("quarzuhr", false, 1);
		assertEquals(1, word("quarzuhr").ham);
		assertEquals(1, word("quarzuhr").spam);
	}

	@Test
	void scoreIsTheMeanSpamShareOfTheKnownWords() throws Exception {
		filter.learn("gewinnspiel jackpot", true, 1);
		filter.learn("protokoll sitzung", false, 1);
		// Two words seen only as spam yield 0.99 rather than 1.
		assertEquals(0.99, filter.isSpam(null, "Gewinnspiel Jackpot"), 1e-9);
		// Per-word spam shares of 1, 0 and 0 average to exactly 1/3.
		assertEquals(1 / 3.0, filter.isSpam(null, "gewinnspiel protokoll sitzung"), 1e-9);
		assertEquals(0.5, filter.isSpam(null, "xylophonkonzert"), 1e-9); // nothing known

		// The sender's address is taught as a spam word before the message is checked.
		filter.learn("spammer@werbung", true, 1);
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setFrom(new InternetAddress("spammer@werbung.example"));
		msg.setSubject("protokoll");
		assertEquals(0.99, filter.isSpam(msg, "protokoll sitzung"), 1e-9); // a known spam sender decides
	}
}
