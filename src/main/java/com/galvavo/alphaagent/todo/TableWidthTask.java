package com.galvavo.alphaagent.todo;

/***************************************************************************
 * Task, um Tabelle auf die Breite des Scrollpanes zu definieren
 * (asynchron)
 */
final class TableWidthTask implements Runnable
{
    private ToDoPanel panel;

    TableWidthTask(ToDoPanel panel)
    {
        this.panel = panel;
    }

    public final void run()
    {
 		panel.table.setTableWidth(panel.scrollPane.getWidth());       
    }
}
