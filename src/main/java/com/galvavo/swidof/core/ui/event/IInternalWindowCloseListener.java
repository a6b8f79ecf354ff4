package com.galvavo.swidof.core.ui.event;

/**
 *	this interface represents a listener that informs when
 * 	an internal window is to be closed.
 * 
 */
public interface IInternalWindowCloseListener
{
	public void performWindowClosed(InternalWindowCloseEvent evt);
}
