package com.galvavo.lib.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class JTableRowHeader extends JComponent
{
    public final static int DEFAULT_PADDING = 5;

    /** Table associated with the Header */
    private JTable table;

    /** Padding on either side of the digits */
    private int horizontalPadding = DEFAULT_PADDING;

    public JTableRowHeader(JTable table)
    {
        super();
        this.table = table;
    }

    public Dimension getPreferredSize()
    {
        // get width based on digits
        int width = 0;
        int numrows = table.getRowCount();
        for (int i = 1; i <= numrows; i++)
        {
            String s = Integer.toString(i);

            Graphics g = this.getGraphics();
            Font f = this.getFont();
            FontMetrics fm = g.getFontMetrics(f);
            int height = fm.getAscent();
            int w =  fm.stringWidth(s);
            Dimension size = new Dimension(w, height);
            if (size.width > width)
                width = size.width;
        }
        width = width + 2 * horizontalPadding;

        int height = table.getPreferredSize().height;
        return new Dimension(width, height);
    }

    public void update(Graphics g)
    {
        paint(g);
    }

    protected void paintColumnHeader(
        Graphics     g,
        int          row,
        Component    comp)
    {
        comp.paint(g);
    }

    public void paintComponent(Graphics g)
    {
        Dimension size = this.getSize();

        //  Find out which indexes are visible
        Rectangle bounds = g.getClipBounds();
        if (bounds == null)
            bounds = new Rectangle(size);

        int first  = table.rowAtPoint(new Point(0, bounds.y));
        int last = table.rowAtPoint(
            new Point(0, bounds.y + bounds.height - 1));
        if (last < 0)
            last = table.getRowCount() - 1;

        TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
        for (int row = first; row <= last; row++)
        {
            Object value = new Integer(row + 1);
            Component comp = renderer.getTableCellRendererComponent(
                table, value, false, false, -1, 0);
            Rectangle r = table.getCellRect(row, 0, true);
            int y = r.y;

            //  Create a translated copy of the Graphics
            Graphics copy = g.create(0, y, size.width, r.height);
            comp.setBounds(0, 0, size.width, r.height);

            //  Paint the data
            paintColumnHeader(copy, row, comp);

            //  Cleanup
            copy.dispose();
        }
    }
}
