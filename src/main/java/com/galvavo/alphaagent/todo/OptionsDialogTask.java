package com.galvavo.alphaagent.todo;

import com.galvavo.alphaagent.todo.optionsdlg.OptionsDlg;

/***************************************************************************
 * Task, um Dialog anzuzeigen (asynchron)
 */
final class OptionsDialogTask implements Runnable
{
    private ToDoPanel panel;

    OptionsDialogTask(ToDoPanel panel)
    {
        this.panel = panel;
    }

    public final void run()
    {
		OptionsDlg d = new OptionsDlg(panel.mainPane);

		d.setVisible(true);
        
        // Tabelle nach Änderung der Einstellungen neu aufbauen
        panel.tableModel.fireTableDataChanged();
    }
}
