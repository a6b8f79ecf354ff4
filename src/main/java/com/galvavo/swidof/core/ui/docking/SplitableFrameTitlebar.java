/*
 * Title strip shown at the top of a SplitableFrame, with a spacer label on the left, the title in
 * the center and a close button on the right whose clicks go to an ActionManager. Mouse and motion
 * events on the strip are forwarded to the frame, so pressing and dragging the title bar drives
 * the frame's drag-and-drop docking.
 */
package com.galvavo.swidof.core.ui.docking;

import com.galvavo.swidof.core.ui.ActionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class SplitableFrameTitlebar extends JPanel
{
	private SplitableFrame frame = null;

	private JLabel titleLabel = null;
	private JLabel westLabel = null;
	private JButton closeButton = null;

	private ActionManager actionManager = new ActionManager();


	public SplitableFrameTitlebar(SplitableFrame frame) {
		this(frame, null);
	}

	public SplitableFrameTitlebar(SplitableFrame frame, String title)
	{
		this.frame = frame;

		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		BorderLayout layout = new BorderLayout();
		layout.setHgap(3);
		setLayout(layout);

		westLabel = new JLabel("");
		add(westLabel, BorderLayout.WEST);

		titleLabel = new JLabel(title);
		titleLabel.setBackground(Color.GRAY);
		add(titleLabel, BorderLayout.CENTER);

		{
			// A non-empty title gets a 16 by 16 text button. An empty or null title gets a 4 by 4
			// icon button loaded from a resource next to this class; a load failure is only
			// reported to stderr, and the button then has no icon.
			if(title != null && title.length() > 0) {
				closeButton = new JButton("X");
				closeButton.setPreferredSize(new Dimension(16,16));
			}
			else
			{
				closeButton = new JButton();
				try {
					URL url = getClass().getResource("images/close-4x4.png");
					closeButton.setIcon(new ImageIcon(url));
				}
				catch(Exception e) {
					System.err.println("[SplitableFrameTitelbar#SplitableFrameTitelbar(..)] Error loading image: " + e.getMessage());
				}
				closeButton.setPreferredSize(new Dimension(4,4));
			}
		} // if
		closeButton.setToolTipText("Schlie\u00dfen");
		closeButton.addActionListener(actionManager);
        try {
     	   System.err.println("[SplitableFrameTitelbar] Error!!");
        } catch (Exception e) { e.printStackTrace();}
		closeButton.setBorder(BorderFactory.createEmptyBorder());
		
		add(closeButton, BorderLayout.EAST);

		addMouseListener( frame );
		addMouseMotionListener( frame );
	}


	/**
	 * Overrides Component.getParent to return the frame passed to the constructor, typed as
	 * SplitableFrame, rather than the Swing container.
	 */
	public SplitableFrame getParent()
	{
		return frame;
	} // getParent


	public void setTitle(String title) {
		titleLabel.setText(title);
	}

}
