package com.galvavo.lib.html;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

// ------------------------------------------------------------------------
final class SubscriptAction
	extends StyledEditorKit.StyledTextAction
{

	/**
	 * Creates a new SubscriptAction object.
	 * 
	 * @param s_
	 */
	SubscriptAction(HTMLEditor t_owner_, String s_)
	{
		super( s_);
	}
	

	// --------------------------------------------------
	public final void actionPerformed( ActionEvent t_actionEvent_)
	{
		JEditorPane editor_ = getEditor( t_actionEvent_);
		
		if (editor_ != null)
		{
			StyledEditorKit styledEditorKit_ = getStyledEditorKit( editor_);
			MutableAttributeSet att_ = styledEditorKit_.getInputAttributes();
			
			boolean b_ = !StyleConstants.isSubscript( att_);
			
			SimpleAttributeSet sas_ = new SimpleAttributeSet();
			
			StyleConstants.setSubscript( sas_, b_);
			
			setCharacterAttributes( editor_, sas_, false);
		}

	}

}
