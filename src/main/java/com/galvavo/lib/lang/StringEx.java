package com.galvavo.lib.lang;

// ------------------------------------------------------------------------
/**
 * A mutable variant of String.
 * <br>Not implemented yet:
 * <ul>
 * <li>compareTo
 * <li>copyValueOf
 * <li>getChars
 * <li>equalsIgnoreCase
 * <li>intern
 * <li>lastIndexOf
 * <li>length
 * <li>regionMatches
 * <li>replaceAll
 * <li>split
 * <li>substring
 * <li>toCharArray
 * <li>toLowerCase
 * <li>toUpperCase
 * <li>trim
 * <li>valueOf
 * </ul>
 */
public class StringEx
{
	private String value;
	
	
	// --------------------------------------------------
	/**
	 * Creates a new StringEx object.
	 */
	public StringEx()
	{
		super();
		this.value = new String();
	}
	
	
	// --------------------------------------------------
	/**
	 * Creates a new StringEx object.
	 * @param t_bytes_
	 */
	public StringEx( byte[] t_bytes_)
	{
		super();
		this.value = new String( t_bytes_);
	}
	
	
	// --------------------------------------------------
	/**
	 * Creates a new StringEx object.
	 * @param s_
	 */
	public StringEx( String s_)
	{
		super();
		this.value = new String( s_);
	}
	
	
	// --------------------------------------------------
	/**
	 * Creates a new StringEx object.
	 * @param t_value_
	 */
	public StringEx( StringBuffer t_value_)
	{
		super();
		this.value = new String( t_value_);
	}
	
	
	// --------------------------------------------------
	/**
	 * (non-Javadoc)
	 * @see java.lang.String#equals(java.lang.Object)
	 */
	public boolean equals( Object t_obj_)
	{
		return( this.value.equals( t_obj_ instanceof StringEx ? ((StringEx) t_obj_).value : t_obj_));
	}

	
	// --------------------------------------------------
	/**
	 * (non-Javadoc)
	 * @see java.lang.String#getBytes()
	 */
	public byte[] getBytes()
	{
		return( this.value.getBytes());
	}
	
	
	// --------------------------------------------------
	/**
	 * (non-Javadoc)
	 * @see java.lang.String#indexOf(java.lang.String)
	 */
	public int indexOf( String t_string_)
	{
		return( this.value.indexOf( t_string_));
	}
	
	
	// --------------------------------------------------
	/**
	 * (non-Javadoc)
	 * @see java.lang.String#replace(char, char)
	 */
	public String replace( char t_char_, char t_newChar_)
	{
		char b [] = this.value.toCharArray();
		
		for (int i_ = 0; i_ < this.value.length(); i_++)
		{
			if (b[i_] == t_char_)
			{
				b[i_] = t_newChar_;
			}
		}
		return( new String( b));
	}
	
	
	// --------------------------------------------------
	/**
	 * (non-Javadoc)
	 * @see java.lang.String#replaceFirst(java.lang.String, java.lang.String)
	 */
	public String replaceFirst( String t_regx_, String t_repl_)
	{
		int pos = this.value.indexOf( t_regx_);
		
		if (pos < 0)
		{
			return( this.value);
		}
		int last = pos + t_regx_.length();
		
		this.value = this.value.substring( 0, pos) + t_repl_ 
				+ this.value.substring( last);
		
		return( this.value);
	}

}
