package bme;

import com.galvavo.libsi.util.DateTime;

/**
 * The Bayes filter's record of one word (table MAILBAYESFILTERWORDS).
 */
public class b {
	/** The word. */
	public String a;
	/** How often it was seen in mail that is not spam. */
	public int b;
	/** How often it was seen in spam. */
	public int a_2;
	/** Last change, yyyyMMddHHmmss. */
	public String b_2;
	/** Changed since loaded: to be updated in the table. */
	public boolean a_3;
	/** New: to be inserted into the table. */
	public boolean b_3;

	/** A word loaded from the table. */
	public b(String word, int ham, int spam, String timestamp) {
		a = word;
		b = ham;
		a_2 = spam;
		b_2 = timestamp;
	}

	/** A word seen for the first time, in spam or not. */
	public b(String word, boolean spam) {
		this(word, spam ? 0 : 1, spam ? 1 : 0, DateTime.getTimestamp());
	}
}
