/*
 * Shows a modal dialog where the user types a new password twice, to replace an expired one. The
 * constructor builds a three-row grid holding two masked fields and an OK button, and the dialog
 * itself listens for the click and for window events. OK or Enter compares both fields: a mismatch
 * shows a message and keeps the dialog open, while a match disposes it. Because the dialog is
 * modal, a caller's setVisible(true) blocks until dispose, and getNewPassword then yields the
 * entered text.
 */
package com.galvavo.alphaagent._main.util;

import com.galvavo.lib.awt.TextFieldEx;
import com.galvavo.lib.util.MessageDlg;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Dialog for when an user's password has expired.
 */
public class PasswordDlg extends JDialog implements ActionListener, WindowListener
{
    /** The OK-Button of the dialog */
    private JButton okButton;
    /** The Passwortfeld des Dialogs */
    private TextFieldEx newPasswordField, confirmField;
    /** The requested new password */
    private String newPassword;

    /**
     * Create the password dialog with a given parent frame.
     * 
     * @param frame The parent frame
     */
    public PasswordDlg(Frame frame)
    {
        // The third argument makes the dialog modal, so showing it blocks the caller until dispose
        // runs.
        super(frame, "Passwort abgelaufen", true);
        PasswordDlg dlg = this;
        Container contentPane = getContentPane(); 
        dlg.addWindowListener(dlg);

        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints gridCon = new GridBagConstraints();
        contentPane.setLayout(gridBag);
        
        //Den Dialog auf dem Bildschirm zentrieren
        
        Dimension dlgSize = new Dimension(220, 90);
        // Centers using the fixed 220x90 size, not the packed size; on a 1920x1080 screen this
        // gives (850, 495). Only x is clamped to zero for screens narrower than 220.
        Dimension frmSize = dlg.getToolkit().getScreenSize();
        int x = (frmSize.width - dlgSize.width) / 2;
        if (x < 0) x = 0;
        dlg.setLocation(x, (frmSize.height - dlgSize.height)/2);
      
        // One constraint object is reused for every component, so changes to gridx, gridy,
        // gridwidth and anchor carry over to all later adds.
        gridCon.insets = new Insets(1, 1, 1, 1);
        gridCon.anchor = GridBagConstraints.WEST;
        gridCon.gridx = 0;
        gridCon.gridy = 0;
        javax.swing.JLabel newPasswordLabel = new JLabel("Neues Passwort:");
        gridBag.setConstraints(newPasswordLabel, gridCon);
        contentPane.add(newPasswordLabel);
        gridCon.gridx++;
        dlg.newPasswordField = new TextFieldEx(16, 16);
        dlg.newPasswordField.setEchoChar('*');
        gridBag.setConstraints(dlg.newPasswordField, gridCon);
        contentPane.add(dlg.newPasswordField);
        gridCon.gridx = 0;
        gridCon.gridy++;
        JLabel confirmLabel = new JLabel("Passwort bestätigen:");
        gridBag.setConstraints(confirmLabel, gridCon);
        contentPane.add(confirmLabel);
        gridCon.gridx++;
        dlg.confirmField = new TextFieldEx(16, 16);
        dlg.confirmField.setEchoChar('*');
        gridBag.setConstraints(dlg.confirmField, gridCon);
        contentPane.add(dlg.confirmField);
        gridCon.gridx = 0;
        gridCon.gridy++;
        // The button row spans both columns and is centered, while the rows above stay
        // left-aligned.
        gridCon.gridwidth = 2;
        gridCon.anchor = GridBagConstraints.CENTER;
        dlg.okButton = new JButton("Ok");
        dlg.okButton.setDefaultCapable(true);
        dlg.okButton.addActionListener(dlg);
        gridBag.setConstraints(dlg.okButton, gridCon);
        contentPane.add(dlg.okButton);
        // As the root pane's default button, OK also fires when Enter is pressed in either field.
        dlg.getRootPane().setDefaultButton(dlg.okButton);
                
        dlg.pack();
    }
    
    /**
     * React when the user has clicked the OK button.
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == okButton)
        {   //Überprüfen, ob beide Passwortfelder identisch sind
            // newPassword is set before the comparison, so it stays null only if OK was never
            // clicked.
            newPassword = newPasswordField.getText();
            if(!newPassword.equals(confirmField.getText()))
            {
                MessageDlg dlgMessage = new MessageDlg(
                        "Die Passwörter sind nicht identisch.\n"+
                        "Bitte wiederholen Sie die Eingabe!", MessageDlg.MB_OK);
                dlgMessage.setVisible(true);
                // Clearing both fields and refocusing the first lets the user retype; returning
                // before dispose keeps the dialog open.
                newPasswordField.setText("");
                confirmField.setText("");
                newPasswordField.requestFocus();
                return;
            }
        }       
        dispose();
    }
    
    /**
     * Get the requested new password.
     * 
     * @return The new password the user has selected
     */
    public String getNewPassword()
    {
        // Returns null if the window was closed before any OK click.
        return newPassword;
    }

    
    /***********************************************
     * Hilfs-Zeugs
     ***********************************************/
    @Override
    public void windowClosed(WindowEvent e) {}
    @Override
    public void windowDeiconified(WindowEvent e) {}
    @Override
    public void windowIconified(WindowEvent e) {}
    @Override
    public void windowActivated(WindowEvent e) {}
    @Override
    public void windowDeactivated(WindowEvent e) {}
    @Override
    public void windowOpened(WindowEvent e) {}
    @Override
    public void windowClosing(WindowEvent e)
    {
        // Closing through the window frame disposes without checking the fields or setting
        // newPassword.
        dispose();
    }
    
 }
