/*
 * Builds a maintenance tab with three stacked group boxes: purging data marked as deleted in the
 * e-mail plugin, sending one of two fixed database commands, and changing the database password.
 * actionPerformed tells the three buttons apart by event source, and each action asks for
 * confirmation before handing work to the MainController singleton, passing this panel as the
 * originator. As an IStorage, the panel accepts any storage answer unread and identifies itself by
 * a fixed name.
 */
package com.galvavo.alphaagent.admin.maintenance;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.lib.swing.JGroupbox;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.storage.IStorage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Registercard Wartung
 */
public class RegisterMaintenance extends JPanel implements
 IPropertyCSPConstants, IStorage, ActionListener 
{
 /**
  * Used in the constructor to check whether the e-mail plugin is installed and after a cleanup to
  * trigger a checkpoint.
  */
 private MainPane mainPane ;
 private PropertyData propertyData = PropertyData.getInstance() ;
 private JButton cleanupButton, passwordButton;
 /**
  * Stays null when the e-mail plugin is unavailable, which is why actionPerformed checks it for
  * null before reading it.
  */
 private JCheckBox emailCheckBox ;
 private JTextField dbUserField ; 
 private JComboBox commandComboBox ;
 private JPasswordField newPasswordField, repeatPasswordField ;
 private JButton sqlButton;  
  
 public RegisterMaintenance( MainPane mainPane )
 {    
  this.mainPane = mainPane ;
  GridBagLayout gridBagLayout = new GridBagLayout() ;
  setLayout( gridBagLayout ) ;
  // gbc stacks the three group boxes in column 0, stretched horizontally; gridy is advanced after
  // each box is added.
  GridBagConstraints gbc = new GridBagConstraints() ;
  gbc.insets = new Insets( 6, 6, 6, 6 ) ;
  gbc.fill = GridBagConstraints.HORIZONTAL ;
  gbc.gridx = 0 ; gbc.gridy = 0 ;
  JGroupbox groupBox ;
  
  groupBox = new JGroupbox( "Datenbank aufräumen" ) ; 
  GridBagLayout gridBagLayout2 = new GridBagLayout() ;
  groupBox.setLayout( gridBagLayout2 ) ;
  GridBagConstraints gbc2 = new GridBagConstraints() ;
  gbc2.insets = new Insets( 2, 2, 2, 2 ) ; 
  gbc2.anchor = GridBagConstraints.WEST ; 
  gbc2.gridx = 0 ; gbc2.gridy = 0 ;     
  JLabel label = new JLabel( "Markieren Sie die Module, bei welchen als gelöscht" ) ; 
  gridBagLayout2.setConstraints( label, gbc2 ) ; 
  groupBox.add( label ) ; 
  gbc2.gridy ++ ; 
  label = new JLabel( "markierte Daten endgültig gelöscht werden sollen:" ) ; 
  gridBagLayout2.setConstraints( label, gbc2 ) ; 
  groupBox.add( label ) ;   
  
  // E-Mail 
  String emailPluginName = propertyData.getProperty( "email", "lang.MenuViewName", "E-Mail" ) ;
  // The checkbox row exists only when the plugin is installed, so without it the cleanup button
  // does nothing after confirmation.
  if ( mainPane.isPluginAvailable( emailPluginName ) )
  {
   gbc2.gridy ++ ; 
   emailCheckBox = new JCheckBox( "E-Mail" ) ;  
   gridBagLayout2.setConstraints( emailCheckBox, gbc2 ) ; 
   groupBox.add( emailCheckBox ) ;  
  }                  
  
  gbc2.gridy ++ ; 
  gbc2.anchor = GridBagConstraints.EAST ; 
  cleanupButton = new JButton( "Ausführen..." ) ; 
  cleanupButton.addActionListener( this ) ; 
  gridBagLayout2.setConstraints( cleanupButton, gbc2 ) ; 
  groupBox.add( cleanupButton ) ;        

  gridBagLayout.setConstraints( groupBox, gbc ) ;
  add( groupBox ) ;
  gbc.gridy ++ ;
  
  groupBox = new JGroupbox( "DB-Kommando absetzen" ) ;
  gridBagLayout2 = new GridBagLayout() ;
  groupBox.setLayout( gridBagLayout2 ) ;
  gbc2 = new GridBagConstraints() ;
  gbc2.insets = new Insets( 2, 2, 2, 2 ) ; 
  gbc2.anchor = GridBagConstraints.WEST ; 
  gbc2.fill = GridBagConstraints.HORIZONTAL ;
  gbc2.gridx = 0 ; gbc2.gridy = 0 ;
  label = new JLabel( "DB-Kommando:" ) ; 
  gridBagLayout2.setConstraints( label, gbc2 ) ; 
  groupBox.add( label ) ; 
  gbc2.gridx ++ ; 
  gbc2.weightx = 1 ;
  // The selected entry is sent unchanged as the SQL command text.
  commandComboBox = new JComboBox( new String[]{ "shutdown script", 
                                                 "checkpoint"         } ) ;  
  gridBagLayout2.setConstraints( commandComboBox, gbc2 ) ; 
  groupBox.add( commandComboBox ) ;  
 
  // The button row spans both columns and is right-aligned without stretching, unlike the label
  // and combo box row above.
  gbc2.gridx = 0 ; 
  gbc2.gridy ++ ;  
  gbc2.weightx = 0 ;
  gbc2.gridwidth = 2 ;  
  gbc2.fill = GridBagConstraints.NONE;
  gbc2.anchor = GridBagConstraints.EAST ; 
  sqlButton = new JButton( "Ausführen..." ) ; 
  sqlButton.addActionListener( this ) ; 
  gridBagLayout2.setConstraints( sqlButton, gbc2 ) ; 
  groupBox.add( sqlButton ) ; 
 
  gridBagLayout.setConstraints( groupBox, gbc ) ; 
  add( groupBox ) ; 
  gbc.gridy ++ ;
  
  groupBox = new JGroupbox( "Datenbank-Passwort ändern" ) ;
  gridBagLayout2 = new GridBagLayout() ;
  groupBox.setLayout( gridBagLayout2 ) ;
  gbc2 = new GridBagConstraints() ;
  gbc2.insets = new Insets( 2, 2, 2, 2 ) ; 
  gbc2.anchor = GridBagConstraints.WEST ; 
  gbc2.gridx = 0 ; gbc2.gridy = 0 ;  
  gbc2.gridwidth = 2 ;   
  label = new JLabel( "Fertigen Sie vor Ausführung dieser Funktion unbedingt eine "+
                      "Sicherheitskopie an!" ) ; 
  gridBagLayout2.setConstraints( label, gbc2 ) ; 
  groupBox.add( label ) ; 
  gbc2.gridy ++ ; 
  gbc2.gridwidth = 1 ;  
  label = new JLabel( "Datenbank-User:" ) ; 
  gridBagLayout2.setConstraints( label, gbc2 ) ; 
  groupBox.add( label ) ; 
  gbc2.gridx ++ ; 
  // Shows the database user name as a fixed, read-only value.
  dbUserField = new JTextField( "dbadmin" ) ;
  dbUserField.setEditable( false ) ; 
  gridBagLayout2.setConstraints( dbUserField, gbc2 ) ; 
  groupBox.add( dbUserField ) ;
  gbc2.gridx = 0 ; 
  gbc2.gridy ++ ;
  label = new JLabel( "Neues Passwort:" ) ; 
  gridBagLayout2.setConstraints( label, gbc2 ) ; 
  groupBox.add( label ) ; 
  gbc2.gridx ++ ; 
  newPasswordField = new JPasswordField( 10 ) ;  
  gridBagLayout2.setConstraints( newPasswordField, gbc2 ) ; 
  groupBox.add( newPasswordField ) ;
  gbc2.gridx = 0 ; 
  gbc2.gridy ++ ;
  label = new JLabel( "Passw. Wiederhol.:" ) ; 
  gridBagLayout2.setConstraints( label, gbc2 ) ; 
  groupBox.add( label ) ; 
  gbc2.gridx ++ ;   
  repeatPasswordField = new JPasswordField( 10 ) ;  
  gridBagLayout2.setConstraints( repeatPasswordField, gbc2 ) ; 
  groupBox.add( repeatPasswordField ) ;
  // gridx stays at 1, so the button sits in the second column below the password fields.
  gbc2.gridy ++ ;  
  passwordButton = new JButton( "Ausführen..." ) ; 
  passwordButton.addActionListener( this ) ; 
  gridBagLayout2.setConstraints( passwordButton, gbc2 ) ; 
  groupBox.add( passwordButton ) ;        

  gridBagLayout.setConstraints( groupBox, gbc ) ; 
  add( groupBox ) ;
 } 
 
 public void actionPerformed( ActionEvent e )
 { 
  if ( e.getSource() == cleanupButton )
  { 
   PassDataset pd ;  
   boolean anActionIsExecuted = false ;
   
   // showConfirmDialog returns 0 for YES_OPTION, so the deletion proceeds only on "yes"; "no" or
   // closing the dialog does nothing.
   if ( JOptionPane.showConfirmDialog( this, 
                    "Der eigentliche Vorgang des Löschens wird in den nächsten "+
                    "Stunden im Hintergrund ausgeführt.\n\nFortfahren?", "Achtung!", 
                    JOptionPane.YES_NO_OPTION ) == 0 ) 
   {
    // Email
    if ( emailCheckBox != null && emailCheckBox.isSelected() )
    {
     pd = new PassDataset() ;
     // Marks this panel as the sender of the request.
     pd.objFrom = this ;  
     pd.strPlugin = propertyData.getProperty( "email", "lang.MenuViewName", "E-Mail" ) ; 
     // action code for the final deletion of marked data
     pd.nAction = IPassDataListener.PDA_DELETEMARKED ;
     MainController.getInstance().processPassData( pd ) ;
     anActionIsExecuted = true ;
    }   
    // A checkpoint runs only when at least one deletion request was sent; with the checkbox absent
    // or cleared nothing is sent and no checkpoint follows.
    if ( anActionIsExecuted )
     mainPane.processCheckpoint() ;
   }
  }
  
  else if ( e.getSource() == sqlButton )
  {    
   String sql = (String) commandComboBox.getSelectedItem() ;
   if ( JOptionPane.showConfirmDialog( this, 
                   "Möchten Sie den Befehl\n    '"+sql+"'\nwirklich ausführen?", 
                   "Achtung!", JOptionPane.YES_NO_OPTION ) == 0 ) 
    MainController.getInstance().sendSqlCommand( this, sql ) ; 
  }  
  
  else if ( e.getSource() == passwordButton )
  {   
   // getPassword returns char arrays, which are turned into strings so the two entries can be
   // compared with equals.
   String password1 = new String( newPasswordField.getPassword() ) ; 
   String password2 = new String( repeatPasswordField.getPassword() ) ; 
   if ( !password1.equals(password2) )
   {  
    // On a mismatch both fields are cleared and the method returns before any confirmation or
    // password change.
    JOptionPane.showMessageDialog( this, "Das Passwort und die Passwortwiederholung "+
		                         "stimmen nicht überein!" ) ;
		newPasswordField.setText( "" ) ;
		repeatPasswordField.setText( "" ) ; 
		return ;
   }
   // Only after the user confirms is the password sent on, with this panel as the caller.
   if ( JOptionPane.showConfirmDialog( this, 
                   "Wollen Sie wirklich das Datenbankpasswort ändern?\n"+
                   "(Ohne dieses Passwort können Sie nicht auf die Daten "+
                   "zugreifen!)", 
                   "Achtung!", JOptionPane.YES_NO_OPTION ) == 0 ) 
    MainController.getInstance().changeDBPassword( this, password1 ) ; 
  }
 }

 /**
  * Every storage answer is accepted by returning true, without looking at the command id or the
  * answer text.
  */
 public boolean handleStorageAnswer( long nCmdId, String strAnswer )
 {
  return true ;  
 }
 
 /**
  * Returns a constant identifier instead of a name set on the component.
  */
 public String getName()
 {
  return "RegisterMaintenance" ; 
 }
}
