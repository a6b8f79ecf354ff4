package com.galvavo.alphaserver;

import javax.mail.Message;

/**
 * A spam filter the e-mail plug-in asks about each received mail and lets learn from the mails the user moves.
 */
public interface ISpamFilter {
	/**
	 * Returns the spam probability of a mail, 0.01 ... 0.99, or -1 if the filter has no opinion.
	 */
	double isSpam(Message msg, String text);

	/**
	 * Learns a mail (or only its text when msg is null) as spam or not in a thread of its own.
	 */
	Thread learnAsThread(Message msg, String text, boolean spam, int factor);
}
