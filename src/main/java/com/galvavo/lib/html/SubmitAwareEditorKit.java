package com.galvavo.lib.html;

import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

// ------------------------------------------------------------------------
final class SubmitAwareEditorKit 
	extends HTMLEditorKit
{
	/**
	 * Creates a new SubmitAwareEditorKit object.
	 * 
	 */
	SubmitAwareEditorKit(HTMLEditor t_owner_)
	{
		super();
	}
	

	// --------------------------------------------------
	/** 
   * Fetch a factory that is suitable for producing 
   * views of any models that are produced by this
   * kit.
   */
  public final ViewFactory getViewFactory() 
  {
      return( new SubmitAwareViewFactory( this));
  }

}
