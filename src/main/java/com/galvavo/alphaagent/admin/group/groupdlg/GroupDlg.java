package com.galvavo.alphaagent.admin.group.groupdlg;

import com.galvavo.alphaagent._main.dlg.RegisterNote;
import com.galvavo.libalphasi._main.data.GroupDataset;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class GroupDlg extends JDialog implements ActionListener, WindowListener {

  public static final int OK = 1;
  public static final int CANCEL = 0;

  private JButton okButton;
  private JButton cancelButton;
  private RegisterGroup groupPanel;
  private RegisterNote notePanel;
  private GroupDataset groupDataset;
  private int result = CANCEL;
  private boolean modified = false;
  private boolean newGroup;

  public GroupDlg(Frame owner, GroupDataset groupDataset) {

    super(owner,"Administration",true);

    if (groupDataset == null) {
      this.groupDataset = new GroupDataset();
      newGroup = true;
    } else {
      this.groupDataset = groupDataset;
      newGroup = false;
    }

    addWindowListener(this);

    Container content = getContentPane();
    content.setLayout(new BorderLayout());

    JTabbedPane tabbedPane = new JTabbedPane();

    groupPanel = (RegisterGroup)tabbedPane.add("Gruppen",new RegisterGroup(this,newGroup));
    notePanel = (RegisterNote)tabbedPane.add("Anmerkungen",new RegisterNote());

    content.add(tabbedPane,BorderLayout.CENTER);

    JPanel bottomPanel = new JPanel(new GridLayout(1,2));

    okButton = new JButton("Ok");
    okButton.addActionListener(this);
    bottomPanel.add(okButton);
    cancelButton = new JButton("Abbrechen");
    cancelButton.addActionListener(this);
    bottomPanel.add(cancelButton);

    content.add(bottomPanel, BorderLayout.SOUTH);

    getToolkit().getScreenSize();
    Point ownerPos = owner.getLocation();
    Dimension ownerSize = owner.getSize();

    int width = 420;
    int height = 380;

    setLocation(ownerPos.x+((ownerSize.width-width)/2),ownerPos.y+((ownerSize.height-height)/2));

    pack();

    setGroupDataset(this.groupDataset); // Formularfelder initialisieren

  }

  public void actionPerformed(ActionEvent event) {

    // Als erstes checken, ob mit den gewählten Gruppenbesitzern alles OK ist
    if (event.getSource() == okButton) {

      if (!groupPanel.canClose()) {
        getToolkit().beep();
        return;
      }

      groupDataset = getGroupDataset(); // aus dem Formular holen...
      result = OK;

    }

    if (event.getSource() == cancelButton)
      result = CANCEL;

    dispose();

  }

  public int getResult() {

    return result;

  }

  public void windowActivated(WindowEvent event) {}
  public void windowClosed(WindowEvent event) {}

  public void windowClosing(WindowEvent event) {

    dispose();

  }

  public void windowDeactivated(WindowEvent event) {}
  public void windowDeiconified(WindowEvent event) {}
  public void windowIconified(WindowEvent event) {}
  public void windowOpened(WindowEvent event) {}

  public Vector getNewMembers() {
    return groupPanel.getNewMembers();
  }

  public GroupDataset getGroupDataset() {

    groupDataset = groupPanel.getGroupDataset(groupDataset);

    groupDataset.strNote = notePanel.getNote();

    return groupDataset;

  }

  public void setGroupDataset(GroupDataset groupDataset) {

    groupPanel.setGroupDataset(groupDataset);
    notePanel.setNote(groupDataset.strNote);

  }

}
