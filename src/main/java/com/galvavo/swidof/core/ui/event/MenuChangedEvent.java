package com.galvavo.swidof.core.ui.event;

public class MenuChangedEvent
{
	public static final int MODE_ADDMENU = 1;
	public static final int MODE_DELMENU = 2;
	public static final int MODE_ADDMENUITEM = 3;
	public static final int MODE_DELMENUITEM = 4;

	private int mode;

	public MenuChangedEvent(int mode)
	{
		this.mode = mode;
	}

	public int getMode()
	{
		return this.mode;
	}
}
