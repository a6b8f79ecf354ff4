package com.galvavo.alphaagent.todo;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.OverviewPanel;
import com.galvavo.alphaagent._main.dlg.ModifyDlg;
import com.galvavo.alphaagent.todo.searchdlg.SearchDlg;
import com.galvavo.alphaagent.todo.tododlg.ToDoDlg;
import com.galvavo.lib.swing.ContextMenu;
import com.galvavo.lib.swing.HighLightButton;
import com.galvavo.lib.swing.Tool;
import com.galvavo.lib.swing.event.IContextMenuListener;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.PassDataset;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.event.AlphaEvent;
import com.galvavo.libalphasi._main.event.IAlphaEventListener;
import com.galvavo.libsi.event.DataChangedEvent;
import com.galvavo.libsi.event.IDataChangedListener;
import com.galvavo.libsi.util.SimpleTimeListener;
import com.galvavo.libsi.util.SimpleTimer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

public class ToDoPanel extends JPanel implements IContextMenuListener, IPropertyCSPConstants,
        IAlphaEventListener, IDataChangedListener, SimpleTimeListener, ActionListener {

    ///////////
    // FIELDS
    ///////////

    private static Logger logger = Logger.getLogger(ToDoPanel.class.getName());

    /**
     * Static because actionPerformedContextMenu compares incoming commands against these exact
     * strings, which showContextMenuOptions also uses as item labels.
     */
    private static String showDoneLabel = L.get("ToDoPanel.ShowDone");
    private static String showAllCategoriesLabel = L.get("ToDoPanel.ShowAllCategories");

    MainPane	 mainPane;
    ToDoTableModel  tableModel;
    ToDoTable	   table;
    ToDoData		data;
    /**
     * Filled by createContextMenu and handed to the ContextMenu, which returns the same array as
     * the datasets argument of actionPerformedContextMenu.
     */
    private ToDoDataset[] contextMenuDatasets = null;

    JScrollPane	 scrollPane;
    private SimpleTimer			timer;
    private PropertyData		  propertyData = PropertyData.getInstance();

    // labels für Kontextmenu
    private String doneLabel = "Erledigt";
    private String notDoneLabel = "Nicht erledigt";

    private TodoOverviewPanel overviewPanel;
    
    /**
     * Counted in timer ticks; handleTimeElapsed reloads on every multiple of this value, default
     * 60.
     */
    private long				updateInterval;
    
	private TableRowSorter		rowSorter;
	
	/**
	 * Starts at -1000 so that the first load waits until the panel is visible, or at the latest
	 * until 1000 ticks have passed; tick 0 performs the full read.
	 */
	private long tickCount = -1000L;

    ///////
    // CTOR
    ///////

    public ToDoPanel(MainPane mainPane, ToDoPlugin plugin) {

		super(new BorderLayout());
	
		this.mainPane = mainPane;
		this.mainPane = mainPane;
	
		propertyData.readAll("todo");

		overviewPanel = new TodoOverviewPanel();
	
		/* ShowDoneTodos = */ propertyData.getPropertyBoolean("todo", "ShowDoneTodos", true);
		
		updateInterval = 
			propertyData.getPropertyInt("todo", "UpdateInterval", 60);
	
		// Registering this panel as a listener routes every data change to performDataChanged,
		// which refreshes the table.
		data		= new ToDoData(MainController.getInstance().getStorageList());
		data.addDataChangedListener(this);
		tableModel  = new ToDoTableModel(data);
		table	   = new ToDoTable(tableModel, this);
		table.getTableHeader().setToolTipText("Klick zum Sortieren");
	
		// Because the sorter reorders and filters rows, view indices differ from model indices,
		// and code that calls tableModel.getDS must use model indices.
		rowSorter = new TableRowSorter(table.getModel());
		rowSorter.setSortsOnUpdates(true);
		table.setRowSorter(rowSorter);
		
		//Renderer setzen.
		table.setDefaultRenderer(Object.class, new ToDoRenderer(propertyData));
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	
		scrollPane = new JScrollPane(table);

		add(scrollPane, BorderLayout.CENTER);

		// Calls handleTimeElapsed with a period of 1000L until shutdown kills the timer.
		timer = new SimpleTimer("ToDoPanel#ToDoPanel(..)", this, 1000L);
		timer.start();
	
		try {
		    // Column layout is deferred to the event queue so it runs after the constructor has
		    // finished building the table.
		    SwingUtilities.invokeLater(new ColumnLayoutTask(this));
		} catch (Exception createLayoutException) {
		    createLayoutException.printStackTrace();
		}

		// Enables the caption panel's search field and registers for its events; performAlphaEvent
		// turns each search into a row filter.
		plugin.getCaptionPanel().enableSearch(true);
		plugin.getCaptionPanel().addAlphaEventListener(this);
    
    }

    ///////
    // API
    ///////

    public void activate() {

    }

    public void deactivate() {

    }

    public void shutdown() {

		// Without this call the timer keeps invoking handleTimeElapsed after the panel is gone.
		timer.kill();

    }

    @Override
    public void setBounds(int x, int y, int w, int h) {

		super.setBounds(x, y, w, h);

		try {
		    // Queued so that TableWidthTask sees the bounds that super.setBounds has just applied.
		    SwingUtilities.invokeLater(new TableWidthTask(this));
		} catch (Exception tableSizeException) {
		    tableSizeException.printStackTrace();
		}
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {

	// Commands are matched by their visible text, and each check stands on its own; -1 asks
	// handleToDoDlg for a new entry.
	if (ae.getActionCommand().equals("Neu"))
	    {
		handleToDoDlg(-1);
	    }

	if (ae.getActionCommand().equals("L\u00f6schen"))
	    {
		int[]		rowsToDelete = table.getSelectedRows();
		
		for ( int i=0; i<rowsToDelete.length; i++ )
		{
			// Converts view rows to model rows, because getDS indexes the model and the sorter may
			// have reordered or hidden rows.
			rowsToDelete[i] = 
				table.convertRowIndexToModel(rowsToDelete[i]);
		}

		if (rowsToDelete.length == 0)
		{
			getToolkit().beep();
			return;
		}

		// All datasets are collected before the first deletion, so removing one entry cannot shift
		// the indices of the entries still to be deleted.
		ToDoDataset[]	delTT = new ToDoDataset[rowsToDelete.length];

		for (int i=0; i<rowsToDelete.length; i++)
		{
			delTT[i] = tableModel.getDS(rowsToDelete[i]);
	    }

		for (int i=0; i<rowsToDelete.length; i++)
		{
			ModifyDlg md = new ModifyDlg(Tool.getParentFrame(this), delTT[i].ai, false, ModifyDlg.MODE_DELETE);
			md.setText(delTT[i].strSummary);
			md.setVisible(true);
			// Cancelling any confirmation stops the remaining deletions; entries already confirmed
			// stay deleted.
			if (md.getResult() == ModifyDlg.RES_MODIFY_NONE) return;
			data.delete(delTT[i], md.getResult() == ModifyDlg.RES_MODIFY_WITH_ATTENDEES);
		}

		tableModel.fireTableDataChanged();
	}

	if ( ae.getActionCommand().equals("Aktualisieren") )
	{
		data.readNew();
		tableModel.fireTableDataChanged();
	}

		if (ae.getActionCommand().equals("Aufgaben...") ||
			ae.getActionCommand().equals("Einstellungen"))
	{

	    // A right-button press opens the options menu just below the button, a left-button press
	    // is ignored, and any other event ID opens the options dialog on the event queue.
	    if (ae.getID() == HighLightButton.EVT_RIGHT_BUTTON_PRESSED)
		{
		    HighLightButton tb = (HighLightButton)ae.getSource();
		    showContextMenuOptions(tb.getLocation().x,
					   tb.getHeight() + 3);
		    return;
		}
		else
		{
			if( ae.getID() == HighLightButton.EVT_LEFT_BUTTON_PRESSED ) return;
		    SwingUtilities.invokeLater(new OptionsDialogTask(this));
		}
	}

		if ( ! ae.getActionCommand().equals("Suchen") )
		{
		}
		else
		{
			SearchDlg	dlg = new SearchDlg(mainPane, this, data);
			dlg.setVisible(true);
		}

    
	if ( ae.getActionCommand().equals("Hilfe") )
	{
	    mainPane.showHelp();
	}
	
    }
    
    /**
     * Reads 64 names from keys CategoryName01 to CategoryName64, zero-padded to two digits; for
     * example, i=7 reads "CategoryName07" with the default "Kategorie 07" and stores it at index
     * 6.
     */
    private String[] getCategoryNames()
    {
	
	String[]		strCategoryNames = new String[64];

	for (int i=1; i<=64; i++ )
	{
	    String strCategoryNumber =
		(i>9)?(i+""):("0"+i);
	    String strDefaultName = "Kategorie " +
		strCategoryNumber;

	    strCategoryNames[i-1]  = propertyData.getProperty("todo",
							      "CategoryName" +
							      strCategoryNumber,
							      strDefaultName);
	}

	return strCategoryNames;
    }

    /**
     * Menu layout: index 0 toggles done entries, index 1 shows all categories, index 2 is the
     * disabled "-" separator, and indices 3 to 66 are the categories. Entry i maps to
     * ShowCategoryNN with NN = i-2; for example, i=3 reads ShowCategory01.
     */
    public void showContextMenuOptions(int x, int y)
    {

	String[]		strCategoryNames = getCategoryNames();

	String[]		strMenuLabels = new String[strCategoryNames.length + 3];
	boolean[]		bEnabled = new boolean[strMenuLabels.length];
	Boolean[]		bChecks = new Boolean[strMenuLabels.length];
	Boolean[]		bChecked = new Boolean[strMenuLabels.length];

	strMenuLabels[0] = showDoneLabel;
	strMenuLabels[1] = showAllCategoriesLabel;
	strMenuLabels[2] = "-";

	bEnabled[0] = true;
	bEnabled[1] = true;
	bEnabled[2] = false;

	bChecks[0] = null;
	bChecks[2] = null;

	bChecked[0] = propertyData.getPropertyBoolean("todo",
						      "ShowDoneTodos",
						      true);
	bChecked[1] = null;
	bChecked[2] = null;

	boolean bAllCategories = true;

	for (int i=3; i<bChecks.length; i++)
	{
	    strMenuLabels[i] = strCategoryNames[i-3];
	    bEnabled[i] = true;
	    bChecked[i] = null;

	    int number = i-2;
	    String strNumber = (number>9)?number+"":"0"+number;

	    bChecks[i] =
		propertyData.getPropertyBoolean("todo",
						"ShowCategory" +
						strNumber,
						true);
	    if (!bChecks[i].booleanValue())
		bAllCategories = false;
	}
	// When every category is shown, entry 1 is set TRUE and each category entry FALSE; otherwise
	// entry 1 is FALSE and the category entries keep their stored flags.
	if (bAllCategories)
	{
	    bChecks[1] = Boolean.TRUE;
	    for (int i=3; i<bChecks.length; i++)
	    {
		bChecks[i] = Boolean.FALSE;
	    }
	}
	else
	{
	    bChecks[1] = Boolean.FALSE;
	}

	// Passes null datasets, since these choices change settings rather than rows; this panel is
	// the listener for the chosen label.
	ContextMenu cm = new ContextMenu(mainPane.getToolBar(),
				 strMenuLabels,
				 bEnabled,
				 bChecked,
				 bChecks,
				 x, y,
				 null,
				 this);

    }

    /**
     * Rows go to tableModel.getDS unchanged, so they must be model indices, and rows must not be
     * empty because the first dataset decides which item is enabled. If the first dataset is done,
     * only "Nicht erledigt" is enabled.
     */
    public void createContextMenu(int x, int y, int rows[])
    {

	contextMenuDatasets = new ToDoDataset[rows.length];
	for (int ii=0; ii<rows.length; ii++)
	{
	    contextMenuDatasets[ii] = tableModel.getDS(rows[ii]);
	}

	String[] strMenuLabels = new String[] { doneLabel, notDoneLabel };
    	boolean[] bEnabled = new boolean[] { (!contextMenuDatasets[0].fDone),
					     contextMenuDatasets[0].fDone };

	new ContextMenu(table,
			strMenuLabels,
			bEnabled,
			x,
			y,
			contextMenuDatasets,
			this);
    }

    /**
     * Dispatch order: toggle ShowDoneTodos, set every category visible, select one category by its
     * name, or else mark the passed datasets done or not done. Properties are written only when
     * the stored value differs.
     */
    @Override
    public void actionPerformedContextMenu(ActionEvent ae, Object[] datasets)
    {
	if (ae.getActionCommand().equals(showDoneLabel))
	{
		    boolean showDone = propertyData.getPropertyBoolean("todo",
								   "ShowDoneTodos",
								   true);

	    propertyData.setPropertyBoolean("todo", "ShowDoneTodos", !showDone);
	}
	else if (ae.getActionCommand().equals(showAllCategoriesLabel))
	{
	    for (int i=1; i<=64; i++)
	    {
		String nn = (i>9)?("" + i):("0"+i);
		boolean bShow = propertyData.getPropertyBoolean("todo",
								"ShowCategory" +
								nn,
								true);
		if (bShow != Boolean.TRUE.booleanValue())
		{
		    propertyData.setPropertyBoolean("todo",
						    "ShowCategory" + nn,
						    true);
		}
	    }
	}
	else
	{

	    String[] categoryNames = getCategoryNames();
	    int category = -1;

	    // No break, so if two categories share a name, the last match wins.
	    for (int i=0; i<categoryNames.length; i++)
	    {
		if (ae.getActionCommand().equals(categoryNames[i]))
		    category = i;
	    }

	    if (category >= 0)
	    {
		for (int i=1; i<=64; i++)
		{
		    String nn = i>9?""+i:"0"+i;
		    // Exactly one flag ends up true; for example, choosing the third name gives category
		    // 2, so only ShowCategory03 stays shown.
		    Boolean bShow = new Boolean((i-1) == category);
		    if (propertyData.getPropertyBoolean("todo",
							"ShowCategory" +
							nn,
							true) != bShow.booleanValue())
		    {
			    propertyData.setPropertyBoolean("todo",
							"ShowCategory" + nn,
							bShow);
		    }
		}
	    }
	    else
	    {

		for (Object o : datasets )
		{
		    if (ae.getActionCommand().equals(doneLabel)) {
			    ((ToDoDataset)o).setDone(true);
			    data.update((ToDoDataset)o, true);
		    }
		    if (ae.getActionCommand().equals(notDoneLabel)) {
			((ToDoDataset)o).setDone(false);
			data.update((ToDoDataset)o, true);
		    }
		}
	    }
	}
	
	// repaint needed:
	tableModel.fireTableDataChanged();
	
	setFilters();

    }

    /**
     * A negative rowIndex opens an empty dialog for a new entry; otherwise rowIndex is a model
     * index. The clone in pre gives insertOrUpdate the state before editing, and any result other
     * than 1 leaves the data unchanged.
     */
    public void handleToDoDlg(int rowIndex) {
    	
		ToDoDataset tds = null;
		if (rowIndex >= 0) tds = tableModel.getDS(rowIndex);
	
		ToDoDataset pre = (tds == null) ? null : tds.clone();
		ToDoDlg ttd = new ToDoDlg(mainPane, tds);
		ttd.setVisible(true);
	
		if (ttd.getResult() != 1) return;
		tds = ttd.getToDoDataset(tds);
	
		data.insertOrUpdate(tds, pre);
		tableModel.fireTableDataChanged();
		SwingUtilities.invokeLater(new TableRedrawTask(this));
    }

    /**
     * pk must match an existing row, because tds is cloned without a null check.
     */
    public void showToDoDlg(long pk) {
	
	ToDoDataset tds = tableModel.getDS(pk);
	ToDoDataset pre = tds.clone();
	ToDoDlg     ttd = new ToDoDlg(mainPane, tds);
	ttd.setVisible(true);

	if (ttd.getResult() != 1)
	    return;

	tds = ttd.getToDoDataset(tds);
	data.insertOrUpdate(tds, pre);
	tableModel.fireTableDataChanged();
	
	    SwingUtilities.invokeLater(new TableRepaintTask(this));
	
    }

	 @Override
	 public void performDataChanged(DataChangedEvent dce) {
			 // Reached through the listener registered in the constructor; the repaint is queued
			 // after the model change has been fired.
			 tableModel.fireTableDataChanged();
			 try {
					 SwingUtilities.invokeLater(new PanelRepaintTask(this));
			 } catch (Exception rex) {
					  rex.printStackTrace();
			 }
	 }

	/**
	 * Example with updateInterval 60: tick 0 does the full read, selects the last model row and
	 * refreshes the overview. From then on, readNew runs at ticks 60, 120 and so on when the
	 * storage list is empty, and only at 360, 720 and so on when it is not.
	 */
	@Override
	public void handleTimeElapsed(SimpleTimer timer) {
		tickCount += 1;
		if (tickCount < 0 && isVisible()) tickCount = 0;
		if (tickCount < 0) return;
		 
		if (tickCount == 0) {
				mainPane.setPluginCursor(this, Cursor.WAIT_CURSOR);
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				data.readAll(true);
				int realToDoRowCount = 
						table.getModel().getRowCount() - 1;
				// An empty model gives -1 here, so no row is selected.
				if (realToDoRowCount >= 0)
					table.setRowSelectionInterval(realToDoRowCount, 
										realToDoRowCount);
				mainPane.setPluginCursor(this, Cursor.DEFAULT_CURSOR);
				
				overviewPanel.refresh(data);
		 }
		 
		 if (tickCount > 0 && tickCount % updateInterval == 0) {
			 if (MainController.getInstance().getStorageList().size() == 0 ||
						tickCount % (6 * updateInterval) == 0 ) {
				 // update immer, aber nur, wenn keine Serverliste 
				 // vorhanden ist, sonst nur alle 6 * updateInterval Sekunden
				 data.readNew();
			 }
		}
	}

	public int insert(PassDataset dataset) {
		
		if ( dataset.object instanceof ToDoDataset ) return -1;
		
		String[] fields = (String[]) dataset.object;
		
		ToDoDataset tds = new ToDoDataset();
		tds.setUId(Long.parseLong(fields[0]));
		tds.strSummary = fields[1];
				
		byte[] testbytes;
		testbytes = fields[2].getBytes();
		int numberOfUsers = 1;
		// Counts commas to size the attendee array; for example, "3,8,12" has two commas, so three
		// ids are parsed. A single id without a comma leaves the attendees unset.
		for ( int i=0; i < testbytes.length; i++ ) {
			if ( testbytes[i] == ',' ) numberOfUsers++;
		}
		if ( numberOfUsers > 1 ) {
			tds.ai.setAttendees(new long[numberOfUsers]);
			StringTokenizer tok = 
				new StringTokenizer(fields[2], ",");
			int ii = 0;
			long[] attendees = tds.ai.getAttendees();
			while (tok.hasMoreElements())
			{
				attendees[ii++] = Long.parseLong(tok.nextToken());
			}
		}
		
		return(data.insert(tds, true));
	
	}
	
	public int update(PassDataset dataset) {
		
		if ( dataset.object instanceof ToDoDataset ) return -1;
		
		String[] fields = (String[]) dataset.object;
		
		// Only UId and summary are copied from the fields; everything else in the new dataset
		// keeps its default before data.update receives it.
		ToDoDataset tds = new ToDoDataset();  
		tds.setUId(Long.parseLong(fields[0]));
		tds.strSummary = fields[1];
	
		return (data.update(tds, true));

	}
	
	public void delete(PassDataset dataset) {
		
		if ( dataset.object instanceof ToDoDataset ) return;
		
		String[] fields = (String[]) dataset.object;

		long ID = Long.parseLong( fields[0]);
		
		// TODO suche effektiver als sequenziell?
		int qq = 0;
		// Linear scan by UId; when no entry matches, qq ends at size and nothing is deleted.
		while ( qq < data.size() ) {
			if (data.tdElementAt(qq).getUId() == ID) break;
			qq++;
		}
		if (qq < data.size()) data.delete( data.tdElementAt(qq), false );
	}

	public int readAll(PassDataset dataset) {

		if ( dataset.object instanceof ToDoDataset ) return -1;
		
		// Rereads all data, and the returned count reflects that reread.
		data.readAll(true);

		// indirekt: repaint
		overviewPanel.refresh(data);

		return data.size();
		
	}

	public Object getOne(PassDataset dataset) {
		
		if ( dataset.object instanceof ToDoDataset ) return null;
		
		if ( data.size() == 0 ) {
		    logger.info("Warning! Searching a dataset without data.");
		    return null;
		}
		
		String[] search = (String[]) dataset.object;
		
		long ID = Long.parseLong( search[0] );
		
		String[] result = new String[1];
		
		boolean gefunden = false;
		int k = 0;
		// TODO suche effektiver als sequenziell?
		for ( k=0; k<data.size(); k++ ) {
			if ( data.tdElementAt(k).getUId() == ID) {
				gefunden = true;
				break;
			}
		}
		if (!gefunden) {
		    logger.info("Warning! dataset not found.");
		    return null;
		}
		
		result[0] = data.tdElementAt(k).strSummary;
		
		return result;

	}

	protected OverviewPanel getOverviewPanel()
	{
		return overviewPanel;
	}

	public void setFilters() {
		rowSorter.setRowFilter(new ToDoRowFilter(null));
	}

	/**
	 * Only SEARCH events are consumed; any other action returns false.
	 */
	@Override
	public boolean performAlphaEvent(AlphaEvent aevent) {
		if ( aevent.getAction() != AlphaEvent.SEARCH ) return false;
		
		String what = (String) aevent.getObject();
		
		rowSorter.setRowFilter(new ToDoRowFilter(what));
		
		return true;
	}

}
