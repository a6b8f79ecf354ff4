package com.galvavo.lib.html;

// ------------------------------------------------------------------------
/** 
 * converts a text to html.
 */
public class TextToHtml
{
	/**
	 * Built on the first getInstance call and shared afterwards; the converter keeps no other
	 * state.
	 */
	private static TextToHtml instance = null;
	
	
	// --------------------------------------------------
	public static TextToHtml getInstance()
	{
		if (instance == null)
		{
			instance = new TextToHtml();
		}
		
		return( instance );
	}

	
	// --------------------------------------------------
	private static String escape( String t_s_)
	{
		StringBuffer sb = new StringBuffer( t_s_.length() + 16);
		
		for (int i = 0; i < t_s_.length(); i++)
		{
			char c = t_s_.charAt( i);
			
			if (c == '&')		sb.append( "&amp;");
			else if (c == '<')	sb.append( "&lt;");
			else if (c == '>')	sb.append( "&gt;");
			else if (c == '"')	sb.append( "&quot;");
			else				sb.append( c);
		}
		return( sb.toString());
	}

	
	// --------------------------------------------------
	public String convert( String t_s_)
	{
		String s_ = t_s_;
		
		int pos = s_.indexOf( "http://");
		
		int n = s_.length();
		StringBuffer sb = new StringBuffer( n + 100 );
		
		int offs = 0;
		
		sb.append( "<html><body>");
		
		while (pos >= 0)
		{
			sb.append( escape( s_.substring( offs, pos)));
			
			offs = pos;
			int semicolon = 0;
			
			while (++offs < n)
			{
				if (	(s_.charAt( offs) >= 'a' && s_.charAt( offs) <= 'z')
					 ||
						(s_.charAt( offs) >= 'A' && s_.charAt( offs) <= 'Z')
					 ||
						(s_.charAt( offs) >= '0' && s_.charAt( offs) <= '9')
					 ||
						(s_.charAt( offs) == '.')
					 ||
						(s_.charAt( offs) == '#')
					 ||
						(s_.charAt( offs) == '-')
					 ||
						(s_.charAt( offs) == '/')
					 ||
						(s_.charAt( offs) == ':' && semicolon <= 0)
					 ||
						(s_.charAt( offs) == '?')
					 ||
						(s_.charAt( offs) == '=')
					 ||
						(s_.charAt( offs) == '&')
					 ||
						(s_.charAt( offs) == '%')
					 ||
						(s_.charAt( offs) == '_')
					 ||
						(s_.charAt( offs) == '+')
					)
				{
					if (s_.charAt( offs) == ':')
					{
						semicolon++;
					}
				}
				else
				{
					break;
				}
			}
			String link = s_.substring( pos, offs);
			
			if (link.endsWith( ".") 
					|| link.endsWith( "?") 
					|| link.endsWith( "&") 
					|| link.endsWith( "=")
					|| link.endsWith( "%"))
			{
				link= link.substring( 0, link.length() - 1);
				--offs;
			}
			sb.append( "<a href=\"");
			sb.append( link);
			sb.append( "\">");
			sb.append( link);
			sb.append( "</a>");
			
			pos = s_.indexOf( "http://", offs);
		}
		sb.append( escape( s_.substring( offs)));
		sb.append( "</body></html>");
		
		s_ = sb.toString();
		
		String newline = "\n";
		
		char check = 13;
		
		// Uses "\n" when present, else "\r"; check holds the other character so a CR LF pair gets
		// one <br> in front of both.
		pos = s_.indexOf( 10);
		
		if (pos < 0)
		{
			pos = s_.indexOf( 13);
			newline = "\r"; 
			check = 10;
		}
		if (pos < 0)
		{
			return( s_);
		}
		sb = new StringBuffer( s_);

		
		while (pos > 0)
		{
			// Four characters of "<br>" plus the break itself; if a \r sits at p before the \n,
			// <br> goes in at p and the next search starts at p+6, past the pair.
			int ll = 5;
			
			if (sb.charAt( pos - 1) == check
					|| sb.charAt( pos - 1) == check)
			{
				ll = 6;
				--pos;
			}
			sb.insert( pos, "<br>");
			
			if (pos + ll >= sb.length())
			{
				break;
			}
			pos = sb.indexOf( newline, pos + ll);
		}
		// ---------------------------------------------------------------
		// 2. Schritt: konvertiere Leerzeichen
		// ---------------------------------------------------------------
		pos = sb.indexOf( "  ");	// mehrere Blanks in Folge?
		if (pos < 0)
		{
			return( sb.toString());
		}
		
		// In a run of three blanks the first two become &nbsp; and the last stays a blank, since
		// each search resumes right after the replaced one.
		while (pos > 0)
		{
			if (pos + 1 < sb.length())
			{
				if (sb.charAt( pos + 1) == ' ')	// verdoppelter blank?
				{
					sb.deleteCharAt( pos);		// dann einen wegschmei?en ...
					sb.insert( pos, "&nbsp;");	// und einen gegen "&nbsp;" ersetzen
				}
			}
			pos = sb.indexOf( " ", pos + 1);
		}
		return( sb.toString());
	}
}
