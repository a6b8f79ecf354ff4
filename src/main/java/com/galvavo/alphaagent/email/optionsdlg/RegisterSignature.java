/*
 * Lets the user manage the stored datasets of one type in a Swing panel: listing them, adding,
 * renaming and editing their text, deleting them, and assigning one to mail accounts. Selecting a
 * list row runs valueChanged, which makes that dataset currentSignature and copies it into the
 * name field and text area. The save, delete and account buttons then act on currentSignature or
 * the selected row through signatureData and configData, and each ends by calling refreshList.
 * List rows carry dataset ids, and a row number counts only datasets of this panel's type, which
 * listIndexOf reproduces. setPropsFromRegister stores the reply checkbox state as a property.
 */
package com.galvavo.alphaagent.email.optionsdlg;

import com.galvavo.alphaagent.email.ConfigData;
import com.galvavo.alphaagent.email.ConfigDataset;
import com.galvavo.alphaagent.email.SignatureData;
import com.galvavo.alphaagent.email.SignatureDataset;
import com.galvavo.lib.swing.JGroupbox;
import com.galvavo.lib.swing.JListbox;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RegisterSignature
extends    JPanel
implements IPropertyCSPConstants,
           ActionListener,
           ListSelectionListener
{
    public static final String BUTTON_SAVE = "Speichern";
    public static final String BUTTON_EDIT = "Kontenzuordnung";
    public static final String BUTTON_DELETE = "Löschen";
    public static final String BUTTON_NEW = "Hinzufügen";
    
    /**
     * Shared property store that setPropsFromRegister writes to; the constructor reads the same
     * setting through its own getInstance call.
     */
    private PropertyData propertyData = PropertyData.getInstance();
    
    private JListbox signatureList;
    private JCheckBox signOnReplyCheckBox;
    private JButton addButton;
    private JButton deleteButton;
    private JButton editAccountsButton;
    private JButton saveButton;
    private JTextArea signatureTextArea;
    private JTextField nameField;
    private PropsDlg propsDlg;
    private ConfigData configData;
    private SignatureData signatureData;
    /**
     * The dataset that the name field and text area edit and that save and account editing act on.
     * It starts as a blank dataset that is not in signatureData, until a list selection or the add
     * button replaces it.
     */
    private SignatureDataset currentSignature = new SignatureDataset();
    /**
     * Compared with each dataset's cType to choose which entries the list shows, and given to
     * datasets created by the add button; the value 's' also picks the signature wording of both
     * group titles.
     */
    private char signatureType; 
  
    
    public RegisterSignature(
        PropsDlg propsDlg,
        ConfigData configData,
        SignatureData signatureData, 
        char signatureType)
    {
        //------------------------------------------------------------------
        // Data
        //------------------------------------------------------------------
        this.signatureData = signatureData;
        this.configData = configData;
        this.propsDlg = propsDlg;
        this.propsDlg = propsDlg;
        this.signatureType = signatureType;
        
        //------------------------------------------------------------------
        // Layout
        //------------------------------------------------------------------
        setLayout(new BorderLayout());
        
        //------------------------------------------------------------------
        // Checkboxes
        //------------------------------------------------------------------
        PropertyData pData = PropertyData.getInstance();
        // With the default 0 the box starts unchecked; any nonzero stored value checks it.
        int signOnReplyState = pData.getPropertyInt("email", "signOnReply", 0);

        
        //------------------------------------------------------------------
        // Listbox
        //------------------------------------------------------------------
        JGroupbox gb1 = new JGroupbox(
            (signatureType == 's') ?  "Signaturen auswählen" : "Textbausteine auswählen");
        GridBagLayout gbl = new GridBagLayout();
        gb1.setLayout(gbl);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
      
        //------------------------------------------------------------------
        // VIEW - Layout
        //------------------------------------------------------------------
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        // The list fills column 0 over rows 0 to 3; the increments below put the three buttons in
        // column 1, rows 1 to 3, so row 0 of column 1 stays empty.
        constraints.gridheight = 4;
        constraints.weightx = 1.0;
        constraints.weighty = 0.5;    
        constraints.insets = new Insets(2,2,2,2);
        constraints.fill = GridBagConstraints.BOTH;
      
        //------------------------------------------------------------------
        // Signature list
        //------------------------------------------------------------------
        signatureList = new JListbox();
        JScrollPane listPane = new JScrollPane(signatureList);
        // Keeps the scroll pane's own preferred width but fixes its preferred height at 100
        // pixels.
        listPane.setPreferredSize(new Dimension(listPane.getPreferredSize().width, 100)); 
        // Selection changes go to valueChanged, which loads the chosen dataset into the edit
        // fields.
        signatureList.addListSelectionListener(this);
        gbl.setConstraints(listPane, constraints);
        gb1.add(listPane);
      
        //------------------------------------------------------------------
        // Neu button
        //------------------------------------------------------------------
        
        constraints.gridx++;
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weighty = 0.15;
        constraints.fill = GridBagConstraints.HORIZONTAL;
      
        constraints.insets = new Insets(0,2,2,2);
        addButton = new JButton(BUTTON_NEW);
        addButton.addActionListener(this);
        gbl.setConstraints(addButton, constraints);
        gb1.add(addButton);
      
        //------------------------------------------------------------------
        // Edit accounts button
        //------------------------------------------------------------------
        constraints.gridx = 1;
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.insets = new Insets(2,2,0,2);
        constraints.weighty = 0.15;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        editAccountsButton = new JButton(BUTTON_EDIT);
        // Starts hidden and disabled; valueChanged enables it once a row is selected, and nothing
        // in this class changes its visibility.
        editAccountsButton.setVisible(false);
        editAccountsButton.addActionListener(this);
        editAccountsButton.setEnabled(false);
        gbl.setConstraints(editAccountsButton, constraints);
        gb1.add(editAccountsButton);
      
        //------------------------------------------------------------------
        // Löschen button
        //------------------------------------------------------------------
        constraints.gridx = 1;
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weighty = 0.15;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        deleteButton = new JButton(BUTTON_DELETE);
        constraints.insets = new Insets(2,2,0,2);
        deleteButton.addActionListener(this);
        // Enabled by valueChanged on the first real selection, so a delete needs a row to have
        // been selected before.
        deleteButton.setEnabled(false);
        gbl.setConstraints(deleteButton, constraints);
        gb1.add(deleteButton);
      
        //------------------------------------------------------------------
        // Checkbox (configured but not added to the panel)
        //------------------------------------------------------------------
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        signOnReplyCheckBox = new JCheckBox("Signaturen beim Antworten einfügen");
        constraints.insets = new Insets(2,2,0,2);
        signOnReplyCheckBox.setSelected(signOnReplyState != 0);
        // Since only constraints are set, setPropsFromRegister writes back the state loaded from
        // the property.
        gbl.setConstraints(signOnReplyCheckBox, constraints);

        //------------------------------------------------------------------
        // Add as north
        //------------------------------------------------------------------
        add(gb1, BorderLayout.NORTH);
    
        //------------------------------------------------------------------
        // ----------------------- VIEW
        //------------------------------------------------------------------
    
        JGroupbox gb2 = new JGroupbox(
            (signatureType == 's') ?  "Signaturen bearbeiten" : "Textbausteine bearbeiten");
        GridBagLayout gbl2 = new GridBagLayout();
        gb2.setLayout(gbl2);
        GridBagConstraints constraints2 = new GridBagConstraints();
        constraints2.anchor = GridBagConstraints.NORTHWEST;
      
        constraints2.gridx = 0;
        constraints2.gridy = 0;
        constraints2.gridwidth = 1;
        constraints2.gridheight = 1;
        constraints2.weightx = 0.5;
        constraints2.insets = new Insets(2,2,2,2);
        constraints2.fill = GridBagConstraints.BOTH;
        
       //------------------------------------------------------------------
       // Signature Name
       //------------------------------------------------------------------
        
        
        nameField = new JTextField(9);
        gbl2.setConstraints(nameField, constraints2);
        gb2.add(nameField);
      
        constraints2.gridx = 1;
        constraints2.gridwidth = 1;
        constraints2.gridheight = 1;
        constraints2.weightx = 0.5;
        constraints2.insets = new Insets(2,2,2,2);
        constraints2.fill = GridBagConstraints.BOTH;
        saveButton = new JButton(BUTTON_SAVE);
        saveButton.addActionListener(this);
        gbl2.setConstraints(saveButton, constraints2);
        gb2.add(saveButton);
      
        //------------------------------------------------------------------
        // Signatur text
        //------------------------------------------------------------------
        constraints2.gridx = 0;
        constraints2.gridy++;
        constraints2.gridwidth = 2;
        constraints2.gridheight = 1;
        constraints2.weightx = 1.0;
        constraints2.weighty = 0.5;
        constraints2.insets = new Insets(2,2,2,2);
        constraints2.fill = GridBagConstraints.BOTH;
        signatureTextArea = new JTextArea();
        signatureTextArea.setRows(5);
        signatureTextArea.setColumns(20);
        JScrollPane textPane = new JScrollPane(signatureTextArea);
        gbl2.setConstraints(textPane, constraints2);
        gb2.add(textPane);
        add(gb2, BorderLayout.SOUTH);
      
        //------------------------------------
        // Fill the listbox
    
        refreshList();

    }
  
    /**
     * Saves the reply checkbox as 1 when checked and 0 otherwise, under the email/signOnReply
     * property.
     */
    public void setPropsFromRegister()
    {
        propertyData.setPropertyInt("email", "signOnReply", signOnReplyCheckBox.isSelected() ? 1 : 0);
    }

    public void actionPerformed(ActionEvent ae)
    {
    
        // Creates an empty dataset of this panel's type, appends it to signatureData and makes it
        // current, so a following save writes into this new entry.
        if (ae.getSource() == addButton) {
            // add a new signature
            SignatureDataset signatureTemp = new SignatureDataset();
            signatureTemp.cType = signatureType;
            signatureData.addElement(signatureTemp);
            currentSignature = signatureTemp;
            // Refresh the signature list
            
            refreshList();
            // select the new element
            signatureList.setSelectedIndex(
                listIndexOf(currentSignature));
        
            // set the signature in the edit fields
            nameField.setText(currentSignature.strSigName);
            signatureTextArea.setText(currentSignature.strSigText);
            // Called after the edit fields are filled; the dataset was already appended with
            // addElement above.
            signatureData.insert(signatureTemp);
        }
    
        //------------------------------------------------------------------
        // Account editing
        //------------------------------------------------------------------
    
        if (ae.getSource() == editAccountsButton) {
      
            SignatureDlg dlg = new SignatureDlg(propsDlg, configData, currentSignature, 's');
            dlg.setVisible(true);
            long selectedAccounts[] = dlg.getSelectedAccounts();
      
            // Acts only when the dialog ended with OK and its assigned list is not empty; cancel
            // or an empty list leaves every assignment as it was.
            if (dlg.getResult() == SignatureDlg.OK && dlg.getSelectedAccounts().length > 0) {
                // clear the signature account assignments (backwards: update() moves the entry to the end)
                for (int i = configData.size() - 1; i >= 0; i--) {
                    ConfigDataset configTemp = (ConfigDataset) configData.elementAt(i);
                    // Every account that points at this signature's id is reset to 0 first, so
                    // accounts dropped in the dialog lose the signature before the chosen ones are
                    // set.
                    if (configTemp.lSignatureId == currentSignature.lUId) {
                        configTemp.lSignatureId = 0;
                        configData.update(configTemp);
                    }
                }
          
                // assign the signature
                for (int i = 0; i < selectedAccounts.length; i++) {
                    // Each id comes from the dialog's assigned list and is looked up in configData
                    // to get the account record to change.
                    ConfigDataset configTemp = configData.cdElementWithId(selectedAccounts[i]);
                    configTemp.lSignatureId = currentSignature.lUId;
                    configData.update(configTemp);
                }
          
                refreshList();
            }
        
        }
    
        if (ae.getSource() == deleteButton) {
            int selectedIndex = signatureList.getSelectedIndex();
            // With no selected row there is nothing to delete, so the panel beeps and returns
            // without refreshing.
            if (selectedIndex < 0) {
                getToolkit().beep();
                return;
            }
            // The row holds the Long id added by refreshList; the id, not the row number, finds
            // the dataset, because rows skip datasets of other types.
            long signatureToDeleteId = ((Long)signatureList.getId(selectedIndex)).longValue();
            if (JOptionPane.showConfirmDialog(
                this,
                "\""+signatureData.sdElementWithId(
                    signatureToDeleteId).strSigName+"\""+ " löschen?",
                    "Achtung!",
            JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            
                // Removes only when the user confirms; on cancel the data stays, and the list is
                // rebuilt in both cases.
                signatureData.removeWithId(signatureToDeleteId);
            }
        
            refreshList();
        }
    
        // Copies both edit fields into currentSignature and writes it through
        // signatureData.update. Before any selection or add, this writes into the blank dataset
        // made when the field was initialized.
        if (ae.getSource() == saveButton) {
        
            // update signature name and text
            currentSignature.strSigName = nameField.getText();
            currentSignature.strSigText = signatureTextArea.getText();
        
            // update current signature
            signatureData.update(currentSignature);
        
            refreshList();
        }
    }
  
    public void valueChanged(ListSelectionEvent event)
    {
        // Events with getValueIsAdjusting true are skipped, so the fields load only once a
        // selection is final.
        if (event.getSource() == signatureList && event.getValueIsAdjusting() == false) {
            // do nothing on empty lines
            if (signatureList.getSelectedIndex() < 0) {
                // A cleared selection, for example after refreshList empties the list, must not
                // overwrite the edit fields.
                return;
            }
            Long signatureId = (Long) signatureList.getSelectedId();
            if (signatureId == null) {
                return;
            }
            long id = signatureId.longValue();
      
            // Resolves the row's id to the dataset in signatureData; later saves then change this
            // object in place.
            currentSignature = signatureData.sdElementWithId(id);
            // set the signature in the edit fields
            nameField.setText(currentSignature.strSigName);
            signatureTextArea.setText(currentSignature.strSigText);
            editAccountsButton.setEnabled(true);
            deleteButton.setEnabled(true);
      
        }
    }
  
    /**
     * Gives the row a dataset has in the list by walking signatureData in the same order as
     * refreshList and counting only datasets whose cType matches. Example with entries [s A, t B,
     * s C] and type 's': C is at row 1, because B is not counted. The comparison is by identity;
     * -1 means the dataset is not in signatureData.
     */
    private int listIndexOf(SignatureDataset signature)
    {
        int index = 0;
        for (int i = 0; i < signatureData.size(); i++) {
            SignatureDataset signatureTemp = (SignatureDataset) signatureData.elementAt(i);
            if (signatureTemp == signature) {
                return index;
            }
            if (signatureTemp.cType == signatureType) {
                index++;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the list from scratch: each dataset of this panel's type becomes a row with its
     * name as text and its lUId as a Long id, in signatureData order.
     */
    private void refreshList()
    {
        signatureList.removeAll();
        for (int i = 0; i < signatureData.size(); i++) {
            SignatureDataset signatureTemp = (SignatureDataset) signatureData.elementAt(i);
            if (signatureTemp.cType == signatureType) {
                signatureList.add(
                    ((SignatureDataset) signatureData.elementAt(i)).strSigName,
                    new Long((signatureTemp).lUId));
            }
        }
    }
}
