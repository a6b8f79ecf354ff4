/*
 * Builds a Swing panel for choosing which users and groups take part in a record and what external
 * access they get, and moves that choice into and out of an AuthorisationInfo.
 * setAuthorisationInfo fills the available list with groups and active users and moves the stored
 * attendees and group ids into the attendee list. The invite and disinvite buttons then shift
 * entries between the two lists, and selecting a group shows its members below the buttons.
 * getAuthorisationInfo reads the lists, radios and checkbox back into the info, expanding groups
 * into individual user ids through getAttendees. Both lists key entries by Long ids, and an id
 * counts as a group whenever the shared GroupData returns a group for it.
 */
package com.galvavo.alphaagent._main.dlg;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.L;
import com.galvavo.lib.swing.JGroupbox;
import com.galvavo.lib.swing.JListbox;
import com.galvavo.libalphasi.PermissionConstants;
import com.galvavo.libalphasi._main.data.AuthorisationInfo;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.GroupData;
import com.galvavo.libalphasi._main.data.GroupDataset;
import com.galvavo.libalphasi._main.data.UserData;
import com.galvavo.libalphasi._main.data.UserDataset;

import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RegisterAuthorisations
extends JPanel
implements PermissionConstants, ActionListener, ListSelectionListener {

    // enable mode constants
    public static final int EM_NONE = 0;
    /**
     * Modes passed to setEnableMode, which decides from them which buttons and radios can be used.
     */
    public static final int EM_ACCESS = 1;
    public static final int EM_ALL = 2;


    // private data
    private UserData userData;
    /**
     * Shared group registry; every lookup here goes through getGroup(id), which returns null for
     * ids that are not groups, and that null test is how users and groups are told apart in both
     * lists.
     */
    private GroupData groupData = GroupData.getInstance();
    private JScrollPane memberListScroll;
    private JLabel noGroupLabel;
    private JGroupbox triggerGroupbox;
    private JListbox attendeeList;
    private JListbox availableList;
    private JList groupMemberList;
    private JButton inviteButton;
    private JButton disinviteButton;
    private JCheckBox triggerAllCheckBox;
    private JRadioButton fullAccessRadio;
    private JRadioButton readAccessRadio;
    private JRadioButton timeOnlyRadio;
    private JDialog dialog;
    /**
     * Appended in parentheses to group names, so a group shows as "Name (Gruppe)" in either list.
     */
    private String groupSuffix = "Gruppe";


    // constructor
    public RegisterAuthorisations(JDialog dialog, UserData userData) {
        super();

        GridBagLayout gl;
        GridBagConstraints gc;
        JGroupbox gb;

        // The dialog is only the parent for the message shown when the last attendee would be
        // removed; userData supplies the user names and datasets for the lists.
        this.dialog = dialog;
        this.userData = userData;

        gl = new GridBagLayout();
        setLayout(gl);

        // users / teilnehmer groupbox
        gc = new GridBagConstraints();
        // One column with three rows: the attendee selection box at gridy 0 gets all the vertical
        // weight so it grows with the dialog, while the two boxes below get weighty 0 and only
        // stretch horizontally.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.insets = new Insets(4, 2, 2, 2);
        gc.fill = GridBagConstraints.BOTH;
        gb = createGroupboxOwners();
        gl.setConstraints(gb, gc);
        add(gb);

        // internal trigger groupbox
        gc.gridy++;
        gc.weighty = 0.0;
        gc.insets = new Insets(4, 2, 2, 2);
        gc.fill = GridBagConstraints.HORIZONTAL;
        triggerGroupbox = createGroupboxTrigger();
        // Nothing in this class makes the trigger box visible, yet its checkbox is still read and
        // written by the two info methods.
        triggerGroupbox.setVisible(false);
        gl.setConstraints(triggerGroupbox, gc);
        add(triggerGroupbox);

        // rechte erteilen groupbox
        gc.gridy++;
        gc.insets = new Insets(4, 2, 2, 2);
        gc.fill = GridBagConstraints.HORIZONTAL;
        gb = createGroupboxAccess();
        gl.setConstraints(gb, gc);
        add(gb);

    } //RegisterAuthorisations(JDialog,UserData)


    // public getPreferredSize
    public Dimension getPreferredSize() {
        // The width is fixed at 400 pixels whatever the contents need; only the height comes from
        // the layout.
        return new Dimension(400, super.getPreferredSize().height);
    }


    // create "trigger" gruppo
    public JGroupbox createGroupboxTrigger() {
        new CheckboxGroup();
        JGroupbox gb;
        GridBagLayout gl;
        GridBagConstraints gc;
        gb = new JGroupbox("Vorwarnung");
        gl = new GridBagLayout();
        gb.setLayout(gl);
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(0, 0, 0, 12);
        // Read into info.setTriggerAll by getAuthorisationInfo and set from info.isTriggerAll by
        // setAuthorisationInfo.
        triggerAllCheckBox = new JCheckBox("für alle Teilnehmer", false);
        gl.setConstraints(triggerAllCheckBox, gc);
        gb.add(triggerAllCheckBox);

        return gb;
    }


    // create "access" gruppo
    public JGroupbox createGroupboxAccess() {
        // The ButtonGroup makes the three radios mutually exclusive, and read access is
        // preselected, so one radio is selected from the start.
        ButtonGroup bgOptions = new ButtonGroup();
        JGroupbox gb;
        GridBagLayout gl;
        GridBagConstraints gc;
        gb = new JGroupbox("Externer Zugriff");
        gl = new GridBagLayout();
        gb.setLayout(gl);

        // options
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(0, 0, 0, 12);
        fullAccessRadio = new JRadioButton("voll, Teilnehmer können den Datensatz lesen und ändern", false);
        bgOptions.add(fullAccessRadio);
        gl.setConstraints(fullAccessRadio, gc);
        gb.add(fullAccessRadio);
        gc.gridy++;
        readAccessRadio = new JRadioButton("lesen, Teilnehmer können den Datensatz lesen, aber nicht ändern", true);
        bgOptions.add(readAccessRadio);
        gl.setConstraints(readAccessRadio, gc);
        gb.add(readAccessRadio);
        gc.gridy++;
        timeOnlyRadio = new JRadioButton("nur Zeit lesen, jeder kann den Datensatz sehen, aber nicht die Beschreibung", false);
        bgOptions.add(timeOnlyRadio);
        // Hidden but still in the group: setAuthorisationInfo can select it for access value 1,
        // and getAuthorisationInfo then writes 1 back although the user cannot see it.
        timeOnlyRadio.setVisible(false);
        gl.setConstraints(timeOnlyRadio, gc);
        gb.add(timeOnlyRadio);

        return gb;
    }


    // actionPerformed
    @Override
    public void actionPerformed(ActionEvent ae) {

        // invite teilnehmer
        if(ae.getSource() == inviteButton) {
            // With nothing selected in the available list it only beeps; otherwise the entry keeps
            // its label and id and is added to the attendee list in sorted order, then removed
            // from the available list.
            if(availableList.getSelectedIndex() < 0) {
                getToolkit().beep();
                return;
            }
            attendeeList.addSorted(availableList.getSelectedItem(), availableList.getSelectedId());
            availableList.remove(availableList.getSelectedIndex());
        } //invite/add

        // disinvite teilnehmer
        if(ae.getSource() == disinviteButton) {
            // Disinvite never empties the attendee list: with exactly one attendee left a message
            // is shown even when nothing is selected, and with no selection otherwise there is
            // only a beep.
            if(attendeeList.getSelectedIndex() < 0 ||
               attendeeList.getItemCount() == 1) {
                if(attendeeList.getItemCount() == 1) {
                    JOptionPane.showMessageDialog(dialog, "Mindestens ein Teilnehmer muss vorhanden sein.");
                    return;
                } //item count == 1
                getToolkit().beep();
                return;
            }
            // The reverse move; label and id are taken from the current selection before the entry
            // is removed from the attendee list.
            availableList.addSorted(attendeeList.getSelectedItem(), attendeeList.getSelectedId());
            attendeeList.remove(attendeeList.getSelectedIndex());
        } //disinvite

    } //actionPerformed


    // createGroupboxOwners
    public JGroupbox createGroupboxOwners() {
        JGroupbox gb;
        GridBagLayout gl;
        GridBagConstraints gc;
        JScrollPane sc;

        gb = new JGroupbox("Teilnehmerauswahl");
        gl = new GridBagLayout();
        gb.setLayout(gl);

        // left list area
        gc = new GridBagConstraints();
        // Three columns: the available list in column 0 and the attendee list in column 2 each
        // span three rows and split the horizontal weight 0.5 to 0.5, while column 1 stacks
        // invite, disinvite and a member preview.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0.5;
        gc.weighty = 1.0;
        gc.gridwidth = 1;
        gc.gridheight = 3;
        gc.insets = new Insets(2, 2, 4, 2);
        gc.fill = GridBagConstraints.BOTH;
        availableList = new JListbox();
        availableList.addListSelectionListener(this);
        sc = new JScrollPane(availableList);
        gl.setConstraints(sc, gc);
        gb.add(sc);

        // mittlere buttons
        gc.gridx++;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.gridheight = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.NORTH;

        // The padding spaces widen the invite button; both buttons fill horizontally in the same
        // column, so disinvite gets the same width.
        inviteButton = new JButton("   " + L.get("RegisterAuthorisation.Invite") + "   ");
        inviteButton.addActionListener(this);
        gl.setConstraints(inviteButton, gc);
        gb.add(inviteButton);

        // disinvite
        gc.gridy++;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.NORTH;
        disinviteButton = new JButton(L.get("RegisterAuthorisation.Disinvite"));
        disinviteButton.addActionListener(this);
        gl.setConstraints(disinviteButton, gc);
        gb.add(disinviteButton);

        // untere liste
        gc.gridy++;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.fill = GridBagConstraints.BOTH;
        groupMemberList = new JList();
        groupMemberList.setModel(new DefaultListModel());
        memberListScroll = new JScrollPane(groupMemberList);
        memberListScroll.setPreferredSize(new Dimension(80, 40));
        // The member list and the label share the cell in row 2 of the middle column; valueChanged
        // shows one and hides the other. At first the list is hidden and the empty label shows.
        gl.setConstraints(memberListScroll, gc);
        gb.add(memberListScroll);
        memberListScroll.setVisible(false);

        noGroupLabel = new JLabel();
        noGroupLabel.setPreferredSize(new Dimension(80, 40));
        gl.setConstraints(noGroupLabel, gc);
        gb.add(noGroupLabel);

        // right list area
        gc.gridx++;
        gc.gridy = 0;
        gc.weightx = 0.5;
        gc.gridheight = 3;
        gc.fill = GridBagConstraints.BOTH;
        attendeeList = new JListbox();
        attendeeList.addListSelectionListener(this);
        sc = new JScrollPane(attendeeList);
        gl.setConstraints(sc, gc);
        gb.add(sc);

        return gb;
    }


    // valueChanged
    @Override
    public void valueChanged(ListSelectionEvent le) {
        JListbox lb;
        long id;
        GroupDataset gDat;
        DefaultListModel m;
        int i;

        // Both lists share this listener, so the preview follows whichever list last changed
        // selection; events still adjusting or leaving no selected id are ignored. The id is cast
        // to Long, matching the Long ids every list entry is added with.
        if(le.getValueIsAdjusting()) return;
        if((lb = (JListbox)le.getSource()).getSelectedId() == null) {
            return;
        }
        id = ((Long)lb.getSelectedId()).longValue();

        // group oder nichtgroup
        if((gDat = groupData.getGroup(id)) == null) {
            memberListScroll.setVisible(false);
            noGroupLabel.setVisible(true);
            return;
        }

        // list status
        noGroupLabel.setVisible(false);
        memberListScroll.setVisible(true);

        // populate
        m = (DefaultListModel)groupMemberList.getModel();
        m.removeAllElements();
        for(i = 0; i < gDat.getMemberIds().length; i++) {
            m.addElement(userData.getUserDatasetFromId(gDat.getMemberIds()[i]).getLastFirstName());
        } //for all members
    } //valueChanged()


    // getAuthorisationInfo
    public AuthorisationInfo getAuthorisationInfo(AuthorisationInfo info) {
        int i, j, k;
        GroupDataset gDat;
        long[] lArr;
        long l;

        // access mode
        if(fullAccessRadio.isSelected()) {
            info.setAccess((byte)3);
        } else if(readAccessRadio.isSelected()) {
            info.setAccess((byte)2);
        } else if(timeOnlyRadio.isSelected()){
            info.setAccess((byte)1);
        }

        // attendees
        info.setAttendees(getAttendees());

        // group ids
        for(i = k = 0; i < attendeeList.getItemCount(); i++) {
            l = ((Long)attendeeList.getId(i)).longValue();
            gDat = groupData.getGroup(l);
            if(gDat != null) {
                k++;
            } //if is group
        } //for all attendees
        lArr = new long[k];
        if(k > 0) for(i = j = 0; i < attendeeList.getItemCount(); i++) {
            l = ((Long)attendeeList.getId(i)).longValue();
            gDat = groupData.getGroup(l);
            if(gDat != null) {
                lArr[j++] = l;
            } //if is group
        } //for all attendees
        info.setGroupIds(lArr);

        // set trigger for all
        info.setTriggerAll(triggerAllCheckBox.isSelected());

        // done
        return info;
    } //getAuthorisationInfo(AuthorisationInfo)


    // setAuthorisationInfo
    public void setAuthorisationInfo(AuthorisationInfo info) {
        UserDataset udat;
        int i;

        udat = userData.getUserDatasetFromId(CurUser.getUserId());
        availableList.removeAll();
        // When the current user id is 1000 no groups, users, stored attendees or group ids are
        // loaded; the available list stays empty and the attendee list holds only the current
        // login name under that id.
        if(CurUser.getUserId() != 1000L) {
            for(i = 0; i < groupData.size(); i++) {
                GroupDataset gDats = (GroupDataset)groupData.elementAt(i);
                availableList.addSorted(gDats.getGroupName() + " (" + groupSuffix + ")", new Long(gDats.getUId()));
            } //all groups
        } //if not public

        // stocke rechte owner, attendees
        attendeeList.removeAll();
        if(CurUser.getUserId() != 1000L) for(i = 0; i < userData.size(); i++) {
            udat = (UserDataset)userData.elementAt(i);
            // Only users with fActive set are offered, while stored attendees below are added
            // regardless of that flag and removed from the available list if present there.
            if(udat.fActive == true) availableList.addSorted(udat.getLastFirstName(), new Long(udat.lUserId));
        } //for all accounts
        for(i = 0; CurUser.getUserId() != 1000L && i < info.getAttendees().length; i++) {
            // An attendee id with no user dataset is still kept under the label "???", so its id
            // goes back out on the next getAuthorisationInfo.
            udat = userData.getUserDatasetFromIdWithLoad(info.getAttendees()[i]);
            if(udat == null){
                attendeeList.addSorted("???", new Long(info.getAttendees()[i]));
                availableList.removeWithId(new Long(info.getAttendees()[i]));
                continue;
            } else {
                attendeeList.addSorted(udat.getLastFirstName(), new Long(udat.lUserId));
                availableList.removeWithId(new Long(udat.lUserId));
            }
        } //for all attendees
        // getAuthorisationInfo stores groups both as group ids and expanded into their members, so
        // after a reload each group and its members all appear as attendees; getAttendees drops
        // the resulting duplicates. Group ids GroupData no longer knows are skipped.
        for(i = 0; CurUser.getUserId() != 1000L && i < info.getGroupIds().length; i++) {
            GroupDataset gDat = groupData.getGroup(info.getGroupIds()[i]);
            if(gDat == null) continue;
            attendeeList.addSorted(gDat.getGroupName() + " (" + groupSuffix + ")", new Long(gDat.getUId()));
            availableList.removeWithId(new Long(info.getGroupIds()[i]));
        } //for all group ids
        if(CurUser.getUserId() == 1000L) {
            attendeeList.addSorted(CurUser.getLoginName(), new Long(CurUser.getUserId()));
        } //if public
        triggerAllCheckBox.setSelected(info.isTriggerAll());  // init

        // access mode
        if(info.getAccess() == 3) fullAccessRadio.doClick();
        else if(info.getAccess() == 2) readAccessRadio.doClick();
        else if(info.getAccess() == 1) timeOnlyRadio.doClick();
    } //setAuthorisationInfo(AuthorisationInfo)


    // setEnableMode
    public void setEnableMode (int mode) {
        // EM_NONE disables both buttons and all radios, EM_ACCESS enables the radios and each
        // button only from its server version on, EM_ALL enables all of them; other values change
        // nothing. The lists and the trigger checkbox are never touched here.
        switch (mode) {
        case EM_NONE:
            inviteButton.setEnabled(false);
            disinviteButton.setEnabled(false);
            fullAccessRadio.setEnabled(false);
            readAccessRadio.setEnabled(false);
            timeOnlyRadio.setEnabled(false);
            break;
        case EM_ACCESS:
            // String.compareTo compares character by character, not by numeric parts of the
            // version.
            inviteButton.setEnabled(AlphaAgent.getVersionServer().compareTo("3.0.00.100201") >= 0);     // NB: Teilnehmeraendern freigegeben in 3.0.00.100201
            disinviteButton.setEnabled(AlphaAgent.getVersionServer().compareTo("3.0.00.100219") >= 0);  // NB: Teilnehmerweisentfernen freigegeben in 3.0.00.100219
            fullAccessRadio.setEnabled(true);
            readAccessRadio.setEnabled(true);
            timeOnlyRadio.setEnabled(true);
            break;
        case EM_ALL:
            inviteButton.setEnabled(true);
            disinviteButton.setEnabled(true);
            fullAccessRadio.setEnabled(true);
            readAccessRadio.setEnabled(true);
            timeOnlyRadio.setEnabled(true);
            break;
        } //switch mode
    } //setEnableMode(int)


    // getAttendees - einzelpersonen sortiert nach gruppe mit unique ids
    public long[] getAttendees() {
        long[] lArr, ret;
        int i, j, total, unique;
        long l;
        GroupDataset gDat;

        // distribute members
        for(i = j = total = 0; i < attendeeList.getItemCount(); i++) {
            l = ((Long)attendeeList.getId(i)).longValue();
            gDat = groupData.getGroup(l);
            if(gDat == null) {
                total++;
            } else {
                total += gDat.getUserCount();
            }
        } //for all attendees
        lArr = new long[total];
        // i indexes the output and j the attendee list. Each entry's id is first written to
        // lArr[i]; a plain user advances i, while for a group that slot and the following ones are
        // overwritten with member ids. The example becomes [5, 5, 7].
        for(i = j = 0; i < total;) {
            lArr[i] = ((Long)attendeeList.getId(j++)).longValue();
            gDat = groupData.getGroup(lArr[i]);
            if(gDat == null) {
                i++;
            } else {
                for(int k = 0; k < gDat.getUserCount(); k++) {
                    lArr[i] = gDat.getUser(k).lUserId;
                    i++;
                }
            }
        } //for all attendees

        // doubble einträge suchen
        for(i = unique = 0; i < lArr.length; i++) {
            for(j = 0; j < lArr.length; j++) {
                if(i == j) continue;
                if(lArr[i] == lArr[j]) {
                    lArr[i] = 0L;
                    unique++;
                }
            }
        } //for i

        // duplicates found
        if(unique > 0) {

            // copy remaining ids
            ret = new long[total - unique];
            // Nonzero ids are copied in order into total - unique slots, so the example returns
            // [5, 7]; 0 is the removal marker, so an id of 0 is skipped as well.
            for(i = j = 0; i < lArr.length; i++) {
                if(lArr[i] == 0L) continue;
                ret[j++] = lArr[i];
            }
        } else {
            // Without duplicates the array is returned as built, in attendee list order with
            // groups expanded in place.
            ret = lArr;
        } //if unique
        return ret;
    } //getAttendees() -> long[]

} //class RegisterAuthorisations
