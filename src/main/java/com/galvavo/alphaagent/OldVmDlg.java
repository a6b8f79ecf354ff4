package com.galvavo.alphaagent;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

/**
 * Informs the user about the minimum VM requirement and offers a link to a download page.
 */
public class OldVmDlg
        extends Dialog implements ActionListener, WindowListener {

    private Button okButton;
    private Button websiteButton;
    private Applet applet = null;
    private String javaVersion;

    public OldVmDlg(Applet applet, String javaVersion) {
        super(new Frame(), "Achtung", true);
        this.applet = applet;
        this.javaVersion = javaVersion;
        addWindowListener(this);

        setLayout(new GridLayout(4, 1));
        add(new Label("Für dieses Applet benötigen Sie eine Java VM 1.5 oder neuer!"));
        add(new Label("Sie haben eine Java VM " + this.javaVersion + ", welche leider nicht ausreichend ist."));

        Panel panel = new Panel();
        panel.add(new Label("Eine aktuelle Java VM können Sie hier downloaden:"));

        websiteButton = new Button("www.java.com");
        websiteButton.addActionListener(this);
        panel.add(websiteButton);
        add(panel);

        panel = new Panel();
        okButton = new Button("      Ok      ");
        okButton.addActionListener(this);
        panel.add(okButton);
        add(panel);
        pack();
        Dimension dsize = getSize();
        Toolkit toolkit = getToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        int width = (screenSize.width - dsize.width) / 2;

        //Position dialog relative to center of screen.
        if (width < 0) {
            width = 0;
        }
        int height = (screenSize.height - dsize.height) / 2;
        setLocation(width, height);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == websiteButton) {
            try {
                applet.getAppletContext().showDocument(new URL("http://www.java.com/de/download/windows_xpi.jsp"), "_blank");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else { // OK-Button
            dispose();
        }
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dispose();
    }
}
