/*
 * Shows the groups from the shared GroupData instance in a scrollable table and lets the user
 * create, edit and delete them. Create and edit open a GroupDlg and act only when it returns OK.
 * Each change goes through groupData first and then fires a table data change so the view rereads
 * the model. When an edit adds members, the user picks a start date and MainPane copies group data
 * from an existing member to the new ones. A timer started in the constructor sets the column
 * widths once the panel is visible.
 */
package com.galvavo.alphaagent.admin.group;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent.admin.group.groupdlg.GroupDlg;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.GroupData;
import com.galvavo.libalphasi._main.data.GroupDataset;
import com.galvavo.libalphasi._main.data.UserDataset;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.SimpleTimeListener;
import com.galvavo.libsi.util.SimpleTimer;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RegisterGroup extends JPanel implements SimpleTimeListener {

  private GroupData groupData = GroupData.getInstance();
  private GroupTableModel tableModel;
  private GroupTable groupTable;
  private SimpleTimer refreshTimer;
  /**
   * Starts negative so handleTimeElapsed can resize columns during the first 999 ticks; once it is
   * set to 0 it never goes negative again.
   */
  private long idleTicks = -1000;

  private MainPane mainPane;

  public RegisterGroup(MainPane mainPane) {

    this.mainPane = mainPane;

    // Setup GUI
    setLayout(new BorderLayout());

    tableModel = new GroupTableModel(groupData);
    groupTable = new GroupTable(tableModel,this);

    add(new JScrollPane(groupTable),BorderLayout.CENTER);

    // Refresh Timer
    refreshTimer = new SimpleTimer("RegisterGroup#RegisterGroup()",this,100);
    refreshTimer.start();

  }

  public void groupAdminDlg(int row) {
    // The row index is used directly as the index into groupData, so the table rows must be in
    // groupData order.
    GroupDataset groupDataset = groupData.getGroupDataset(row);
    // Dialog öffnen
    GroupDlg dlg = new GroupDlg(mainPane.getMainFrame(),groupDataset);
    dlg.setVisible(true);
    // Ergebnis auswerten
    if (dlg.getResult() != GroupDlg.OK) return; // abbrechen
    // The new members are read before updateGroup so they can be handled after the group is saved.
    Vector newMembers = dlg.getNewMembers();
    GroupDataset newGroupDataset = dlg.getGroupDataset();
    // Datenbank aktualisieren
    groupData.updateGroup(newGroupDataset);
    tableModel.fireTableDataChanged();
    // Neue Mitglieder? -> copyDataToNewMembers
    if (newMembers.size() > 0) {
      // Frage noch nach Kopier-Art
      Object[] possibleValues = {"keine Datenübernahme",
                                 "alle Daten übernehmen",
                                 "Daten ab heute übernehmen",
                                 "Daten ab Monatsanfang übernehmen",
                                 "Daten ab Quartalsanfang übernehmen",
                                 "Daten ab Jahresanfang übernehmen"};

      String selectedValue = (String)JOptionPane.showInputDialog(this,
        "Sollen die vorhandenen Gruppendaten (z.B. Termine)\n" +
        "der Gruppe \""+newGroupDataset.getGroupName()+"\" " +
        "für das neue Mitglied übernommen werden?\n" +
        "Bitte wählen Sie:",
        "Datenübernahme",
        JOptionPane.QUESTION_MESSAGE,
        null,
        possibleValues,
        possibleValues[0]);

      // A cancelled input dialog returns null, and the first option means no copy; either way the
      // group stays saved but nothing is copied.
      if ((selectedValue == null) || (selectedValue.length() <= 0) || selectedValue.equals(possibleValues[0])) return;
      DateTime dateTime;

      // The choice is found by equals against possibleValues, so these branches must match the
      // array order.
      if (selectedValue.equals(possibleValues[1])) {
        dateTime = new DateTime(); // alle
      } else if (selectedValue.equals(possibleValues[2])) {
        dateTime = new DateTime(DateTime.NOW); // ab heute
        dateTime.hour = 0;
        dateTime.min = 0;
        dateTime.sec = 0;
      } else if (selectedValue.equals(possibleValues[3])) {
        dateTime = new DateTime(DateTime.NOW); // ab Monatsanfang
        dateTime.day = 1;
        dateTime.hour = 0;
        dateTime.min = 0;
        dateTime.sec = 0;
      } else if (selectedValue.equals(possibleValues[4])) {
        dateTime = new DateTime(DateTime.NOW); // ab Quartalsanfang
        // Rounds down to the first month of the quarter, e.g. August (8) becomes 7, giving 1 July
        // at 00:00:00.
        if (dateTime.mon >= 10) dateTime.mon = 10;
        else if (dateTime.mon >= 7) dateTime.mon = 7;
        else if (dateTime.mon >= 4) dateTime.mon = 4;
        else dateTime.mon = 1;
        dateTime.mon -= ((dateTime.mon - 1) % 3);
        dateTime.day = 1;
        dateTime.hour = 0;
        dateTime.min = 0;
        dateTime.sec = 0;

      } else { // possibleValues[5]
        dateTime = new DateTime(DateTime.NOW); // ab Jahresanfang
        dateTime.mon = 1;
        dateTime.day = 1;
        dateTime.hour = 0;
        dateTime.min = 0;
        dateTime.sec = 0;
      }

      // Id des ersten (alten) Gruppenmitglieds
      int first = 0;
      while (first < newGroupDataset.vMembers.size() - 1 && newMembers.contains(newGroupDataset.vMembers.elementAt(first))) first++;
      // The loop above skips members that appear in newMembers and stops at the last index at the
      // latest, so this is the first old member, or the last member if every member is new; that
      // member's id is passed as the copy source.
      long userId = ((UserDataset)newGroupDataset.vMembers.elementAt(first)).getUserId();
      // Die Daten nun endlich kopieren
      mainPane.copyDataToNewMembers(newGroupDataset,newMembers,dateTime,userId);

    }
  }

  public void actNew() {
    // Dialog öffnen
    GroupDlg dlg = new GroupDlg(mainPane.getMainFrame(),null);
    dlg.setVisible(true);
    // Ergebnis auswerten
    if (dlg.getResult() != GroupDlg.OK) return; // abbrechen
    // Datenbank aktualisieren
    boolean fCreateAdminNote = (CurUser.getUserId() != 1000);
    groupData.insertGroup(dlg.getGroupDataset(), fCreateAdminNote);
    tableModel.fireTableDataChanged();
    groupTable.repaint();
  }

  public void actDel() {
    // A selection of -1 means no row is selected, which only beeps.
    int row = groupTable.getSelectedRow();
    if (row < 0) {
      getToolkit().beep();
      return;
    }
    GroupDataset groupDataset = groupData.getGroupDataset(row);
    int choice = JOptionPane.showConfirmDialog(this,"Group \""+groupDataset.getGroupName()+"\" löschen?","Achtung!",JOptionPane.YES_NO_OPTION);
    // Zero is JOptionPane.YES_OPTION; No or closing the dialog leaves the group untouched.
    if (choice != 0) return;
    // als gelöscht markieren
    groupDataset.fDeleted = true;
    boolean fCreateAdminNote = (CurUser.getUserId() != 1000);
    if(fCreateAdminNote == true){
      // The deleted flag is stored with updateGroup only for users other than id 1000; the group
      // is removed from the model in every case.
      groupData.updateGroup(groupDataset);
    }
    // Jetzt wirklich raus!
    groupData.removeElement(groupDataset);
    tableModel.fireTableDataChanged();
  }

  public void handleTimeElapsed(SimpleTimer simpleTimer) {
    idleTicks++;
    // Skips the sizing while the panel is hidden, so it runs on the first visible tick; setting
    // idleTicks to 0 below keeps later ticks from resizing again.
    if ((idleTicks >= 0) || (!isVisible())) return;
    int refreshWidth = this.getSize().width;
    // Grösse der Tabelle anpassen
    int reserveMembers = 100;
    int widthGroupId = 110;
    int widthAdminName = 180;
    int widthGroupName = 120;
    int newSize = refreshWidth - widthGroupId - widthAdminName - widthGroupName;
    // The last column gets the remaining width, e.g. width 800 leaves 800-110-180-120 = 390; width
    // 400 leaves -10, which is below 100, so the column gets 300 instead.
    if (newSize < reserveMembers) newSize = 300;
    groupTable.getColumnModel().getColumn(0).setPreferredWidth(widthGroupId);
    groupTable.getColumnModel().getColumn(1).setPreferredWidth(widthAdminName);
    groupTable.getColumnModel().getColumn(2).setPreferredWidth(widthGroupName);
    groupTable.getColumnModel().getColumn(3).setPreferredWidth(newSize);
    idleTicks = 0;
  }

}
