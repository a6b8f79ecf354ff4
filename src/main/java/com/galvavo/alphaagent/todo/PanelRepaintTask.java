package com.galvavo.alphaagent.todo;

/***************************************************************************
 * Task, um Panel neu zu zeichnen(asynchron)
 */
final class PanelRepaintTask implements Runnable
{
    private ToDoPanel panel;

    PanelRepaintTask(ToDoPanel panel)
    {
        this.panel = panel;
    }

    public final void run()
    {
        panel.repaint();        
    }
}
