package com.galvavo.alphaagent.admin.group.groupdlg;

import com.galvavo.lib.swing.JGroupbox;
import com.galvavo.lib.swing.JListbox;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.GroupDataset;
import com.galvavo.libalphasi._main.data.UserData;
import com.galvavo.libalphasi._main.data.UserDataset;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class RegisterGroup extends JPanel implements ActionListener {

  private JTextField nameField;
  private JListbox memberList;
  private JListbox availableList;
  private JButton inviteButton;
  private JButton removeButton;
  private Vector originalMembers = new Vector();
  private Vector selectedMembers = new Vector();
  private JDialog owner;
  private boolean compactLayout = false; // für kleine Auflösungen
  private boolean newGroupMode;

  public RegisterGroup(JDialog owner, boolean newGroupMode) {

    this.owner = owner;
    this.newGroupMode = newGroupMode;

    if ((getToolkit().getScreenSize().height) < 480) {
      compactLayout = true;
    }

    int compactValue = 0;
    if (compactLayout) {
      compactValue = 12;
    }

    // Textfelder vorbereiten
    nameField = new JTextField(30-compactValue);

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    this.setLayout(layout);

    c.fill = GridBagConstraints.HORIZONTAL;
    if (compactLayout) {
      c.ipadx = -6;
      c.ipady = -1;
    } else {
      c.insets = new Insets(2,2,2,2);
    }

    Label nameLabel = new Label("Gruppenname:");
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    layout.setConstraints(nameLabel,c);
    this.add(nameLabel);
    c.gridx++;
    c.weightx = 1.0;
    layout.setConstraints(nameField,c);
    this.add(nameField);

    c.gridx = 0;
    c.gridy++;
    c.weighty = 1.0;
    c.gridwidth = 2;
    c.insets = new Insets(6,2,6,2);
    c.fill = GridBagConstraints.BOTH;
    JGroupbox groupboxOwners = createGroupboxOwners();
    layout.setConstraints(groupboxOwners,c);
    this.add(groupboxOwners);

  }

  public JGroupbox createGroupboxOwners() {

    JGroupbox groupboxOwners = new JGroupbox("Teilnehmerauswahl");
    GridBagLayout layout = new GridBagLayout();
    groupboxOwners.setLayout(layout);

    GridBagConstraints c = new GridBagConstraints();

    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.5;
    c.weighty = 1.0;
    c.gridwidth = 1;
    c.gridheight = 2;
    c.insets = new Insets(2,2,4,2);
    c.fill = GridBagConstraints.BOTH;
    availableList = new JListbox();
    JScrollPane scrollPane = new JScrollPane(availableList);
    layout.setConstraints(scrollPane,c);
    groupboxOwners.add(scrollPane);

    c.gridx++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTH;
    inviteButton = new JButton("Einladen ->");
    inviteButton.addActionListener(this);
    layout.setConstraints(inviteButton,c);
    groupboxOwners.add(inviteButton);

    c.gridy++;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTH;
    removeButton = new JButton("<- Ausladen");
    removeButton.addActionListener(this);
    layout.setConstraints(removeButton,c);
    groupboxOwners.add(removeButton);

    c.gridx++;
    c.gridy = 0;
    c.weightx = 0.5;
    c.gridheight = 2;
    c.fill = GridBagConstraints.BOTH;
    memberList = new JListbox();
    memberList.addSorted(CurUser.getUserDataset().getLastFirstName(),new Long(CurUser.getUserId()));
    scrollPane = new JScrollPane(memberList);
    layout.setConstraints(scrollPane,c);
    groupboxOwners.add(scrollPane);

    return groupboxOwners;

  }

  public GroupDataset getGroupDataset(GroupDataset groupDataset) {

    UserData userData = UserData.getInstance();

    groupDataset.setGroupName(nameField.getText());
    if (groupDataset.getGroupName().length() == 0) {
      groupDataset.setGroupName("Namenlos");
    }

    groupDataset.vMembers.removeAllElements();
    for (int i=0; i<memberList.getItemCount(); i++) {

      UserDataset userDataset = userData.getUserDatasetFromId((Long)memberList.getId(i));
      groupDataset.vMembers.addElement(userDataset);

    }

    selectedMembers = (Vector)groupDataset.vMembers.clone();
    return groupDataset;

  }

  public Vector getNewMembers() {
    // Gib alle neuen Mitglieder zurück
    if(newGroupMode == true){
      return new Vector();
    }
    int i = 0;
    while (i<selectedMembers.size()) {
      boolean fEqual = false;
      for (int j=0; j<originalMembers.size(); j++) {
        if (((UserDataset)originalMembers.elementAt(j)).lUserId == ((UserDataset)selectedMembers.elementAt(i)).lUserId) {
          fEqual = true;
          selectedMembers.removeElementAt(i);
          break;
        }
      }
      if (!fEqual) {
        i++;
      }
    }
    return selectedMembers;
  }

  public void setGroupDataset(GroupDataset groupDataset) {

    UserData userData = UserData.getInstance();

    originalMembers = (Vector)groupDataset.vMembers.clone();

    nameField.setText(groupDataset.getGroupName());

    if (groupDataset.vMembers.size() <= 0) {

      for (int j=0; j<userData.size(); j++) {
        UserDataset userDataset = (UserDataset)userData.elementAt(j);
        availableList.addSorted(userDataset.getLastFirstName(),new Long(userDataset.lUserId));
      }

    } else {

      availableList.removeAll();
      memberList.removeAll();

    }

    for (int i=0; i<groupDataset.vMembers.size(); i++) {

      for (int j=0; j<userData.size(); j++) {

        UserDataset userDataset = (UserDataset)userData.elementAt(j);

        if (i == 0) {
          availableList.addSorted(userDataset.getLastFirstName(),new Long(userDataset.lUserId));
        }

        if (userDataset.lUserId == ((UserDataset)groupDataset.vMembers.elementAt(i)).lUserId) {
          memberList.addSorted(userDataset.getLastFirstName(),new Long(userDataset.lUserId));
          availableList.removeWithId(new Long(userDataset.lUserId));
        }

      }

    }

  }

  public Dimension getPreferredSize() {

    Dimension superSize = super.getPreferredSize();

    return new Dimension(400,superSize.height);

  }

  public boolean canClose() {

    UserData userData = UserData.getInstance();

    for (int i=0; i<memberList.getItemCount(); i++) {

      long id1 = userData.getUserDatasetFromId((Long)memberList.getId(i)).lUserId;
      UserData userData1 = UserData.getInstance();
      UserDataset user1 = userData1.getUserDatasetFromId(id1);

      for (int j=0; j<memberList.getItemCount(); j++) {

        UserDataset user2 = userData1.getUserDatasetFromId(((Long)memberList.getId(j)).longValue());

        if ((user2.lAdminId == user1.lAdminId) && (user2.hasPermission(2147483648L)) && (user1.hasPermission(2147483648L))) {
          continue;
        }

        if ((user2.lAdminId == user1.lUserId) && (user2.hasPermission(1073741824L))) {
          continue;
        }

        if ((user2.lUserId == user1.lAdminId) && (user1.hasPermission(1073741824L))) {
          continue;
        }

        if (user2.getName().equals(user1.getName())) {
          continue;
        }

        if (JOptionPane.showConfirmDialog(owner,"Gruppenmitglieder sollten sich gegenseitig sehen können.\nBei den Benutzern '"+user1.getLastFirstName()+"' und '"+user2.getLastFirstName()+"' ist das nicht der Fall!\nGruppe trotzdem erstellen und Sichtbarkeit damit herstellen?\n",
                                          "Achtung!",
                                          JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
          continue;
        } else {
          return false;
        }

      }

    }

    return true;

  }

  public void actionPerformed(ActionEvent actionEvent) {

    if (actionEvent.getSource() == inviteButton) {
      if (availableList.getSelectedIndex() < 0) {
        getToolkit().beep();
        return;
      } else {
        memberList.addSorted(availableList.getSelectedItem(),availableList.getSelectedId());
        availableList.remove(availableList.getSelectedIndex());
      }
    }

    if (actionEvent.getSource() == removeButton) {

      if ((memberList.getSelectedIndex() < 0) || (memberList.getItemCount() == 1)) {

        if (memberList.getItemCount() == 1) {
          JOptionPane.showMessageDialog(owner,"Mindestens ein Gruppenmitglied muss vorhanden sein.");
        } else {
          getToolkit().beep();
        }

      } else {
        availableList.addSorted(memberList.getSelectedItem(),memberList.getSelectedId());
        memberList.remove(memberList.getSelectedIndex());
      }

    }

  }

}
