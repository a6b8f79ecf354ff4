package com.galvavo.alphaagent._main.storage;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.util.JTableEx;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.storage.StorageDataset;
import com.galvavo.libalphasi._main.storage.StorageList;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

/**
 * Dialog for to display status information on storages receipted 
 * from the databse server.
 * 
 * @see com.galvavo.alphaagent._main.MainPane
 * 
 */
public class StorageViewDlg extends JDialog implements ListSelectionListener
{
    /** Hide paragraphs of done orders in StorageList */
    JCheckBox hideDoneCheckBox;
    /** Reference to the main pane */
    MainPane mainPane;
    /** The table containing all storage receipted notifiers */
    JTableEx table;
    /** The StorageTableModel of the StorageList */
    private StorageTableModel tableModel;
    /** The scroll pane containing the table */
    JScrollPane tableScrollPane;
    /** The text area for details of a storage */
    private JTextArea detailArea;
    /** Row sorter for the storage receipted data table */
    TableRowSorter rowSorter;
    /** The storage receipted data list */
    private StorageList storageList;

    
    /**
     * Creates a new dialog for to view the orders status information.
     * 
     *  @param mainPane The main pane of the application
     */
    public StorageViewDlg(MainPane mainPane)
    {
        super(mainPane.getMainFrame(), "Befehle", false);
        
        this.mainPane = mainPane;
        storageList = MainController.getInstance().getStorageList();
        
        //...und den restlichen Krempel ordentlich nachladen
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        
        JPanel pane01 = new JPanel(new GridLayout(1, 2));
        hideDoneCheckBox = new JCheckBox("Erledigte Eintr\u00e4ge (X) ausblenden");
        hideDoneCheckBox.addActionListener(new HideDoneFilterListener(this));
        pane01.add(hideDoneCheckBox);
        pane01.add(new JLabel("(O offen, > quittiert, - timeout, X erledigt)"));
        contentPane.add(pane01, BorderLayout.NORTH);
        
        tableModel = StorageInfo.getInstance().getModelStorageTableView();
        
        table = new JTableEx(tableModel);
        table.initColumnsInfos(
                null, "ColumnsWidth", new int[] {22,   480}, 1);
        table.initColumnsWidth();
        table.getSelectionModel().addListSelectionListener(this);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        rowSorter = new TableRowSorter(table.getModel());
        rowSorter.setSortsOnUpdates(true);
        for(int i = 0; i < 2; i++) rowSorter.setSortable(i, false);
        table.setRowSorter(rowSorter);

        tableScrollPane = new JScrollPane(table);
        tableScrollPane.setPreferredSize(new Dimension(770, 400));
        contentPane.add(tableScrollPane, BorderLayout.CENTER);

        detailArea = new JTextArea(6, 42);
        contentPane.add(new JScrollPane(detailArea), BorderLayout.SOUTH);
        
        //Größe des Dialogs an den Inhalt anpassen
        pack();
        
        addWindowListener(new WindowCloseListener(this));
        
        SwingUtilities.invokeLater(new InitColumnsTask(this));
        addComponentListener(new ComponentResizeListener(this));
    }
    
    /**
     * Set the bounds of the dialog with position and size (x, y, with, height)
     *
     * @see java.awt.Container#setBounds(int, int, int, int)
     */
    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        try
        {
            SwingUtilities.invokeLater(new SetBoundsTask(this));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * (Called from the List Selection Listener)
     * 
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        int nRowIndex = table.getSelectedRow();
        if(nRowIndex < 0) return;
        
        String strSelected = (String)tableModel.getValueAt(table.convertRowIndexToModel(nRowIndex), 1);
        
        StorageDataset storageDataset = null;
        if((storageDataset = storageList.getStorageDataset(strSelected)) == null)
        {
            detailArea.setText(">>Keine weiteren Informationen verfügbar.<<");
            return;
        } 
        detailArea.setText(storageDataset.strStorage);
    }
}
