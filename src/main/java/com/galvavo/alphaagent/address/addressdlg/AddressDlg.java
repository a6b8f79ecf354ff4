package com.galvavo.alphaagent.address.addressdlg;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.dlg.RegisterAuthorisations;
import com.galvavo.alphaagent._main.dlg.RegisterNote;
import com.galvavo.alphaagent.address.AddrData;
import com.galvavo.alphaagent.address.AddrDataset;
import com.galvavo.lib.event.DialogCloseEvent;
import com.galvavo.lib.swing.JDialogEx;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libsi.util.Tools;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class AddressDlg extends JDialogEx implements IAlphaConstants, ActionListener, WindowListener {
    public static final int RESULT_OK = 1;
    public static final int RESULT_CANCEL = 0;
    private JButton okButton;
    private JButton cancelButton;
    private RegisterContact contactTab;
    private RegisterAddress addressTab;
    private RegisterNote noteTab;
    private RegisterAuthorisations authorisationsTab;
    private RegisterLinks linksTab;
    private AddrDataset editedDataset;
    private AddrDataset originalDataset;
    private boolean modified = false;
    private JComponent sourceComponent;

    public AddressDlg(JComponent source, MainPane mainPane, AddrData data, AddrDataset d1, AddrDataset d2) {
        super(mainPane.getMainFrame(), d1.canModify() ? "Adresse bearbeiten" : "Adresse ansehen", false);
        this.sourceComponent = source;
        this.editedDataset = (AddrDataset) d1.clone();
        this.originalDataset = d2;
        setFont(mainPane.getDialogFont());
        addWindowListener(this);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.setFont(mainPane.getDialogFont());
        this.contactTab = new RegisterContact(mainPane);
        tabbedPane.addTab("Kontakt", this.contactTab);
        this.addressTab = new RegisterAddress(data);
        tabbedPane.addTab("Adresse", this.addressTab);
        this.noteTab = new RegisterNote();
        tabbedPane.addTab("Anmerkungen", this.noteTab);
        this.authorisationsTab = new RegisterAuthorisations(this, mainPane.getUserData());
        tabbedPane.addTab("Teiln./Rechte", this.authorisationsTab);
        this.authorisationsTab.setEnableMode(2);
        this.linksTab = new RegisterLinks(this, mainPane, d1);
        tabbedPane.addTab("Verknüpfungen", this.linksTab);
        contentPane.add(tabbedPane, "Center");
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1, 4));
        this.okButton = new JButton("Ok");
        if (!d1.canModify()) {
            this.okButton.setEnabled(false);
        }
        this.okButton.addActionListener(this);
        buttonPanel.add(this.okButton);
        this.cancelButton = new JButton("Abbrechen");
        this.cancelButton.addActionListener(this);
        buttonPanel.add(this.cancelButton);
        contentPane.add(buttonPanel, "South");
        getToolkit().getScreenSize();
        Point parentPos = mainPane.getLocation();
        Dimension parentSize = mainPane.getSize();
        // center a 440x260 area over the main pane
        setLocation(parentPos.x + ((parentSize.width - 440) / 2), parentPos.y + ((parentSize.height - 260) / 2));
        pack();
        setAddrDatasetToRegisters(d1);
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.okButton) {
            Object ret[] = new Object[2];
            ret[0] = getAddrDataset();
            ret[1] = getAddrDatasetOrig();
            fireDialogClose(new DialogCloseEvent(DialogCloseEvent.CLOSE_OK, this, this.sourceComponent, ret));
            dispose();
        } else if (e.getSource() == this.cancelButton) {
            this.editedDataset = null;
            dispose();
        }
    }

    @Override // java.awt.event.WindowListener
    public void windowActivated(WindowEvent e) {
    }

    @Override // java.awt.event.WindowListener
    public void windowClosed(WindowEvent e) {
    }

    @Override // java.awt.event.WindowListener
    public void windowClosing(WindowEvent e) {
        dispose();
    }

    @Override // java.awt.event.WindowListener
    public void windowDeactivated(WindowEvent e) {
    }

    @Override // java.awt.event.WindowListener
    public void windowDeiconified(WindowEvent e) {
    }

    @Override // java.awt.event.WindowListener
    public void windowIconified(WindowEvent e) {
    }

    @Override // java.awt.event.WindowListener
    public void windowOpened(WindowEvent e) {
    }

    public AddrDataset getAddrDatasetOrig() {
        return this.originalDataset;
    }

    public AddrDataset getAddrDataset() {
        if (this.editedDataset == null) {
            this.editedDataset = new AddrDataset();
        }
        this.editedDataset = this.contactTab.getAddrDataset(this.editedDataset);
        this.editedDataset = this.addressTab.getAddrDataset(this.editedDataset);
        this.editedDataset.ai = this.authorisationsTab.getAuthorisationInfo(this.editedDataset.ai);
        this.editedDataset.strNote = this.noteTab.getNote();
        this.editedDataset.ai.getAttendees();
        if (this.editedDataset.ai.getAttendees().length == 1) {
            this.editedDataset.setGroupId(0L);
        } else if (this.editedDataset.getGroupId() == 0) {
            this.editedDataset.setGroupId(Tools.getUniqueId());
        }
        return this.editedDataset;
    }

    public void setAddrDatasetToRegisters(AddrDataset d) {
        JButton jButton;
        boolean z;
        if (RuntimeInfo.isOfflineMode()) {
            jButton = this.okButton;
            z = false;
        } else {
            jButton = this.okButton;
            z = d.ai.getAccess() == 3 || d.lCreatorId == CurUser.getUserId();
        }
        jButton.setEnabled(z);
        this.addressTab.setAddrDataset(d);
        this.contactTab.setAddrDataset(d);
        this.authorisationsTab.setAuthorisationInfo(d.ai);
        this.noteTab.setNote(d.strNote);
    }
}
