package com.galvavo.alphaagent.admin.licence;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Registercard Lizenzen
 */  
public class RegisterLicence extends JPanel 
{
 public RegisterLicence( ) 
 {      
  setLayout( new BorderLayout() ) ;
  
  LicenceTableModel licenceTableModel = new LicenceTableModel( null ) ; 
  LicenceTable licenceTable = new LicenceTable( licenceTableModel, this ) ;
  licenceTable.setDefaultRenderer( Object.class, new LicenceTableCellRenderer() ) ; 
  add( new JScrollPane(licenceTable), BorderLayout.CENTER ) ;
 } 
}
