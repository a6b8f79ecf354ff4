package com.galvavo.alphaagent._main.util;

import com.galvavo.lib.swing.SortedTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class ResultPanel extends JPanel
{
    /** Das Datenmodell für den Ergebnisbereich */
    private ResultTableModel resultModel;
    /** Ein gewöhnliches Table-Model, das anhand des
     *  Datenbank-Table-Models <i>resultModel</i>
     * die sortierte Sicht auf die Ergebnisse realisiert
     * @see resultModel
     */
    private SortedTableModel sortedModel;
    /** Tabelle des Ergebnisbereichs */
    private JTable resultTable;
    /** Feldnamen des Ergebnisbereichs */
    String[] fieldNames;
    /** Ergebnisdaten im Ergebnisbereich */
    String[][] results = new String[0][];

    /**
     * Erstelle das Suchergebnis-Panel
     * 
     * @param fieldNames Die Namen der Spalten
     * @param searchDlg Der Suchdialog
     */
    public ResultPanel(String[] fieldNames, SimpleSearchDlg searchDlg)
    {
        super(new BorderLayout());

        this.fieldNames = fieldNames;

        //ResultPanel-Ergebnisbereich (Ergebnisse-Tabelle)
        resultModel = new ResultTableModel(this);
        sortedModel = new SortedTableModel(resultModel);
        resultTable = new ResultTable(this, sortedModel, searchDlg);
        sortedModel.setTableHeader(resultTable.getTableHeader());
        resultTable.getTableHeader().setToolTipText("Klicken Sie um die Sortierung zu ändern!");
        resultTable.setSelectionMode(
            ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        add(new JScrollPane(resultTable), BorderLayout.CENTER);

        setPreferredSize(new Dimension(600, 260));
    }

    /**
     * Gibt alle ausgewählten IDs der ausgewählten Suchergebnisse
     * als <i>long[]</i> aus. 
     * 
     * @return Die ausgewählten IDs als <i>long[]</i>
     */
    public long[] getSelectedResultIds()
    {
        int nSelectedCount = 0;
        int[] nSelectedRows = resultTable.getSelectedRows();
        long[] lIds = new long[nSelectedRows.length];
        
        for(int i = 0; i < nSelectedRows.length; i++)
        {
            lIds[nSelectedCount++] = Long.parseLong(
                    (String)(sortedModel.getValueAt(nSelectedRows[i], sortedModel.getColumnCount())));
        }
        return lIds;
    }
    
    /**
     * Übertragt das gefundene Suchergebnis an den Ergebnisbereich
     * 
     * @param data
     *     Gefundene Ergebnisse
     */
    public void setData(String[][] data)
    {
        results = data;
        resultModel.fireTableDataChanged();
        resultTable.repaint();
    }
}
