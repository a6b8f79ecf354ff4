/*
 * Reads INI-style text from a URL into a hashtable keyed by lowercased "section.key" and serves
 * typed lookups on it. A "[name]" line sets the key prefix; a line containing '=' stores the text
 * after the first '=' under prefix plus name; all other lines are ignored. The getSection* readers
 * build the same key form, go through getProperty and convert its result. A null URL marks the
 * object empty, so every lookup returns its default.
 */
package com.galvavo.libsi.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class PropertiesEx
{
	private Hashtable properties;
	private boolean empty=false;
	private boolean warningEnabled=false;
	
	public PropertiesEx()
	{
		properties=new Hashtable();
	}
	
	public PropertiesEx(URL src)
	throws IOException
	{
		this();
		
		if(src == null)
		{
			empty=true;
			return;
		}
		
		StringTokenizer t;
		String line;
		String section="";
		int x;
		
		// StringTokenizer drops empty lines, and trim removes a trailing "\r".
		t = new StringTokenizer(readStringFromUrl(src),"\n");
		
		while(t.hasMoreTokens())
		{
			line = t.nextToken().trim();
			
			if(line.startsWith("[") && line.endsWith("]"))
			{
				section = line.substring(1, line.length()-1).trim() + "."; // conf-sektion
			}
			else if((x = line.indexOf("=")) >= 0)
			{
				// Only the key is lowercased; the value keeps its case, and a later duplicate key
				// overwrites an earlier one.
				properties.put((section+line.substring(0, x).trim()).toLowerCase(), line.substring(x+1).trim());
			}
		}
	}
	
	public void setWarning(boolean onOff)
	{
		warningEnabled=onOff;
	}
	
	public void addProperty(String group, String name, String value)
	{
		properties.put(group.toLowerCase() + "." + name.toLowerCase(), value);
	}
    
    public String getProperty(String key)
	{
    	return getProperty(key.toLowerCase(), "");
	}
    
	public String getProperty(String key, String defaultVal)
	{
		String ret;
		Object obj;
		int trenner;
		
		// When empty, the default still goes through the ';' cut below. A missing key returns the
		// default uncut, optionally after printing a warning.
		if (empty)
		{
			ret = defaultVal;
		}
		else if((obj = properties.get(key.toLowerCase())) == null)
		{
			if(warningEnabled)
				System.out.println("Property-Warning: \""+key+"\" not found!");
			return defaultVal;
		}
		else
		{
			ret = obj.toString();
		}
		
		// alle zeichen, die nach dem strichpunkt folgen abschneiden
		if((trenner = ret.lastIndexOf(";"))>0)
		{
			ret = ret.substring(0,trenner);
		}
		
		return ret ;
	}
	
	public String getSectionProperty(String sec,String key, String defaultVal)
	{
		return getProperty(sec.toLowerCase()+"."+key.toLowerCase(), defaultVal);
	}
	
	public boolean getSectionPropertyBoolean(String sec,String key, String defaultVal)
	{
		String ret;
		ret=getSectionProperty(sec.toLowerCase(),key.toLowerCase(),defaultVal);
		// True for any value starting with "1" (e.g. "10") or equal to "true" in any case.
		if(ret.startsWith("1") || ret.equalsIgnoreCase("true")) return true;
		else return false;
	}
	
	public int getSectionPropertyColorInt(String sec,String key, String defaultVal)
	{
		String ret;
		int ofs;
		int ret_r=0,ret_g=0,ret_b=0;
		
		ret=getSectionProperty(sec.toLowerCase(),key.toLowerCase(),defaultVal);
		
		// A bare "ff8000" becomes "0xff8000". A 10-character "0xAARRGGBB" sets ofs to 2, which
		// skips the first digit pair.
		if(ret.indexOf(',')<0 && !ret.toLowerCase().startsWith("0x")) ret = "0x" + ret;
		
		if(ret.toLowerCase().startsWith("0x"))
		{
			if(ret.length() == 10) ofs = 2;
			else ofs=0;
			// Each pass decodes the two characters at i+2 and i+3; for "0xff8000", i = 0, 2, 4
			// give r=255, g=128, b=0, so the result is 0xFF8000.
			for(int i = ofs; i + 3 < ret.length() ; i += 2)
			{
				int val;
				char tmp = ret.toLowerCase().charAt(i + 2);
				
				if(tmp < 'a')
				{
					val = tmp - '0';
				}
				else
				{
					val = tmp - 'a' + 10;
				}
				
				tmp=ret.toLowerCase().charAt(i + 3);
				
				if(tmp < 'a')
				{
					val = (val << 4) + (tmp - '0');
				}
				else
				{
					val = (val << 4) + (tmp - 'a' + 10);
				}
				switch(i - ofs)
				{
					case 0:
						ret_r = val;
						break;
					case 2:
						ret_g = val;
						break;
					case 4:
						ret_b = val;
						break;
				}
			}
			return (ret_r << 16) | (ret_g << 8 ) | (ret_b);
		}
		else
		{
			// Decimal "r,g,b": each part runs to the next non-digit, and i=++j skips one
			// separator. Fewer than three numbers make new Integer("") throw
			// NumberFormatException.
			ret = ret.replace(" ", "");
			for(int i = 0, j = 0, k = 0; k < 3; k++)
			{
				for(;j < ret.length() && ret.charAt(j) >= '0' && ret.charAt(j) <= '9'; j++);
				
				int val = new Integer(ret.substring(i, j));
				
				switch(k)
				{
					case 0:
						ret_r = val;
						break;
					case 1:
						ret_g = val;
						break;
					case 2:
						ret_b = val;
						break;
				}
				i = ++j;
			}
			
			return (ret_r << 16) | (ret_g << 8 ) | ret_b;
		}
	}
	
	public double getSectionPropertyDouble(String sec,String key, double defaultVal)
	{
		String ret;
		
		ret=getSectionProperty(sec.toLowerCase(),key.toLowerCase(),new Double(defaultVal).toString());
		
        try
		{
			// An unparsable value yields Double.MAX_VALUE, not the default.
			return new Double(ret).doubleValue();
		}
		catch(Exception e)
		{
	        return Double.MAX_VALUE;
		}
	}
	
	public int getSectionPropertyInt(String sec,String key, int defaultVal)
	{
		String ret;
		
		ret=getSectionProperty(sec.toLowerCase(),key.toLowerCase(),Integer.toString(defaultVal));
		
		// A non-numeric value throws NumberFormatException.
		return new Integer(ret).intValue();
	}
	
    public String readStringFromUrl(URL url) throws IOException
	{
		StringBuffer sb;
		InputStream in;
		int i=0;
		byte[] b=new byte[1024];
		
		sb=new StringBuffer();
		
		in=url.openStream();

		// Reads 1024-byte chunks until read returns -1, decoding each with the platform default
		// charset.
		while(i!=-1)
		{
			if((i=in.read(b,0,1024))>0)
			{
		        sb.append(new String(b,0,i));
			}
		}
		
		in.close();
		
		return sb.toString();
	}
    
    public void setSectionProperty(String sec, String key, String value)
    {
    	properties.put(sec.toLowerCase()+'.'+key.toLowerCase(), value);
    }
    
    public Hashtable getHashtable()
    {
    	// Returns the live table, so changes made through it affect later lookups.
    	return this.properties;
    }
}
