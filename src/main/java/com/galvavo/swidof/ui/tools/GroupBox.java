package com.galvavo.swidof.ui.tools;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class GroupBox extends JPanel{

	public GroupBox (String title) {
		super();
		Border b = new TitledBorder(title);
		this.setBorder(b);
	}
}
