package com.galvavo.alphaagent.todo;

/***************************************************************************
 * Task, um Tabelle neu zu zeichnen(asynchron)
 */
final class TableRepaintTask implements Runnable
{
    private ToDoPanel panel;

    TableRepaintTask(ToDoPanel panel)
    {
        this.panel = panel;
    }

    public final void run()
    {
        panel.table.repaint();        
    }
}
