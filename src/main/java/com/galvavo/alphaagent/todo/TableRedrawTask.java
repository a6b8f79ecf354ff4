package com.galvavo.alphaagent.todo;

/***************************************************************************
 * Task, um Tabelle neu zu zeichnen(asynchron)
 */
final class TableRedrawTask implements Runnable
{
    private ToDoPanel panel;

    TableRedrawTask(ToDoPanel panel)
    {
        this.panel = panel;
    }

    public final void run()
    {
        panel.table.repaint();        
    }
}
