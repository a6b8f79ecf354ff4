/*
 * Runs a modal dialog that chooses which mail accounts a signature is assigned to. The left list
 * shows every account not marked deleted, and the right list starts with the accounts whose
 * lSignatureId equals the signature's id. The select button and a double-click copy accounts to
 * the right, the deselect button removes them, and a right-click menu deletes a row. After
 * setVisible returns, the caller reads getResult and getSelectedAccounts. Deselect writes to
 * configData at once, so its changes stay even when the dialog is cancelled.
 */
package com.galvavo.alphaagent.email.optionsdlg;

import com.galvavo.alphaagent.email.ConfigData;
import com.galvavo.alphaagent.email.ConfigDataset;
import com.galvavo.alphaagent.email.SignatureDataset;
import com.galvavo.lib.swing.JListbox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SignatureDlg
extends    JDialog
implements ActionListener,
           MouseListener,
           WindowListener 
{
    public static final String BUTTON_SELECT = "Auswählen >>";
    public static final String BUTTON_DESELECT = "<< Verwerfen";
    public static final String BUTTON_OK = "OK";
    public static final String BUTTON_CANCEL = "Abbrechen";
    public static final String BUTTON_DELETE = "Löschen";

    public static final int OK = 1;
    public static final int CANCEL = 0;
    /**
     * A single menu item reused by every popup; its listener is re-registered each time a popup is
     * built.
     */
    private MenuItem deleteMenuItem = new MenuItem(BUTTON_DELETE);

    /**
     * Remains CANCEL unless the OK button is pressed, so closing the window or pressing Abbrechen
     * reports CANCEL.
     */
    private int resultCode = CANCEL;
    private JButton okButton;
    private JButton cancelButton;
    private JButton selectButton;
    private JButton deselectButton;
    
    private JListbox availableList;
    private JListbox assignedList;
    /**
     * The list that the popup's delete entry removes from; it is set when a list is clicked.
     */
    private JListbox clickedList;
    private boolean dirty = false;
    private ConfigData configData;

    public SignatureDlg(
        PropsDlg propsDlg,
        ConfigData configData,
        SignatureDataset signatureData,
        char signatureType)
    {
        // Call the ancestors initialization routine
        super((Frame) propsDlg.getParent(),
            (signatureType == 's') 
            ? "Signaturen bearbeiten" 
            : "Textbausteine bearbeiten", 
           true);
        this.configData = configData;
        // Get the content pane
        Container contentPane = getContentPane();
        addWindowListener(this);
        contentPane.setLayout(new BorderLayout());
        JPanel center = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        center.setLayout(gbl);
        GridBagConstraints constraints = new GridBagConstraints();
  
        //------------------------------------------------------------------
        // Available list
        //------------------------------------------------------------------
  
        availableList = new JListbox();
        availableList.addMouseListener(this);
  
        for (int i = 0; i < configData.size(); i++) {
            ConfigDataset configTemp = (ConfigDataset) configData.elementAt(i);
            // Deleted accounts are left out; every other account is listed, including accounts
            // already assigned to another signature.
            if (!configTemp.fDeleted) {
                availableList.add(configTemp.strAccountName, new Long(configTemp.lUId));
            }
        }
    
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 2;
        constraints.weightx = 0.33;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(2,2,2,2);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        // Preselects the first account so the select button has a row to act on right away.
        availableList.setSelectedIndex(0);
        gbl.setConstraints(availableList, constraints);
        center.add(availableList);
      
        //------------------------------------------------------------------
        // Buttons "Auswählen" and "Verwerfen"
        //------------------------------------------------------------------
        constraints.gridx++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        selectButton = new JButton(BUTTON_SELECT);
        selectButton.addActionListener(this);
        selectButton.setSize(40, 20);
        gbl.setConstraints(selectButton, constraints);
        center.add(selectButton);
      
        constraints.gridy++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        deselectButton = new JButton(BUTTON_DESELECT);
        deselectButton.addActionListener(this);
        deselectButton.setSize(40, 20);
        gbl.setConstraints(deselectButton, constraints);
        center.add(deselectButton);
  
        //------------------------------------------------------------------
        // Assigned list
        //------------------------------------------------------------------
  
        constraints.gridx++;
        // Moves back to row 0, so the assigned list spans rows 0 and 1 of column 2, the same as
        // the available list, with the two buttons stacked in column 1.
        constraints.gridy--;
        constraints.gridwidth = 1;
        constraints.gridheight = 2;
        constraints.weightx = 0.33;
        constraints.weighty = 0.33;
        constraints.insets = new Insets(2,2,2,2);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        assignedList = new JListbox();
        assignedList.addMouseListener(this);
    
        // Insert assigned Elements
    
        for (int i = 0; i < configData.size(); i++) {
            ConfigDataset configTemp = (ConfigDataset) configData.elementAt(i);
            // Shows accounts whose lSignatureId matches the signature's lUId; unlike the left
            // list, the deleted flag is not checked here.
            if (configTemp.lSignatureId == signatureData.lUId) {
                assignedList.add(configTemp.strAccountName, new Long(configTemp.lUId));
            }
        }
        gbl.setConstraints(assignedList, constraints);
        center.add(assignedList);
        contentPane.add(center, BorderLayout.CENTER);
  
        //------------------------------------------------------------------
        // Bottom panel
        //------------------------------------------------------------------

        JPanel bottomPanel = new JPanel();
        // The grid has five columns but only the OK and cancel buttons are added.
        bottomPanel.setLayout(new GridLayout(1, 5));
  
        //BUTTON_OK
        okButton = new JButton(BUTTON_OK);
        okButton.addActionListener(this);
        okButton.setEnabled(true);
        bottomPanel.add(okButton);
     
        cancelButton = new JButton(BUTTON_CANCEL);
        cancelButton.addActionListener(this);
        bottomPanel.add(cancelButton);
        contentPane.add(bottomPanel, BorderLayout.SOUTH);
    
        Dimension screenSize = getToolkit().getScreenSize();    

        Point parentPosition = propsDlg.getLocation();
        Dimension parentSize = propsDlg.getSize();
        int myWidth = 440;
        int myHeigth = 336;
        // Centers a 440 by 336 box on the parent. For example, a parent at (100,100) that is 640
        // by 480 gives x = 100 + 200/2 = 200 and y = 100 + 144/2 = 172.
        setLocation(
            parentPosition.x + ((parentSize.width - myWidth) / 2),
            parentPosition.y + ((parentSize.height - myHeigth) / 2));

        // pack sets the size from the components' preferred sizes; the location set above stays.
        pack();
    }
  
    /**
     * Returns the ids of the right list's rows in display order, or an empty array when it has
     * none; the caller acts only on a non-empty result.
     */
    public long[] getSelectedAccounts()
    {
        long[] ids = new long[assignedList.getItemCount()];
        for (int i = 0; i < assignedList.getItemCount(); i++) {
            ids[i] = ((Long) assignedList.getId(i)).longValue();
        }
    
        return ids;
    }
  
    public int getResult()
    {
        return resultCode;
    }
  
    public void mouseEntered(MouseEvent event)
    {
    }
  
    public void mouseExited(MouseEvent event)
    {
    }
  
    public void mouseReleased(MouseEvent event)
    {
    }
  
    public void mousePressed(MouseEvent event)
    {
    
    }
  
    public void mouseClicked(MouseEvent event)
    {
        // Compares the exact modifier mask, so a click made while another modifier is held matches
        // neither case and is ignored.
        switch (event.getModifiers()) {
      
            case MouseEvent.BUTTON3_MASK : // right mouse button: context menu
                // show contextmenu for assigned accounts
                JListbox listbox = (JListbox) event.getSource();
                // The popup appears only for a list with a selected row that is not the available
                // list, which in this dialog means the assigned list.
                if (listbox.getSelectedItem() != null && !event.getSource().equals(availableList)) {
                    clickedList = listbox;
                    PopupMenu contextMenu = new PopupMenu();
                    // Removing before adding keeps exactly one registration of this listener
                    // across repeated right-clicks.
                    deleteMenuItem.removeActionListener(this);
                    deleteMenuItem.addActionListener(this);
                    contextMenu.add(deleteMenuItem);
                    this.add(contextMenu);
                    contextMenu.show((JListbox) event.getSource(), event.getX(), event.getY());
                }
                break;
            case MouseEvent.BUTTON1_MASK : // left mouse button pressed
                // A double-click on the left list appends every selected account to the right list
                // as it is, then moves the left selection back to row 0.
                if (event.getSource().equals(availableList) && event.getClickCount() == 2) {
                    if (availableList.getSelectedItem() != null) {
                        int[] selectedIndex = availableList.getSelectedIndices();
                        for (int i = 0; i < selectedIndex.length; i++) {
                            ConfigDataset configTemp = configData.cdElementWithId(((Long) availableList.getId(selectedIndex[i])).longValue());
                            assignedList.add(configTemp.strAccountName, new Long(configTemp.lUId));
                        }
                  
                        if (availableList.getItemCount() > 0) {
                            availableList.setSelectedIndex(0);
                        }  
                    }          
                }
                else {
                  
                    if (event.getClickCount() == 1) {
                        // A single left click, or a double-click on the assigned list, only
                        // records which list was clicked.
                        clickedList = (JListbox) event.getSource();
                    }
                }
                break;
            default:
                break;
        }
    }
  
    public void mouseDragged(MouseEvent event1)
    {
    }
  
    public void mouseMoved(MouseEvent event1)
    {
    }
  
    public void actionPerformed(ActionEvent actionEvent)
    {
    
        // Flag set to 1 when a selected account's id is already in the assigned list; it is reset
        // after each account so the next one is tested afresh.
        int foundAccount = 0;
    
        //------------------------------------------------------------------
        //BUTTON_SELECT
        //------------------------------------------------------------------
    
        if (actionEvent.getSource() == selectButton) {
            int[] selectedIndex = availableList.getSelectedIndices();        
            for (int i = 0; i < selectedIndex.length; i++) {            
                ConfigDataset configTemp = configData.cdElementWithId(((Long) availableList.getId(selectedIndex[i])).longValue());
                // Adds only ids not already present. Example: assigned ids 5 and 7, selected 7 and
                // 9: 7 is found and skipped, then 9 is added.
                if (assignedList.getItemCount() > 0) {
                    for (int j = 0; j < assignedList.getItemCount(); j++) { // Assigned-Liste
                        Long lZahl = (Long) assignedList.getId(j);
                        if (configTemp.lUId == lZahl.longValue()) {
                            foundAccount = 1;
                        }
                    }                    
                    if (foundAccount == 0) {
                        assignedList.add(configTemp.strAccountName, new Long(configTemp.lUId));
                    }
                    else {
                        foundAccount = 0;
                    }
                }
                else {
                    assignedList.add(configTemp.strAccountName, new Long(configTemp.lUId));   
                }
            }
      
            // Moves the selection to the first assigned row after adding.
            if (assignedList.getItemCount() > 0) {
                assignedList.setSelectedIndex(0);
            }  
        }
    
        //------------------------------------------------------------------
        //BUTTON_DESELECT
        //------------------------------------------------------------------
  
        if (actionEvent.getSource() == deselectButton) {
            // Besides removing each row, the account's lSignatureId is reset to 0 and saved
            // through configData.update right away, before OK or cancel.
            int[] selectedIndex = assignedList.getSelectedIndices();
            // walk backwards so removals do not shift the remaining indices
            for (int i = selectedIndex.length - 1; i >= 0; i--) { 
               // reset the config entry for this signature 
               long id = ((Long) assignedList.getId(selectedIndex[i])).longValue();
               assignedList.remove(selectedIndex[i]);
               ConfigDataset configTemp = configData.cdElementWithId(id);
               configTemp.lSignatureId = 0;
               configData.update(configTemp);
            }  
            
             
            if (assignedList.getItemCount() > 0) {
                assignedList.setSelectedIndex(0);
            }
        }
    
        //------------------------------------------------------------------
        //Popup-Menü-Eintrag "Löschen"
        //------------------------------------------------------------------
  
        if (actionEvent.getSource() == deleteMenuItem) {
            // Removes the selected row from the clicked list only; unlike deselect, configData is
            // not changed.
            clickedList.remove(clickedList.getSelectedIndex());
        }
    
        //------------------------------------------------------------------
        //BUTTON_OK-Button
        //------------------------------------------------------------------
    
        if (actionEvent.getSource() == okButton) {
            // The result must be set before dispose, because the caller reads it as soon as the
            // modal setVisible returns.
            resultCode = OK;
            dispose();
        }
    
        //------------------------------------------------------------------
        //Abbrechen-Button
        //------------------------------------------------------------------
   
        if (actionEvent.getSource() == cancelButton) {
            dispose();
        }
    }
  
    public void windowActivated(WindowEvent arg0)
    {
    }
    
    public void windowClosed(WindowEvent arg0)
    {
    }
    
    /**
     * Closes without changing resultCode, so closing the window counts as CANCEL.
     */
    public void windowClosing(WindowEvent arg0)
    {
        dispose();
    }
    
    public void windowDeactivated(WindowEvent arg0)
    {
    }
    
    public void windowDeiconified(WindowEvent arg0)
    {
    }
    
    public void windowIconified(WindowEvent arg0)
    {
    } 
    
    public void windowOpened(WindowEvent arg0)
    {
    }
}
