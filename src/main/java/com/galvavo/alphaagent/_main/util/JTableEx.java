package com.galvavo.alphaagent._main.util;

import com.galvavo.libalphasi._main.data.PropertyData;

import javax.swing.JTable;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

/**
 * Extended table components ...
 */
public class JTableEx extends JTable
{
    /** PropertyData instance for to read and to save the settings */
    private PropertyData properties = PropertyData.getInstance();
    /** The column width listener of the table */
    private ColumnWidthListener headerListener = new ColumnWidthListener(this);
    /** Section name of property data */
    private String strSectionName;
    /** Key name of property data */
    private String strKeyName;
    /** Column width preset for the table columns */
    private int[] columnWidths;
    /** Number of columns of the table */
    private int nColCount = -1;
    /** The column to resize while width changes */
    private int nResizeColumn = -1;
    /** The number of pixel of the table width */
    private int tableWidth;

    /**
     * Create a table with column resizing ...
     * 
     * @param dataModel The data model of the table
     */
    public JTableEx(TableModel dataModel)
    {
        super(dataModel);
        
        //Tabellenbreite wird durch die ScrollPane bestimmt
        setAutoResizeMode(AUTO_RESIZE_OFF);

        //Tabellenbreiten werden gespeichert und nachgeladen...
        this.getTableHeader().addMouseListener(headerListener);
        
        this.getColumnModel().addColumnModelListener(headerListener);
    }
    
    /**
     * Initialize the width and behaviour of the table columns
     * 
     * @param strSectionName The section name (to read and to save the PropertyData)
     * @param strKeyName The key name (to read and to save the PropertyData)
     * @param nColsWidth The array of the column width values
     * @param nResizeColumn The index of the sizeable column
     */
    public void initColumnsInfos(String strSectionName, String strKeyName, int[] nColsWidth, int nResizeColumn)
    {
        this.strSectionName = strSectionName;
        this.strKeyName = strKeyName;
        columnWidths = nColsWidth;
        this.nResizeColumn = nResizeColumn;
        nColCount = nColsWidth.length;
        tableWidth = 0;
        for(int i = 0; i < nColCount; i++) tableWidth += nColsWidth[i];
        if(tableWidth <= 0) 
        {
            System.err.println("[JTableEx.initColumnsInfos(..)] Warning: Sum of parameter nColsWidth is 0.");
            tableWidth = 600;
        }
    }
    
    /**
     * Set the size of the table
     * 
     * @param nWidth the width of the table
     */
    public void setTableWidth(int nWidth)
    {
        tableWidth = nWidth;
        initColumnsWidth();
    }
    
    /**
     * Return the colum widths as Stringbuffer with commas
     *  
     * @return The colum widths as Stringbuffer with commas
     */
    private String columnWidthsString()
    {
        StringBuffer strbufColWidth = new StringBuffer();
        for(int i = 0; i < nColCount; i++)
        {
            strbufColWidth.append(columnWidths[i]);
            if(i < nColCount-1) strbufColWidth.append(',');
        }
        
        return strbufColWidth.toString();
    }
    
    /**
     * Set the column widths from the stored or preset values; the resizable
     * column takes the remaining table width without the scrollbar size.
     * 
     * @see #setTableWidth(int)
     */
    public void initColumnsWidth()
    {
        if(nColCount < 0) return;
        //Größe der vertikalen ScrollBar nachladen um ein „permanentes“ HorizontalScrollBar zu unterdrücken 
        UIDefaults defaults = UIManager.getDefaults();
        String strScrollWidth = null;
        int nScrollWidth = 20;
        if((strScrollWidth = defaults.get("ScrollBar.width").toString()) != null)
          nScrollWidth = Integer.parseInt(strScrollWidth);
        int nWidth = tableWidth - nScrollWidth-2;

        // Default-Breiten holen
        int nColsWidth[] = new int[nColCount];
        int nWidthFixed = 0;
        StringBuffer strbufColWidth = new StringBuffer();
        
        // Breiten einlesen und individuell einstellen
        String strColsWidth = null;
        if(strSectionName != null)
          strColsWidth = properties.getProperty(strSectionName, strKeyName, columnWidthsString());
        else
          strColsWidth = columnWidthsString();
        String strColWidth[] = strColsWidth.split(",");
        for(int i = 0; i < nColCount; i++)
        {
            try
            {
                nColsWidth[i] = Integer.parseInt(strColWidth[i]);
            }
            catch(NumberFormatException ex)
            {
                ex.printStackTrace();
                nColsWidth[i] = 32;
            }
            if(i != nResizeColumn) nWidthFixed += nColsWidth[i];
        }
        //Die variable Spalte erhält die restliche Breite
        if(nResizeColumn >= 0) nColsWidth[nResizeColumn] = nWidth - nWidthFixed;


        for(int i = 0; i < nColCount; i++)
        {
            (this.getColumnModel().getColumn(i)).setPreferredWidth(nColsWidth[i]);
            (this.getColumnModel().getColumn(i)).setWidth(nColsWidth[i]);
        }
    }
    
    /**
     * Save the width of the columns
     */
    protected void saveColumnsWidth()
    {
        if(nColCount < 0 || strSectionName == null) return;
        
        StringBuffer strbufColWidth = new StringBuffer();
        for(int i = 0; i < nColCount; i++)
        {
            strbufColWidth.append(this.getColumnModel().getColumn(i).getWidth());
            if(i < nColCount-1) strbufColWidth.append(',');
        }
        properties.setProperty(strSectionName, strKeyName, strbufColWidth.toString());
        initColumnsWidth();
    }
}
