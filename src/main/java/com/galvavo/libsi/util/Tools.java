package com.galvavo.libsi.util;

// class fuer allg. tools
public class Tools
{
	private static long lastTimeMillis = System.currentTimeMillis();
	
	public Tools()
	{
	}
	
	// generiert einigermassen eindeutige id
	public static long getUniqueId()
	{
		long timeMillis;
		long uniqueId;
		
		timeMillis = System.currentTimeMillis();
		if(lastTimeMillis >= timeMillis) // solange die uhr nicht vorausliegt, letzten wert hochzaehlen
		{
			timeMillis = ++lastTimeMillis;
		}
		lastTimeMillis = timeMillis;
		
		// auf 13 stellen begrenzen, 3 zufallsstellen anhaengen
		uniqueId = (timeMillis % 10000000000000L) * 1000L + (long)(Math.random() * 1000.0); 
		
		return uniqueId;
	}
}
