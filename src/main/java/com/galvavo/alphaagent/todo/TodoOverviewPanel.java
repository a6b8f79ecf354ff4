package com.galvavo.alphaagent.todo;

import com.galvavo.alphaagent._main.OverviewPanel;
import com.galvavo.libsi.util.DateTime;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

public class TodoOverviewPanel extends OverviewPanel
{
	/** Label, in dem der Text ausgegeben wird */
	private JLabel label;
	
	/**
	 * Opens the table with a title row; refresh puts its rows between this and footerHtml.
	 */
	private String headerHtml = "<html><head></head><body><table bgcolor=ffffff "
								+ "cellspacing=1 width=100%><tr><td>&nbsp;</td>"
								+ "<td><font size=+1>Aufgaben</font></td></tr>";
	
	private String footerHtml = "</table></body></html>";
	
	public TodoOverviewPanel()
	{
		super();
		
		setBackground(Color.white);
		
		
		GridBagLayout gbl = new GridBagLayout();
		
		setLayout(gbl);
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;

		
		// Starts as the title row with an empty table until refresh runs.
		label = new JLabel(headerHtml + footerHtml);
		gbl.setConstraints(label,gbc);
		add(label);

		
		// The filler gets weighty 1.0 and the label 0.0, so all extra height goes below and the
		// label stays at the top.
		gbc.gridy++;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		
		JLabel l = new JLabel();
		gbl.setConstraints(l,gbc);
		add(l);

		
	}
	
	public void refresh(ToDoData td)
	{
		StringBuffer sb = new StringBuffer();
		
		// Taken once, so every entry is compared with the same moment.
		DateTime dtmax = new DateTime(DateTime.NOW);

		
		for (int i=0;i<td.size(); i++)
		{
			if (td.tdElementAt(i).fDone == false)
			{					
				ToDoDataset tds = td.tdElementAt(i);	
				
				// An entry with no due date, or one due at exactly 00:00, gets a blank date cell.
				sb.append("<tr><td>");
				
				// Job ohne Fälligkeit
				if ( tds.dtDue == null ||((tds.dtDue != null && (tds.dtDue.hour == 0 && tds.dtDue.min == 0))))
				{
					sb.append("&nbsp;");
				}
				else
				{
					String str = tds.dtDue.toString(DateTime.FMT_GER_DDMMYYHHMMWD);
						
					// A due time earlier than now compares below zero and is shown in red.
					if (tds.dtDue.compare(dtmax) < 0)
					{
						sb.append("<font color=#ff0000>"); // überfällig
						sb.append(str);
						sb.append("</font>");
					}
					else
						sb.append(str);
						
				}
								
				sb.append("</td><td>");
					
				// String.valueOf turns a null summary into the text "null" instead of throwing.
				sb.append(escapeHtml(tds.strSummary));
				
				sb.append("</td></tr>");
			
			}
			
		}
		
		
		label.setText(headerHtml + sb.toString() + footerHtml);
		
		// The label text changed size, so the layout is marked for recalculation.
		invalidate();
	}

	// Text für die Ausgabe im HTML-Label maskieren
	private static String escapeHtml(String str)
	{
		// "&" is replaced first so the entities added later are not escaped again, e.g. "a<b"
		// gives "a&lt;b", not "a&amp;lt;b".
		return String.valueOf(str).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
