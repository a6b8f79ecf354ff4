package com.galvavo.lib.swing;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/*
 * UndoEditHandler.java This class passes the UndoableEditEvent to the
 * UndoManager of the panel and updates the undo/redo state.
 */
final class UndoEditHandler implements UndoableEditListener
{
	private HTMLEditorPanel panel;
	UndoEditHandler(HTMLEditorPanel panel)
	{
		this.panel = panel;
	}

    /**
     *  Notification that an undoable edit has happened, so stash it for
     *  later undo/redo actions
     */
    public final void undoableEditHappened(UndoableEditEvent e)
    {
		panel.undoManager.addEdit(e.getEdit());
		panel.undoStateTracker.updateState();
		panel.editStateTracker.updateState();
    }
}
