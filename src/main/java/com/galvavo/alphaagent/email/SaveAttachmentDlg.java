package com.galvavo.alphaagent.email;

import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class SaveAttachmentDlg extends JDialog implements IPropertyCSPConstants, ActionListener {

    public static final int OK = 1;
    public static final int CANCEL = 0;
    
    private PropertyData propertyData;
    
    private JButton saveButton, cancelButton, selectAllButton, browseButton;
    private JTextField dirField;
    private JList attachmentList;
    
    private String[] attachmentNames;
    
    private String writePath;
    
    private int result =0;
    
    public SaveAttachmentDlg(String[] attachmentNames) {
        super(new Frame(), "Anlage(n) speichern", true);
        propertyData = PropertyData.getInstance();
        this.attachmentNames = attachmentNames;

        writePath = propertyData.getProperty( "email", "AttachmentWritePath", "");

        Container cp = getContentPane();
        GridBagLayout g = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        cp.setLayout(g);
        
        // header
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.insets = new Insets(1, 2, 1, 1);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        JLabel headerLabel = new JLabel("Zu speichernde Anlagen markieren:");
        g.setConstraints(headerLabel, c);
        cp.add(headerLabel);

        // attachments
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 6;
        c.fill = GridBagConstraints.HORIZONTAL;
        attachmentList = new JList(attachmentNames);
        selectAll();
        JScrollPane scrollPlain = new JScrollPane(attachmentList);
        scrollPlain.setPreferredSize(new Dimension(280, 200));
        g.setConstraints(scrollPlain, c);
        cp.add(scrollPlain);
        c.gridx++;
        c.gridheight = 1;
        c.gridheight = 6;
        c.anchor = GridBagConstraints.NORTH;
        selectAllButton = new JButton("Alle ausw\u00e4hlen");
        selectAllButton.addActionListener(this);
        g.setConstraints(selectAllButton, c);
        cp.add(selectAllButton);

        // speichern unter
        c.gridx = 0;
        c.gridy = 7;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        JLabel dirLabel = new JLabel("Speichern unter:");
        g.setConstraints(dirLabel, c);
        cp.add(dirLabel);
        c.gridy++;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        dirField = new JTextField();
        if( writePath.length() > 0)
            dirField.setText( writePath);
        else
            dirField.setText( System.getProperty("user.home"));
        g.setConstraints(dirField, c);
        cp.add(dirField);
        c.gridx++;
        c.gridheight = 1;
        browseButton = new JButton("Durchsuchen...");
        browseButton.addActionListener(this);
        g.setConstraints(browseButton, c);
        cp.add(browseButton);

        // buttons
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(24, 2, 1, 1);
        JPanel buttonPanel = new JPanel( new GridLayout( 1, 2));
        saveButton = new JButton("Speichern");
        saveButton.addActionListener( this );
        buttonPanel.add( saveButton );
        cancelButton = new JButton("Abbrechen");
        cancelButton.addActionListener( this );
        buttonPanel.add( cancelButton );
        g.setConstraints(buttonPanel, c);
        cp.add(buttonPanel);
        c.gridy++;
        pack();
    }

    private void selectAll() {
        int[] indices = new int[attachmentNames.length];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }
        attachmentList.setSelectedIndices(indices);
    }

    public String getDir() {
        return dirField.getText();
    }

    public int[] getSelectedIndices() {
        if( this.result != OK) return new int[0];
        return attachmentList.getSelectedIndices();
    }

    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == selectAllButton)
            selectAll();

        if( ev.getSource() == saveButton) {
            result = OK;
            dispose();
            return;
        }
        
        if( ev.getSource() == browseButton) {
            JFileChooser fileDialog = new JFileChooser();
            fileDialog.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY);
            fileDialog.setCurrentDirectory( new File( dirField.getText()));
            if( fileDialog.showOpenDialog( this) == JFileChooser.APPROVE_OPTION) {
                String path = fileDialog.getSelectedFile().getAbsolutePath();
                path = path.substring( 0, path.lastIndexOf( fileDialog.getSelectedFile().getName())-1);
                propertyData.setProperty( "email", "AttachmentWritePath", path);
                dirField.setText( fileDialog.getSelectedFile().getAbsolutePath());
            }
            return;
        }

        if( ev.getSource() == cancelButton) {
            dispose();
            return;
        }
    }
}
