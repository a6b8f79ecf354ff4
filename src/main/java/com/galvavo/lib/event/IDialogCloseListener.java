/*
 * Implemented by whoever must hear, through a DialogCloseEvent, that a dialog closed.
 */
package com.galvavo.lib.event;

public interface IDialogCloseListener {
	void performDialogClose(DialogCloseEvent evt);
}
