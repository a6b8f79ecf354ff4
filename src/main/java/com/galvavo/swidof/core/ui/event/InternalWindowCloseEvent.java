package com.galvavo.swidof.core.ui.event;

import com.galvavo.swidof.core.ui.docking.SplitableFrame;

/**
 * This class is an event that
 * informs a listener, that an
 * internal window is to be closed.
 * 
 * @see IInternalWindowCloseListener
 */
public class InternalWindowCloseEvent 
{
	private SplitableFrame internalPanel;
	
	public InternalWindowCloseEvent(SplitableFrame internalPanel)
	{
		this.internalPanel = internalPanel;
	}
	
	public SplitableFrame getInternalPanel()
	{
		return this.internalPanel;
	}
}
