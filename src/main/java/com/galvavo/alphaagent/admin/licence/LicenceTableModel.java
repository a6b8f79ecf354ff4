/*
 * Adapts LicenceData to a Swing table, showing the editable access column only when a user dataset
 * is given. checkboxMode doubles as a column offset, so every view column index is shifted by it
 * before reaching LicenceData or the column name array.
 */
package com.galvavo.alphaagent.admin.licence;

import com.galvavo.alphaagent._main.data.LicenceData;
import com.galvavo.libalphasi._main.data.UserDataset;

import javax.swing.table.AbstractTableModel;

/**
 * Tablemodel für Lizenztabelle
 */  
public class LicenceTableModel extends AbstractTableModel
{
  /**
   * Each value equals the number of leading columns hidden: 0 keeps the access column, 1 drops it.
   */
  public static final int WITH_CHECKBOX = 0 ; 
  public static final int NOT_WITH_CHECKBOX = 1 ; 

  private static String[] columnNames = {"Zugriff", "Plugin", "Lizenzen", "Verwendet", "Frei"};

  private LicenceData licenceData ;
  private UserDataset  userDataset ;
  private int checkboxMode ;
    
  public LicenceTableModel( UserDataset ud )
  {
   super() ;
   userDataset = ud ;
   // Without a user dataset there is nobody to grant access to, so the access column is hidden.
   checkboxMode = (userDataset == null) ? NOT_WITH_CHECKBOX : WITH_CHECKBOX ;
   licenceData = LicenceData.getInstance( userDataset ) ;
  }

  public boolean isCellEditable( int row, int col )
  {
   // Only the access column is editable, and for user id 1 the row whose plugin column reads
   // "Admin" stays locked; in this mode view column 1 maps straight to the plugin column.
   if ( (col == 0) && (checkboxMode == WITH_CHECKBOX) 
            && ( (userDataset.lUserId != 1) || 
                 !((String) getValueAt( row, 1 )).equals("Admin") ) )
     return true ;  
   else return false ;
  }

  public int getColumnCount() { return columnNames.length - checkboxMode ; }
  public int getRowCount() { return licenceData.size() ; }
  public Object getValueAt( int row, int col ) 
   { return licenceData.getValueAt( row, col + checkboxMode ) ; }
  public String getColumnName( int col ) { return columnNames[col + checkboxMode] ; }
  public Class getColumnClass( int column ) 
   { if ( getRowCount() == 0 ) return Object.class ;
     // The class is read from a sample row: row 0 in mode 0, row 1 in mode 1 when it exists; for
     // example mode 1 with a single row gives min(1, 0) = 0.
     return getValueAt( Math.min( checkboxMode, getRowCount() - 1 ), column ).getClass() ; }
  public void setValueAt( Object o, int row, int column )
  { 
   // Maps the view column back to the LicenceData column, then refreshes the whole table.
   licenceData.setValueAt( o, row, column + checkboxMode ) ;
   fireTableDataChanged();
  }

  public boolean areLicencesOk() { return licenceData.areLicencesOk() ; }

}
