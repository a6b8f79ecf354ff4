package com.galvavo.alphaagent.admin.group;

import com.galvavo.libalphasi._main.data.GroupData;
import com.galvavo.libalphasi._main.data.GroupDataset;
import com.galvavo.libalphasi._main.data.UserData;

import javax.swing.table.AbstractTableModel;

public class GroupTableModel extends AbstractTableModel {

   private GroupData groupData;
   private static String[] columnNames = {"GruppenId","Admin (Id)","Gruppe","Mitglieder"};

   public GroupTableModel(GroupData groupData) {
     this.groupData = groupData;
   }

   public boolean isCellEditable(int row, int col) {
     return false;
   }

   public int getColumnCount() {
     return columnNames.length;
   }

   public int getRowCount() {
     return groupData.size();
   }

   public Object getValueAt(int row, int col) {
      GroupDataset groupDataset = groupData.getGroupDataset(row);
      Object o = groupDataset.getColumnValue(col);
      if (col == 1) {
        long id = ((Long)o).longValue();
        if (id == 0) return "System (0)";
        else return UserData.getInstance().getAdminString(id);
      }
      else return groupDataset.getColumnValue(col);
   }

   public String getColumnName(int col) {
     return columnNames[col];
   }

   public Class getColumnClass(int c) {
     if (c == 1) return String.class;
     else return getValueAt(0, c).getClass();
   }

  public void setValueAt(Object oValue,int row,int col) {
     groupData.set(oValue,row,col);
     fireTableCellUpdated(row,col);
  }

}
