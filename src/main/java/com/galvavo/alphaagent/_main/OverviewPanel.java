package com.galvavo.alphaagent._main;

import javax.swing.JPanel;

/**
 * Show a very basic panel.
 */
public class OverviewPanel extends JPanel {
}
