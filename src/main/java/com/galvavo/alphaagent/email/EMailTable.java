package com.galvavo.alphaagent.email;

import com.galvavo.alphaagent._main.util.JTableEx;
import com.galvavo.lib.application.alphaagent.IFolderConstants;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Ein JTable für EMails. In einem TableModel wird die EMail im Speicher 
 * gehalten.
 */
public class EMailTable extends JTableEx implements IFolderConstants,
		DragGestureListener, DragSourceListener, MouseListener,
		ListSelectionListener {

	private static final Logger	log = Logger.getLogger(EMailTable.class.getName());

	
	/**
	 * Das TableModel
	 */
	private EMailTableModel model;
	
	/**
	 * Der EMailPanel
	 */
	EMailPanel emailPanel;
	
	/**
	 * Die LISTE, Array mit den UniqueIds, die in einem Ordner als letzte
	 * selektiert wurden. Key: FolderIds, Value: Long[] Array aller selektierten UIds
	 */
	private Hashtable lastSelectedUIdsByFolder =  new Hashtable(100);

	/**
	 * Die Quelle für Drag'n'Drop
	 */
	private DragSource dragSource = null;
	
	/**
	 * Die UniqueId des aktuell dargestellten Ordners
	 */
	private Long folderId = new Long(-1);

	private long mailAfterLastSelected = -1;
	
	
	/**
	 * Konstruktor mit einem TableModel. Das Model wird der Tabelle zugewiesen.
	 * Die Tabelle registriert sich selbst als MouseListener.
	 * @param model Das zugrundeliegende MailTableModel
	 */
	public EMailTable(EMailTableModel model, EMailPanel eMailPanel) {
		super(model);
		this.model = model;
		this.emailPanel = eMailPanel;
		this.addMouseListener(this);

		// DRAG and DROP
		dragSource = DragSource.getDefaultDragSource();
		DragGestureRecognizer dgr;
		
		// Drag'nDrop, wenn mit gedrückter Maustaste nun ein Drag einsetzt
		(dgr = dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_LINK, this))
			.setSourceActions(dgr.getSourceActions() & 
					~4);

		// Zweiter Recognizer für dieselbe Aktion
		dragSource.createDefaultDragGestureRecognizer(this, 
				DnDConstants.ACTION_LINK,this);
		

	}

	/**
	 * Die Tabelle informieren, daß eine Datenänderung erfolgte.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
	}

	// Methoden für Drag and Drop, wenn DS und DT interfaces implementieren
	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {

	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {

	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {

	}

	@Override
	public void dragExit(DragSourceEvent dse) {
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {

	}

	// Methoden für MouseListener
	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		log.entering(EMailTable.class.getName(), "EMailTable()");
		// Ohne Auswahl nichts tun
		if (this.getSelectedRow() < 0) {
			log.finest("ERROR: row < 0");
			return;
		}
		// Linke Maustaste BUTTON1_MASK
		if (e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() == 2) {
			// Doppelklick
			log.finest("Doubleclick, calling emailPanel.showMail()"); 
			long[] uids;
			if ((uids = this.getSelectedUIds()).length>0)
				this.emailPanel.showMail(uids[0]);
			log.finest("Doubleclick done"); 
		}
		
	    if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
			final EMailTable table = this;
			// Multiselektion erlaubt
	        int[] selected = this.getSelectedRows();
	        int point = this.rowAtPoint(e.getPoint());
	        boolean in = false;
	        // Liegt der gewählte Punkt in einem der selektierten Ränder?
	        for(int i=0; i<selected.length; i++)
	        	if (this.convertRowIndexToView(selected[i]) == point)
	        		in = true;
				        
	        // Wenn außerhalb, direkt selektieren!
	        if (!in)
	        	this.getSelectionModel().setSelectionInterval(point, point);
	        
	        // Jetzt nach update!
	        selected = this.getSelectedRows();
	        

			try {
				SwingUtilities.invokeLater(new TableContextMenuTask(table, e));
		    } catch (Exception ex) {
		    	ex.printStackTrace();
		    }
	    }
		log.exiting(EMailTable.class.getName(), "EMailTable()");
	}

	
	/**
	 * Liefert die UId einer Reihe
	 * 
	 * @param row
	 *            Row aus dem Model
	 * @return UId der EMail
	 */
	public long getUIdFromRow(int row) {
		// Row sollte im Modelformat sein
		Long uid = (Long) this.model.getValueAt(row, 7);
		return uid.longValue(); 
	}

	
	
	// Auswahlveränderung melden, Methoden für Selektion der Mails
	/**
	 * Liefert den Index der ausgewählten Reihe, Umgerechnet auf das zugrundeliegende Model.
	 * @return Index im Model
	 */
	@Override
	public int getSelectedRow() {

		// Ursprünglichen Index holen
		int rowOfView = super.getSelectedRow();
		if (rowOfView < 0)
			return rowOfView;
		int rowOfModel = this.convertRowIndexToModel(rowOfView);

		// Bei Multiselektion ACHTUNG!!!

		return rowOfModel;
	}

	/**
	 * Erhalte Array der ausgewählten Reihen, Umgerechnet auf das Model.
	 * @return Array des Models
	 */
	@Override
	public int[] getSelectedRows() {

		// Ursprünglichen Index holen
		int[] rowsOfView = super.getSelectedRows();
		int[] rowsOfModel = new int[rowsOfView.length];

		// Bei Multiselektion ACHTUNG!!!
		for (int i = 0; i < rowsOfView.length; i++) {
			rowsOfModel[i] = this.convertRowIndexToModel(rowsOfView[i]);
		}

		return rowsOfModel;
	}

	
	public long[] getSelectedUIds() {
		int rows[] = this.getSelectedRows();
		long uids[] = new long[rows.length]; 
		for (int i=0; i<uids.length; i++)
			uids[i] = this.getUIdFromRow(rows[i]);
		return uids;
	}

	/**
	 * Stellt die Selektion nach der letzten Selektion des Ordners wieder her.
	 */
	public void restoreSelection() {
		this.clearSelection();
		
		int lastRow = this.getRowCount()-1;
		if (lastRow >=0)
			this.scrollRectToVisible(this.getCellRect(lastRow, 0, true));
		
		long[] uids = this.getLastSelectedUIds();
		int[] rows;
		
		if (uids.length>0) {
			if ((rows = this.model.getRowsFromUIds(uids)).length>0 && rows[0]>=0) {
				try {
					for(int i=0; i<rows.length; i++) {
						// Index in das View-Model konvertieren.
						rows[i] = this.convertRowIndexToView(rows[i]);
						this.addRowSelectionInterval(rows[i], rows[i]);
					}
				} catch (Exception ex) {
					// Kommt aus anderen Ordnern und der Array ist <0
					log.throwing(EMailTable.class.getName(), "restoreSelection()", ex);
				}
				this.scrollRectToVisible(this.getCellRect(rows[rows.length-1], 0, true));
			}
		} else {
			// Einfach den letzten wählen
			if (this.getRowCount()-1 >=0) 
				this.getSelectionModel().setSelectionInterval(lastRow, lastRow);
		}
		this.repaint();
	}

	/**
	 * Liefert die aktuelle FolderId, in der der EMailPanel hängt.
	 * @return FolderId
	 */
	public long getFolderId() {
		return this.folderId;
	}
	
	/**
	 * Setzt die neue Folder-Unique-Id und passt die Spalten an.
	 * @param folderId UniqueId des Ordners.
	 */
	public void setFolder(long folderId) {
		this.folderId = new Long(folderId); 
			
		// Tabelle muß halt anders dargestellt werden
		if (folderId == 11L || folderId == 16L)
			this.model.setColumnNamesIndex(EMailTableModel.TABLEVIEW_INBOX);
		else if (folderId == 13L || folderId == 15L)
			this.model.setColumnNamesIndex(EMailTableModel.TABLEVIEW_SENDITEMS);
		else
			this.model.setColumnNamesIndex(EMailTableModel.TABLEVIEW_ARCHIVE);
		
		// Spaltennamen umbenennen
		TableColumnModel cm = this.getColumnModel();
		for(int i=0; i<cm.getColumnCount(); i++) {
			TableColumn c = cm.getColumn(this.convertColumnIndexToView(i));
			c.setHeaderValue(this.model.getColumnName(i));

		}
		
		
		// Rowselection wiederherstellen, sonst stimmen Viewposition & LöschPosition nicht
		// daher besser in EDT
		try {
			SwingUtilities.invokeLater(new RestoreSelectionTask(this));
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
		
		this.model.fireTableDataChanged();
	}
	
	

	/**
	 * Liefert die letzte Auswahl der UIds. Bei einer Mehrfachauswahl ist dieses Array mehrelementig.
	 * @return Array mit dem UIds des letzten Ordners
	 */
	public long[] getLastSelectedUIds() {
		if (this.folderId == null || this.folderId.longValue() < 0)
			return new long[0];
		
		Object obj = this.lastSelectedUIdsByFolder.get(this.folderId);
		if (obj == null)
			return new long[0];

		// Es wird ein Long[] zurückgegeben, Wrapper-Array auflösen
		Long[] realObjArray = (Long[]) obj;
		long[] values = new long[realObjArray.length];
		
		for (int i=0; i < realObjArray.length; i++)
			values[i] = realObjArray[i].longValue();
		
		return values;
	}

	/**
	 * ValueChanged, des ListSelectionListener
	 * @param lse ListSelectionEvent
	 */
	@Override
	public void valueChanged(ListSelectionEvent lse) {
		super.valueChanged(lse);
		
		if(lse.getValueIsAdjusting()) return;
		
		// UND DANN ZUSÄTZLICH OHNE EVENTQUEUE!!!
		final EMailTable table = this;
		long[] uids;
		
		// Keine Auswahl
		if ((uids = this.getSelectedUIds()).length == 0)
			return;
		

		Long[] values = new Long[uids.length];
		for (int i=0; i<uids.length; i++)
			values[i] = new Long(uids[i]);
		table.lastSelectedUIdsByFolder.put(table.folderId, values);

	}

	
	public long getMailAfterLastSelectedMail() {
		return this.mailAfterLastSelected;
	}
	
	public synchronized void storeMailAfterLastSelectedMail() {
		
		
		
		// Die nächste Row selektieren!
		long[] uids;
		
		if ((uids = this.getLastSelectedUIds()).length == 0)
			return;

		long uid = uids[uids.length-1];

		
		int row;
		int rowCount;
		if ((row = this.convertRowIndexToView(this.model.getRowFromUId(uid))+1) < (rowCount=this.getRowCount())) {
			this.mailAfterLastSelected = this.getUIdFromRow(this.convertRowIndexToModel(row));
		} else {
			this.mailAfterLastSelected = -1; 
		}
		
		
	}
}
