package com.galvavo.lib.html;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

// ------------------------------------------------------------------------
final class SuperscriptAction
	extends StyledEditorKit.StyledTextAction
{

	/**
	 * Creates a new SuperscriptAction object.
	 * 
	 * @param s_
	 */
	SuperscriptAction(HTMLEditor t_owner_, String s_)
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
			
			boolean b_ = !StyleConstants.isSuperscript( att_);
			
			SimpleAttributeSet sas_ = new SimpleAttributeSet();
			
			StyleConstants.setSuperscript( sas_, b_);
			
			setCharacterAttributes( editor_, sas_, false);
		}

	}

}
