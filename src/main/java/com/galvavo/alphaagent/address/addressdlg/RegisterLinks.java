/*
 * Panel that asks the calendar plug-in, through MainController.processPassData, for the
 * appointments linked to an address and lists them. The constructor sends two requests keyed by
 * the address uid and builds the list from the second reply. A double click sends a third request
 * with the selected row's second column.
 */
package com.galvavo.alphaagent.address.addressdlg;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent.address.AddrDataset;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.PassDataset;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Register 'Verknüpfungen' of the address dialog: the loaded appointments linked to the address, from the calendar
 * plug-in ("Termine"). A double click opens the appointment. Without the calendar the list stays empty.
 */
public class RegisterLinks extends JPanel {
    /**
     * Rows of the reply: column 0 is shown as the label, column 1 is passed back to the calendar
     * on double click.
     */
    private Object[][] links;

    public RegisterLinks(JDialog owner, MainPane mainPane, AddrDataset address) {
        super(new BorderLayout());
        // Any reply other than null is shown in parentheses after "Termine".
        Object timeSpan = askCalendar(16, 105, new Long(address.getUId()));
        add(new JLabel("Termine" + (timeSpan == null ? "" : " (" + timeSpan + ")") + ":"), BorderLayout.NORTH);
        Object dates = askCalendar(16, 106, new Long(address.getUId()));
        // A reply that is not an Object[][], such as null, gives an empty list instead of an
        // exception.
        this.links = dates instanceof Object[][] ? (Object[][]) dates : new Object[0][0];
        String[] labels = new String[this.links.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(this.links[i][0]);
        }
        final JList<String> list = new JList<String>(labels);
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && list.getSelectedIndex() >= 0) {
                    // Indexes links by the list position, which matches because labels were built
                    // row by row from links.
                    askCalendar(27, 0, RegisterLinks.this.links[list.getSelectedIndex()][1]);
                }
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    /**
     * Packs action, sub-action and object into a PassDataset addressed to "Termine" and returns
     * whatever the controller answers.
     */
    private Object askCalendar(int action, int subAction, Object object) {
        PassDataset pd = new PassDataset();
        pd.objFrom = this;
        pd.strPlugin = "Termine";
        pd.nAction = action;
        pd.nSubAction = subAction;
        pd.object = object;
        return MainController.getInstance().processPassData(pd);
    }
}
