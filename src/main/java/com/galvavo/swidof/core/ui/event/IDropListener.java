package com.galvavo.swidof.core.ui.event;

public interface IDropListener
{
	/**
	 * called when something is dropped onto a splittable frame.
	 * 
	 * @param evt
	 * @return
	 */
	public boolean performDrop(DropEvent evt);
}
