package com.galvavo.swidof.core.ui.event;

public interface IMenuChangedListener
{
	public void performMenuChanged(MenuChangedEvent evt);
}
