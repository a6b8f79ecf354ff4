package com.galvavo.swidof.core.ui.event;

public interface IToolBarChangedListener
{
	public void performToolBarChanged(ToolBarChangedEvent evt);
}
