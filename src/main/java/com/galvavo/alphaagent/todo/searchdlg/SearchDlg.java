package com.galvavo.alphaagent.todo.searchdlg;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent.todo.ToDoData;
import com.galvavo.alphaagent.todo.ToDoDataset;
import com.galvavo.alphaagent.todo.ToDoPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog zur Suche nach Aufgaben.
 */
public class SearchDlg extends JDialog implements ActionListener, ComponentListener, WindowListener {
	
	/** Versteckte Spalte mit der UID */
	public static final int HIDDENCOLUMN_UID             = 5;
	
	/** ToDo Daten */
	private ToDoData todoData;
	
	/** Hauptpanel */
	private MainPane mainPane;
	
	/** ToDo Panel */
	private ToDoPanel toDoPanel;
	
	/** Eingabefeld fuer Suchfilter */
	private JTextField searchField;
	
	/** Button zum suchen */
	private JButton searchButton;
	
	/** CheckBox fuer Gross- Klein-Schreibung */
	private JCheckBox caseSensitiveBox;
	
	/** CheckBox fuer suche in Notizfeld */
	private JCheckBox searchNotesBox;
	
	/** Panel mit den Suchergebnissen */
	private ResultPanel resultPanel;
	
	/**
	 * Erzeugt ein Objekt.
	 * 
	 * @param mainPane Hauptpanel
	 * @param toDoPanel ToDo Panel
	 * @param todoData ToDo Daten
	 */
	public SearchDlg(MainPane mainPane, ToDoPanel toDoPanel, ToDoData todoData) {
		super(mainPane.getMainFrame(), "Suchen", true);
		
		this.mainPane = mainPane;
		this.toDoPanel = toDoPanel;
		this.todoData = todoData;
		
		GridBagLayout gridbagLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		Container contentPane = getContentPane();
		
		this.searchField = new JTextField(30);
		new JTextField(50);
		
		this.searchButton = new JButton("Suchen");
		this.searchButton.addActionListener(this);
		
		this.getRootPane().setDefaultButton(this.searchButton);
		
		c.fill = GridBagConstraints.BOTH;
		contentPane.setLayout(gridbagLayout);
		c.insets = new Insets(2, 2, 10, 2);
		
		Label searchLabel = new Label("Suchen nach:");
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 0.0;
		gridbagLayout.setConstraints(searchLabel, c);
		contentPane.add(searchLabel);
		c.insets = new Insets(2, 2, 10, 2);

		
		c.gridx++;
		c.gridwidth = 1;
		c.weightx = 1.0;
		gridbagLayout.setConstraints(this.searchField, c);
		contentPane.add(this.searchField);
		c.insets = new Insets(2, 2, 10, 2);

		c.gridx++;
		c.gridwidth = 1;
		c.weightx = 0.0;
		gridbagLayout.setConstraints(this.searchButton, c);
		contentPane.add(this.searchButton);
		
		c.insets = new Insets(2, 30, 0, 2);
		this.caseSensitiveBox = new JCheckBox("Groß-/Kleinschreibung unterscheiden");
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 3;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		gridbagLayout.setConstraints(this.caseSensitiveBox, c);
		contentPane.add(this.caseSensitiveBox);

		c.insets = new Insets(1, 30, 10, 2);
		this.searchNotesBox = new JCheckBox("Anmerkungen mit durchsuchen");
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 3;
		c.weightx = 0.0;
		gridbagLayout.setConstraints(this.searchNotesBox, c);
		contentPane.add(this.searchNotesBox);
		
		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
		c.insets = new Insets(2, 2, 6, 2);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 3;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.BOTH;
		gridbagLayout.setConstraints(separator, c);
		contentPane.add(separator);
		
		c.insets = new Insets(2, 2, 2, 2);
		Label resultLabel = new Label("Suchergebnisse");
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 3;
		c.weightx = 0.0;
		gridbagLayout.setConstraints(resultLabel, c);
		contentPane.add(resultLabel);

		c.insets = new Insets(2, 2, 2, 2);
		this.resultPanel = new ResultPanel(this.toDoPanel);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 3;
		c.weightx = 1.0;
		c.weighty = 1.0;
		gridbagLayout.setConstraints(this.resultPanel, c);
		contentPane.add(this.resultPanel);
		
		pack();

		addWindowListener(this);
		addComponentListener(this);

		Point loc = this.mainPane.getLocation();
		Dimension sz = this.mainPane.getSize();
		setLocation(loc.x+(sz.width - getWidth())/2+20, loc.y+(sz.height - getWidth())/2+40);
	}
	
	// implements ActionListener
	//**************************
	public void actionPerformed(ActionEvent evt) {
		if(evt.getSource() == this.searchButton) {
			Vector res = new Vector();
			
			for(int idx=0; idx<this.todoData.size(); idx++) {
				ToDoDataset tds = this.todoData.tdElementAt(idx);

				String searchString = this.searchField.getText();
				if(this.caseSensitiveBox.isSelected()) {
					if((tds.strSummary.indexOf(searchString) >= 0) ||
					   (this.searchNotesBox.isSelected() && (tds.strDescription.indexOf(searchString) >= 0)))
						res.addElement(new Integer(idx));
				}
				else {
					searchString = searchString.toLowerCase();
					if((tds.strSummary.toLowerCase().indexOf(searchString) >= 0) ||
					   (this.searchNotesBox.isSelected() && (tds.strDescription.toLowerCase().indexOf(searchString) >= 0)))
						res.addElement(new Integer(idx));
				}	

	            if (res.size() > 0) {
	                Object[][] _data = new Object[res.size()][ResultPanel.NUM_FIELDS];
	                for (int _i = 0; _i < res.size(); _i++) {
	                    ToDoDataset _tds = this.todoData.tdElementAt(((Integer) res.elementAt(_i)).intValue());
	                    _data[_i][0] = new Boolean(_tds.fDone);
	                    _data[_i][1] = new String("" + (char)('D'-_tds.bPriority));
	                    _data[_i][2] = _tds.strSummary;
	                    _data[_i][3] = _tds.dtDue;
	                    _data[_i][HIDDENCOLUMN_UID] = new Long(_tds.lCategory);
	                    String tmpStr = "" + _tds.getUId();
	                    _data[_i][HIDDENCOLUMN_UID] = tmpStr;
	                }

	                this.resultPanel.setData(_data);
	            } else {
	                Object _data[][] = {};
	                this.resultPanel.setData(_data);
	            }
				
			}
		}
	}
	
	// implements WindowListener
	//**************************
	public void windowClosed(WindowEvent evt) {}
	public void windowClosing(WindowEvent evt) {
		dispose();
	}
	public void windowDeiconified(WindowEvent evt) {}
	public void windowIconified(WindowEvent evt) {}
	public void windowActivated(WindowEvent evt) {}
	public void windowDeactivated(WindowEvent evt) {}
	public void windowOpened(WindowEvent evt) {}
	
	// implements ComponentListener
	//*****************************
	public void componentHidden(ComponentEvent evt) {}
	public void componentMoved(ComponentEvent evt) {}
	public void componentResized(ComponentEvent evt) {
		invalidate();
	}
	public void componentShown(ComponentEvent evt) {}
}
