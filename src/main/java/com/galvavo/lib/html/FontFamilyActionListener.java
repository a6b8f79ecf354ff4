package com.galvavo.lib.html;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.text.StyledEditorKit;

// ------------------------------------------------------------------------
final class FontFamilyActionListener
	implements ActionListener
{
	private JComboBox			comboBox;
	
	
	FontFamilyActionListener(HTMLEditor t_owner_, JComboBox t_comboBox_)
	{
		super();
		this.comboBox = t_comboBox_;
	}
	
	
	// --------------------------------------------------
	public final void actionPerformed( ActionEvent t_event_)
	{
		StyledEditorKit.FontFamilyAction ffa = new StyledEditorKit.FontFamilyAction( "xxx", 
				((Font) this.comboBox.getSelectedItem()).getFamily());
		
		this.comboBox.setFont( (Font) this.comboBox.getSelectedItem());
		
		ffa.actionPerformed( new ActionEvent( this.comboBox, 
				ActionEvent.ACTION_PERFORMED, "xxx"));
	}

}
