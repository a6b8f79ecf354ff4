package com.galvavo.libsi.util;

import java.awt.Toolkit;

public class OS
{
	public static final int OS_UNKNOWN=0;
	public static final int OS_PDA=1;
	public static final int OS_PC=2;
	public static final int OS_WIN=4;
	public static final int OS_LINUX=8;
	
	public static final int OS_PC_WIN=OS_PC|OS_WIN;
	public static final int OS_PC_LINUX=OS_PC|OS_LINUX;
	
	public static final int OS_PDA_WIN=OS_PDA|OS_WIN;
	public static final int OS_PDA_LINUX=OS_PDA|OS_LINUX;
	
	private static int osType=-1;
	
	public static int getOS()
	{
		if(osType<0)
		{
			if(System.getProperty("os.name").indexOf("Windows") >= 0)
			{
				if(System.getProperty("os.name").indexOf("CE") >= 0)
				{
					osType = OS_PDA_WIN;
				}
				else
				{
					osType = OS_PC_WIN;
				}
			}
			else // wenns nicht windows ists, dann is es linux
			{
				if(Toolkit.getDefaultToolkit().getScreenSize().width >= 640)
				{
					osType = OS_PC_LINUX;
				}
				else
				{
					osType = OS_PDA_LINUX;
				}
			}
		}
		
		return osType;
	}
}
