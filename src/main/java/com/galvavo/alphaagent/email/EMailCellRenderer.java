/*
 * Colours and fonts the rows of the inbox table by reading two model columns of each cell's row:
 * the type in column 4 and the read status in column 5. Column 3 values are turned from a Long
 * date into formatted text before DefaultTableCellRenderer builds the label. Type 0, 1 or 2 then
 * picks a background when the row is selected, or a foreground when it is not, and rows whose
 * status is not true are drawn bold.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.libsi.util.DateTime;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Cellen Renderer fuer das Inbox Modul
 * 
 */
public class EMailCellRenderer extends DefaultTableCellRenderer
{

  static protected Color frgReadNormal = Color.black;

  static protected Color frgUnreadNormal = Color.red.darker();

  static protected Color frgDeletedNormal = Color.red;

  static protected Color frgReadSelected = Color.white;

  static protected Color frgUnreadSelected = Color.white;

  static protected Color frgDeletedSelected = Color.white;

  static protected Color bkgReadNormal = Color.white;

  static protected Color bkgUnreadNormal = Color.white;

  static protected Color bkgDeletedNormal = Color.white;

  static protected Color bkgReadSelected = Color.blue.darker();

  static protected Color bkgUnreadSelected = Color.red.darker();

  static protected Color bkgDeletedSelected = Color.red;

  static protected Color bkgUnread = new Color(192, 192, 192);

  static protected Color bkgDeleted = new Color(222, 222, 222);

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int nRow, int nColumn)
  {

    TableModel tm = table.getModel();
    // Column 3 must hold a Long in YYYYMMDDHHMMSS form; it is converted before the super call so
    // the label shows the German date text.
    if (nColumn == 3)
    {
      // Datumsfeld konvertieren
      value = new DateTime((Long) value, DateTime.FMT_YYYYMMDDHHMMSS).toString(DateTime.FMT_GER_DDMMYYHHMMSSWD);
      }


    Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, nRow, nColumn);

    // The view row is mapped to the model row, because a sorted or filtered table shows rows in a
    // different order than the model holds them.
    int nCurrRow = table.convertRowIndexToModel(nRow);

    // ggf. Zeile faerben
    String strRead;
    int nType;
    try
    {
      strRead = (String) tm.getValueAt(nCurrRow,
          5 /* Lesestatus */);
    }
    catch (Exception ex)
    {
      System.err.println("[DefaultTableCellRenderer#getTableCellRendererComponent(..)] Info: " + ex.getMessage());
      // If the status cannot be read, the cell keeps the colours and font the superclass set.
      return c;
    }
    // This is outside the try, so a non-numeric type throws NumberFormatException.
    nType = Integer.parseInt((String) tm.getValueAt(nCurrRow, 
        4 /* Type */));

    // Schriftart reset
    c.setFont(table.getFont().deriveFont(Font.PLAIN));

    if (isSelected)
    {
      // all selected rows use the same foreground color
      c.setForeground(frgUnreadSelected);

      // A type outside 0 to 2 leaves the background the superclass chose.
      switch (nType)
      {
      case 2:
        c.setBackground(bkgDeletedSelected);
        break;

      case 1:
        c.setBackground(bkgUnreadSelected);
        break;

      case 0:
        c.setBackground(bkgReadSelected);
        break;
      }

    }
    else
    {
      // Unselected rows take bkgUnreadNormal (white) whatever the type; only the foreground shows
      // the type.
      c.setBackground(bkgUnreadNormal);

      switch (nType)
      {
      case 2:
        c.setForeground(frgDeletedNormal);
        break;

      case 1:
        c.setForeground(frgUnreadNormal);
        break;

      case 0:
        c.setForeground(frgReadNormal);
        break;
      }

    }

    // Set bold if not read
    if (!strRead.equals("true"))
    {
      // Bold is derived from the table font again, replacing the plain font set earlier on the
      // reused component.
      c.setFont(table.getFont().deriveFont(Font.BOLD));
    }

    return c;
  }

}
