package com.galvavo.alphaagent.calendar.searchdlg;

final class ColumnWidthUpdater implements Runnable
{
	private ResultPanel resultPanel;


	
	ColumnWidthUpdater(ResultPanel resultPanel)
	{
		this.resultPanel = resultPanel;
	}

	public final void run()
	{
		int width = resultPanel.getSize().width;
		int columnWidth = width - 24 - 140 - 3;
		if (columnWidth < 0) columnWidth = 300;

		resultPanel.resultTable.getColumnModel().getColumn(0).setPreferredWidth(24);
		resultPanel.resultTable.getColumnModel().getColumn(1).setPreferredWidth(140);
		resultPanel.resultTable.getColumnModel().getColumn(2).setPreferredWidth(columnWidth);
		resultPanel.resultTable.getColumnModel().getColumn(0).setWidth(24);
		resultPanel.resultTable.getColumnModel().getColumn(1).setWidth(140);
		resultPanel.resultTable.getColumnModel().getColumn(2).setWidth(columnWidth);
	}
}
