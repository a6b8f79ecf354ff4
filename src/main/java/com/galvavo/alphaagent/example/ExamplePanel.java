package com.galvavo.alphaagent.example;

import com.galvavo.alphaagent._main.MainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ExamplePanel extends JPanel implements ActionListener {

        /**
         * Konstruktor
         */
        public ExamplePanel(MainPane mainPanel,  ExamplePlugin plugin) {
        }

        /**
         * das Plugin wird nun vom Benutzer aktiviert
         */
        public void activate() {
        }

        /**
         * das Plugin wird nun nicht mehr vom Benutzer verwendet
         */
        public void deactivate() {
        }

        /**
         * Handler für Aktionen an der Oberfläche durchführen
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
                if (ae.getActionCommand().equals(ExamplePlugin.TI_HELP)) {
                        JOptionPane.showMessageDialog(this, "Hilfe?\nSelber nachdenken! ;-)");
                }
        }
}
