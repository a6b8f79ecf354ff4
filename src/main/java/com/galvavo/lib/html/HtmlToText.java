package com.galvavo.lib.html;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.html.parser.ParserDelegator;

// ------------------------------------------------------------------------
/** 
 * converts html to plain text.
 */
public class HtmlToText
{
	static final String LSEP = "\n";

	private static HtmlToText instance = null;

	/** set by the callback between &lt;head&gt; and &lt;/head&gt; */
	boolean inHead = false;
	/** the last output of the callback was a line break */
	private boolean lastIsCRLF = false;


	// --------------------------------------------------
	public static synchronized HtmlToText getInstance()
	{
		if (instance == null)
		{
			instance = new HtmlToText();
		}
		
		return( instance );
	}


	// --------------------------------------------------
	/** synchronized: the instance holds the parser state */
	public synchronized String convert( String html)
	{
		StringBuffer sb = new StringBuffer( html.length());
		inHead = false;
		lastIsCRLF = false;
		
		try
		{
			new ParserDelegator().parse( new StringReader( html), new HtmlToTextCallback( this, sb), true);
		}
		catch (IOException e)
		{
			// not thrown by a StringReader
		}
		
		return( sb.toString() );
	}


	// --------------------------------------------------
	void lastIsCRLF( boolean f)
	{
		lastIsCRLF = f;
	}
}
