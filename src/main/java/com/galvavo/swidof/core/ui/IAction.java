package com.galvavo.swidof.core.ui;

import javax.swing.Action;

/**
 * An action that the widget factory can put on a button.
 */
public interface IAction extends Action
{
}
