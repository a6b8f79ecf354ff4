package com.galvavo.swidof.core.ui.event;

import com.galvavo.swidof.core.ui.docking.SplitableFrame;

/**
 * @see IDropListener
 */

public class DropEvent
{
	private SplitableFrame internalFrame;
	private int xOnScreen;
	private int yOnScreen;

	public DropEvent(SplitableFrame internalFrame, int xOnScreen, int yOnScreen)
	{
		this.internalFrame = internalFrame;
		this.xOnScreen = xOnScreen;
		this.yOnScreen = yOnScreen;
	}

	public SplitableFrame getInternalSplitableFrame()
	{
		return internalFrame;
	}

	public int getXOnScreen()
	{
		return xOnScreen;
	}

	public int getYOnScreen()
	{
		return yOnScreen;
	}
}
