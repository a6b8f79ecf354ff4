package com.galvavo.alphaagent.admin.licence;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class LicenceTableCellRenderer extends JLabel implements TableCellRenderer
{

 /**
  * Customized table renderer for licence table
  */
 public Component getTableCellRendererComponent ( JTable table,
                                                  Object value, boolean isSelected, boolean hasFocus, 
                                                  int row, int column ) 
 {
  TableModel model = table.getModel() ;
  if ( column == 4 )
  {
   try { 
        int nFree = ((Integer) model.getValueAt( row, 4 )).intValue() ; 
        if ( nFree < 0 )                      
         setBackground( Color.red ) ;  
        }
   catch ( RuntimeException e ) { return this ; }
  }
  setText( (value == null) ? "" : value.toString() ) ; 
  if ( isSelected )
   setBorder( BorderFactory.createLineBorder( Color.black ) );
  else 
  {
   setFont( table.getFont() ) ;   
   setBorder( BorderFactory.createLineBorder( table.getBackground() ) ); 
  }
  return this ;
 }
}
