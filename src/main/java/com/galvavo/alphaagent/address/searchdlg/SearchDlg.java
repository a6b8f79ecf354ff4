/*
 * Builds a modeless search dialog over the address data, with a text field, a search button, two
 * option boxes and a ResultPanel below them. Pressing the button, or Enter because it is the
 * default button, tests each dataset in addrData in order and keeps the indices of those with a
 * field containing the text. For each hit it copies seven display fields and the uid into the rows
 * passed to ResultPanel.setData. The layout reuses one GridBagConstraints object, so a setting
 * stays in force for later cells until it is reset. Closing the window disposes the dialog.
 */
package com.galvavo.alphaagent.address.searchdlg;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent.address.AddrData;
import com.galvavo.alphaagent.address.AddrDataset;
import com.galvavo.alphaagent.address.AddressPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * Search dialog
 */
public class SearchDlg extends JDialog implements ActionListener, ComponentListener, WindowListener {

	// Speichert die "echten" Daten
	private AddrData addrData;	
	
	// Das MainPane, um die Position des Dialoges zu ermitteln
	private MainPane mainPane;	
	
	// Das AddressPanel, da hier die Funktion zum Anlegen eines Dialoges verwendet wird
	private AddressPanel addressPanel;

	private JTextField searchField;
	private JButton searchButton;
	
    private JCheckBox caseSensitiveBox;
    private JCheckBox includeNotesBox;

    private ResultPanel resultPanel;
    	
	/**
	 * Ctor
	 */
	public SearchDlg (MainPane mainPane, AddressPanel addressPanel, AddrData addrData) {
        // Passing false makes the dialog modeless, so the main frame stays usable while searching.
        super(mainPane.getMainFrame(), "Suchen", false);

        this.mainPane = mainPane;
        this.addressPanel = addressPanel;
        this.addrData = addrData;
        
		// Init.
		JDialog dialog = this;
		GridBagLayout dialogGb = new GridBagLayout();
   	    GridBagConstraints dialogGc = new GridBagConstraints();
	    Container cp = dialog.getContentPane();
		
	    searchField = new JTextField(30);
	    JTextField oTxt1 = new JTextField(50);
	    searchButton = new JButton("Suchen");
	    searchButton.addActionListener(this);
	    // As the root pane's default button, Enter in the search field starts a search without a
	    // click.
	    getRootPane().setDefaultButton(searchButton);
	    
	    
		// Set up constraints
	    dialogGc.fill = GridBagConstraints.BOTH;
	    cp.setLayout(dialogGb);

	    
    	// First grid row holds the label, the field and the button, each with a bottom inset of 10
    	// that spaces them from the checkboxes.
    	dialogGc.insets = new Insets (2, 2, 10, 2);
    	Label label = new Label("Suchen nach:");
    	dialogGc.gridx = 0;
    	dialogGc.gridy = 0;
		dialogGc.gridwidth = 1;	
		dialogGc.weightx = 0.0;
		dialogGb.setConstraints(label, dialogGc);
    	cp.add(label);
	    
    	
    	dialogGc.insets = new Insets (2, 2, 10, 2);
	    dialogGc.gridx++;
	    dialogGc.gridwidth = 1;	
	    // Only the field gets horizontal weight, so widening the dialog stretches the field but
	    // not the label or the button.
	    dialogGc.weightx = 1.0;
		dialogGb.setConstraints(searchField, dialogGc);
	    cp.add(searchField);
	    
	    dialogGc.insets = new Insets (2, 2, 10, 2);
	    dialogGc.gridx++;
	    dialogGc.gridwidth = 1;	
	    dialogGc.weightx = 0.0;
		dialogGb.setConstraints(searchButton, dialogGc);
	    cp.add(searchButton);

	    
	    // A left inset of 30 indents the option boxes, while fill NONE and anchor WEST keep each
	    // at its natural size on the left; the notes box below inherits both settings.
	    dialogGc.insets = new Insets (2, 30, 0, 2);
	    caseSensitiveBox = new JCheckBox("Groß-/Kleinschreibung unterscheiden");
	    dialogGc.gridx = 0;
	    dialogGc.gridy++;
	    // A gridwidth of 3 spans the label, field and button columns of the first row.
	    dialogGc.gridwidth = 3;	
	    dialogGc.weightx = 0.0;
	    dialogGc.fill = GridBagConstraints.NONE;
	    dialogGc.anchor = GridBagConstraints.WEST;
		dialogGb.setConstraints(caseSensitiveBox, dialogGc);
	    cp.add(caseSensitiveBox);
	    
	    dialogGc.insets = new Insets(1, 30, 10, 2);
	    includeNotesBox = new JCheckBox("Anmerkungen mit durchsuchen");
	    dialogGc.gridx = 0;
	    dialogGc.gridy++;
	    dialogGc.gridwidth = 3;	
	    dialogGc.weightx = 0.0;
		dialogGb.setConstraints(includeNotesBox, dialogGc);
	    cp.add(includeNotesBox);
	    
	    
	    JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
	    dialogGc.insets = new Insets(2, 2, 6, 2);
	    dialogGc.gridx = 0;
	    dialogGc.gridy++;
	    dialogGc.gridwidth = 3;	
	    dialogGc.weightx = 0.0;
	    // Fill goes back to BOTH so that the separator, the heading and the results stretch across
	    // the full width.
	    dialogGc.fill = GridBagConstraints.BOTH;
		dialogGb.setConstraints(sep, dialogGc);
	    cp.add(sep);

	    
	    dialogGc.insets = new Insets(2, 2, 2, 2);
	    Label trlLabel = new Label("Suchergebnisse");
	    dialogGc.gridx = 0;
	    dialogGc.gridy++;
	    dialogGc.gridwidth = 3;	
	    dialogGc.weightx = 0.0;
		dialogGb.setConstraints(trlLabel, dialogGc);
	    cp.add(trlLabel);
	    
	    
	    dialogGc.insets = new Insets(2, 2, 2, 2);
	    resultPanel = new ResultPanel(addressPanel);
	    dialogGc.gridx = 0;
	    dialogGc.gridy++;
	    dialogGc.gridwidth = 3;	
	    dialogGc.weightx = 1.0;
	    // Only the results row has vertical weight, so any extra height from resizing goes to the
	    // table.
	    dialogGc.weighty = 1.0;
		dialogGb.setConstraints(resultPanel, dialogGc);
	    cp.add(resultPanel);

	    
	    // Pack items
	    dialog.pack();
	    
		// Add listener
		dialog.addWindowListener(this);
		dialog.addComponentListener(this);

		// center the dialog
		Point mainLoc = this.mainPane.getLocation();
		// Places the dialog at mainPane's location plus half the leftover space, shifted right by
		// 20 and down by 40, using the size that pack() just set; for example, a main width of 800
		// and a dialog width of 600 give x = location.x + 100 + 20.
		Dimension mainSize = this.mainPane.getSize();
		this.setLocation(
				mainLoc.x + (mainSize.width - this.getWidth()) / 2 + 20, 
				mainLoc.y + (mainSize.height - this.getWidth()) / 2 + 40);
	}



	/**
	 * Reaktion auf Button.
	 */
    public void actionPerformed(ActionEvent e) {
    	// The dialog listens only to its own search button, but the source check keeps any other
    	// action source from starting a search.
    	if (e.getSource() == searchButton) {    
    		// Holds Integer indices into addrData, added in scan order so the results keep the
    		// order of the data.
    		Vector vResults = new Vector();
    		for (int i = 0; i < addrData.size(); i++) {
        		AddrDataset oAddr = addrData.getAddr(i);
        		
        		String str;
        		// The search text is read again for each dataset; in case-sensitive mode each
        		// field is tested with a raw substring match.
        		if (caseSensitiveBox.isSelected()) {
        			str = searchField.getText();
        			// A match in any one field is enough; the note field counts only while the
        			// notes box is ticked.
        			if (
        					   oAddr.strOrg.indexOf(str) >= 0
                            || oAddr.strOrg2.indexOf(str) >= 0        
                            || oAddr.strTitle.indexOf(str) >= 0       
                            || oAddr.strLastName.indexOf(str) >= 0    
                            || oAddr.strFirstName.indexOf(str) >= 0   
                            || oAddr.strStreet.indexOf(str) >= 0      
                            || oAddr.strZipcode.indexOf(str) >= 0     
                            || oAddr.strCity.indexOf(str) >= 0        
                            || oAddr.strCountry.indexOf(str) >= 0     
                            || oAddr.strEMail.indexOf(str) >= 0       
                            || oAddr.strTel.indexOf(str) >= 0         
                            || oAddr.strMobile.indexOf(str) >= 0      
                            || oAddr.strFax.indexOf(str) >= 0         
                            || oAddr.strUrl.indexOf(str) >= 0         
                            || (includeNotesBox.isSelected() && 
                                   oAddr.strNote.indexOf(str) >= 0 )         
                    ) { 
        				vResults.addElement(new Integer(i));
        			}
        		
        		} else {
        			// Otherwise both the query and each field are lower-cased before the substring
        			// test, so the query "Berlin" becomes "berlin" and matches a city "BERLIN".
        			str = searchField.getText().toLowerCase();
        			if (
 					   oAddr.strOrg.toLowerCase().indexOf(str) >= 0
                     || oAddr.strOrg2.toLowerCase().indexOf(str) >= 0        
                     || oAddr.strTitle.toLowerCase().indexOf(str) >= 0       
                     || oAddr.strLastName.toLowerCase().indexOf(str) >= 0    
                     || oAddr.strFirstName.toLowerCase().indexOf(str) >= 0   
                     || oAddr.strStreet.toLowerCase().indexOf(str) >= 0      
                     || oAddr.strZipcode.toLowerCase().indexOf(str) >= 0     
                     || oAddr.strCity.toLowerCase().indexOf(str) >= 0        
                     || oAddr.strCountry.toLowerCase().indexOf(str) >= 0     
                     || oAddr.strEMail.toLowerCase().indexOf(str) >= 0       
                     || oAddr.strTel.toLowerCase().indexOf(str) >= 0         
                     || oAddr.strMobile.toLowerCase().indexOf(str) >= 0      
                     || oAddr.strFax.toLowerCase().indexOf(str) >= 0         
                     || oAddr.strUrl.toLowerCase().indexOf(str) >= 0         
                     || (includeNotesBox.isSelected() && 
                            oAddr.strNote.toLowerCase().indexOf(str) >= 0 )         
                    ) { 
                vResults.addElement(new Integer(i));
                }
                }
        		// This block sits inside the loop, so it runs after every dataset and rebuilds the
        		// rows from all hits found so far; the last pass leaves every hit in the table. If
        		// addrData is empty, it never runs and the table keeps its previous rows.
        		if (vResults.size() > 0) {
        	   		// Each row has NUM_FIELDS entries, the seven columns that ResultPanel labels
        	   		// plus the uid.
        	   		String[][] arrayAddrList = new String[vResults.size()][ResultPanel.NUM_FIELDS];
        	   		for (int j = 0; j < vResults.size(); j++) {
        	   			// Looks the dataset up again by the index stored during the scan.
        	   			oAddr = addrData.getAddr(((Integer)vResults.elementAt(j)).intValue());
        	   			arrayAddrList[j][0] = oAddr.strOrg;
        	   			arrayAddrList[j][1] = oAddr.strLastName;
        	   			arrayAddrList[j][2] = oAddr.strFirstName;
        	   			arrayAddrList[j][3] = oAddr.strStreet;
        	   			arrayAddrList[j][4] = oAddr.strZipcode;
        	   			arrayAddrList[j][5] = oAddr.strCity;
        	   			arrayAddrList[j][6] = oAddr.strEMail;
        	   			// The uid is turned into a string by concatenation, so it fits the
        	   			// String[][] rows.
        	   			arrayAddrList[j][7] = (oAddr.getUId() + "");
        	   		}        	   		
        	   		resultPanel.setData(arrayAddrList);
        		} else {
        	   		// With no hits so far, an empty array clears the table.
        	   		String[][] arrayAddrList = new String[0][0];
        	   		resultPanel.setData(arrayAddrList);	
        		}
    		}   		
    	}
    }

	// Window Listener
	
	public void windowClosed(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	/**
	 * Disposing, rather than only hiding, releases the dialog's window resources when the user
	 * closes it.
	 */
	public void windowClosing(WindowEvent e) {
		dispose();
	}

	
	// Component Listener
	
	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Invalidates the dialog when it is resized
	 */
	public void componentResized(ComponentEvent arg0) {
		this.invalidate();
	}

	public void componentShown(ComponentEvent arg0) {
	}
	

}
