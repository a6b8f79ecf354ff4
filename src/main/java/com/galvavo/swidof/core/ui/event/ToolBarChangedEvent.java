package com.galvavo.swidof.core.ui.event;

public class ToolBarChangedEvent
{
	public static final int MODE_ADDITEM = 1;

	private int mode;

	public ToolBarChangedEvent(int mode)
	{
		this.mode = mode;
	}

	public int getMode()
	{
		return this.mode;
	}
}
