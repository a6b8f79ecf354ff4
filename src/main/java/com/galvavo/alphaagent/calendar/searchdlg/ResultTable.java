package com.galvavo.alphaagent.calendar.searchdlg;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;

final class ResultTable extends JTable implements MouseListener
{
	private ResultPanel resultPanel;


	
	public ResultTable(ResultPanel resultPanel, ResultTableModel tableModel)
	{
		super(tableModel);

		this.resultPanel = resultPanel;

		addMouseListener( this );
	}

	public final void mouseClicked(MouseEvent e)
	{
		final int row = getSelectedRow();
		if ( row < 0 )
			return;

		if (e.getClickCount() == 2)
			resultPanel.calendarPanel.showAppointmentDlg(null, Long.parseLong((String) resultPanel.rows[row][3]));
	
		int mod = e.getModifiers();
	}

	public final void mouseEntered(MouseEvent e) {}
	public final void mouseExited(MouseEvent e) {}
	public final void mousePressed(MouseEvent e) {}
	public final void mouseReleased(MouseEvent e) {}
}
