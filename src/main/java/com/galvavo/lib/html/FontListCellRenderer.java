package com.galvavo.lib.html;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

// ------------------------------------------------------------------------
final class FontListCellRenderer 
	extends DefaultListCellRenderer
{
	FontListCellRenderer(HTMLEditor t_owner_)
	{
		super();
	}
	

	// --------------------------------------------------
	public final Component getListCellRendererComponent( JList list_, Object o_,
  		int i_, boolean b_, boolean b2_)
  {
  	Font theFont = (Font) o_;
  	JLabel l_ = (JLabel) super.getListCellRendererComponent( list_, 
  			theFont.getFamily(), i_, b_, b2_);
  	l_.setFont( theFont);
  	return( l_);
  }

}
