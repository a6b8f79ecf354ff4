package com.galvavo.alphaagent.todo;

/***************************************************************************
 * Task, um Tabellenspalten breit zu machen
 */
final class ColumnLayoutTask implements Runnable
{
    private ToDoPanel panel;

    ColumnLayoutTask(ToDoPanel panel)
    {
        this.panel = panel;
    }

    public final void run()
    {
    	if ( panel.table.getColumnCount() != 5)
   			throw new RuntimeException("Wrong ColumnCount!");
 
        // Spaltenbreiten Defaultwerte
	    int nColumnDefaultValues[] = new int[5];
   		nColumnDefaultValues[0]	= 30;
   		nColumnDefaultValues[1] = 20;
   		nColumnDefaultValues[2] = 22;
   		nColumnDefaultValues[3] = 0; // erhält die restliche Breite
   		nColumnDefaultValues[4] = 120;
    	
      	nColumnDefaultValues[3] += panel.scrollPane.getWidth()-192;

		// Columnbreite setzen
	 	panel.table.initColumnsInfos("todo","ColumnsWidth",nColumnDefaultValues,3);
		panel.table.initColumnsWidth();

    	panel.setFilters();        
    }
}
