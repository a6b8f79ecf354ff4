package com.galvavo.alphaagent._main.folder;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.libalphasi.IAlphaConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * Pane des FolderTrees
 * @see JTree
 */
public class InsetsTree extends JTree implements IAlphaConstants
{
	private static final Logger logger = Logger.getLogger(InsetsTree.class.getName());
	private MediaTracker mediaTracker;
	private static Image background = null;

	public InsetsTree(DefaultTreeModel dtrm, MainPane paMainPane) {
		super(dtrm); 
		setOpaque(false);
		
		DefaultTreeCellRenderer dtcr = new DefaultTreeCellRenderer();
		dtcr.setBackgroundNonSelectionColor(new Color(0, 0, 0, 0));
		setCellRenderer(dtcr);
		                                                                                      
		// ================================ ImageObserver ==========================================
		mediaTracker = new MediaTracker(this);                           

		try {
			String fileName = AlphaAgent.getProperties().getProperty("Customize.FolderBackground", "/images/folderbackground.gif");                     
			URL url = new URL(paMainPane.getBaseURL() + fileName); 
			background = Toolkit.getDefaultToolkit().getImage(url);
			mediaTracker.addImage(background, 0);
			mediaTracker.waitForID(0);
			if (mediaTracker.isErrorID(0)) background = null;                                                                                                                           
		}                                                                     
		catch (Exception e) {      
			logger.info("FolderBaclground not found.");                                                                 
			background = null;                                                                                          
		}                                                                     
	}                                                                     


	/**                                                                                                          
	 * @see javax.swing.JComponent#getInsets()                                                                   
	 */                                                                                                          
	public Insets getInsets() {                   
		return new Insets(1, 3, 1, 1);            
	}                                             
                                               
	/**                                                                                                                                
	 * Zeichnet das Hintergrundbild, oder weiß, wenn keines geladen wurde.
	 * @see javax.swing.JComponent#paintComponent(Graphics)                                                                                        
	 */                                                                                                                                
	public void paintComponent(Graphics g) {
		if (background != null) {                        
			g.drawImage(
				background, 0,0, getWidth(), getHeight(), 
				0,0, background.getWidth(this), background.getHeight(this),           
				this                                                 
			);                                                         
		} else {
			g.setColor(Color.WHITE);
			g.fillRect(0,0,getWidth(),getHeight());
		}
		super.paintComponent(g);
	}
}
