package com.galvavo.alphaserver.emailbayesfilter;

import com.galvavo.libsi.util.DateTime;

/**
 * The Bayes filter's record of one word (table MAILBAYESFILTERWORDS).
 */
public class BayesWord {
	/** The word. */
	public String word;
	/** How often it was seen in mail that is not spam. */
	public int ham;
	/** How often it was seen in spam. */
	public int spam;
	/** Last change, yyyyMMddHHmmss. */
	public String timestamp;
	/** Changed since loaded: to be updated in the table. */
	public boolean changed;
	/** New: to be inserted into the table. */
	public boolean added;

	/** A word loaded from the table. */
	public BayesWord(String word, int ham, int spam, String timestamp) {
		this.word = word;
		this.ham = ham;
		this.spam = spam;
		this.timestamp = timestamp;
	}

	/** A word seen for the first time, in spam or not. */
	public BayesWord(String word, boolean spam) {
		this(word, spam ? 0 : 1, spam ? 1 : 0, DateTime.getTimestamp());
	}
}
