package com.galvavo.alphaagent.email;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class EMailStatusPanel extends JPanel {
	
	private JLabel label = new JLabel();
	private JProgressBar progressBar = new JProgressBar();
	private int height = 15;
	private int width = 320;

	public EMailStatusPanel() {
		GridBagLayout gb = new GridBagLayout();
		setLayout(gb);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		label.setHorizontalAlignment(SwingConstants.LEFT);
		gb.setConstraints(label, gbc);
		add(label);
		gbc.gridx++;
		gbc.weightx = 0;
		progressBar.setIndeterminate(true);
		progressBar.setVisible(false);
		Dimension dim = new Dimension(80, height - 1);
		progressBar.setMinimumSize(dim);
		progressBar.setPreferredSize(dim);
		progressBar.setMaximumSize(dim);
		gb.setConstraints(progressBar, gbc);
		add(progressBar);
		
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(width, height);
	}

	public void setText(String txt) {
		label.setText(txt);
		progressBar.setVisible(txt.length() > 0);
	}

}
