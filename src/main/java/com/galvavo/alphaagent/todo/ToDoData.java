package com.galvavo.alphaagent.todo;

import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi._main.data.AbstractData;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.event.DataChangedEvent;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.xml.Util;

public class ToDoData extends AbstractData implements Constants {
    // ------------- Table operations -----------------------------------------

	private StorageList storage;
	
	// -------------------------------------------------------------------------
	
	public ToDoData(StorageList storage)
	{
		this.storage = storage;
	}
	
	// -------------------------------------------------------------------------
	
	public ToDoDataset tdElementAt(int row)
	{
		return (ToDoDataset)elementAt(row);
	}

	// -------------------------------------------------------------------------
	
	/** Reads all todo-elements from the server. */
	public boolean readAll(boolean immediately) {
		removeAllElements();

		// Storage
		ToDoDataset todo = new ToDoDataset();
		todo.dtStamp = new DateTime();
		return sendAction(MODE_READ, todo, null, immediately);
	}

	// -------------------------------------------------------------------------
	
	/** Reads the todo-elements that are new for this user from the server.
	 * The latest timestamp of the elements created by other users (at least
	 * the current time) is sent.
	 */
	public boolean readNew() {
		// Storage
		ToDoDataset todo = new ToDoDataset();

		// Get the latest timestamp of the todo elements from other users
		for (int i = 0; i < size(); i++)
			if (tdElementAt(i).lCreatorId != CurUser.getUserId()
				&& tdElementAt(i).dtStamp.compare(todo.dtStamp) > 0)
				todo.dtStamp = tdElementAt(i).dtStamp;

		return sendAction(MODE_READNEW, todo, null, false);
	}
	
	// -------------------------------------------------------------------------

	/**
	 * Inserts the element into the local list and sends it to the server.
	 * @param todo The ToDoDataset containing the new data.
	 * @param waitForActionCompleted true to wait up to one minute for the
	 * answer of the server.
	 */
	public int insert(ToDoDataset todo, boolean waitForActionCompleted) {
		// Fügt die neue Tag an der richtigen Position ein.
		int insertPos = sortedAdd(todo);

		// Sends the new todo element also to the server.
		sendAction(MODE_INSERT, todo, null, waitForActionCompleted);
		return insertPos;
	}
	
	// -------------------------------------------------------------------------
	
	/**
	 * Replaces the element with the same UID in the local list. The new data
	 * is sent to the server only if waitForActionCompleted is true.
	 */
	public int update(ToDoDataset todo, boolean waitForActionCompleted) {
		boolean found = false;
		
		// Remove the old entry, for the possibly changed todo element will
		// be inserted at a new position to keep the order.
		for(int i=0; i<size() && !found; i++) {
			if(tdElementAt(i).getUId() == todo.getUId()) {
				removeElementAt(i);
				found = true;
			}
		}

		// Fügt die neue Tag an der richtigen Position ein.
		int insertPos = sortedAdd(todo);

		if (waitForActionCompleted)
			// Send the new todo element data also to the server.
			sendAction(MODE_UPDATE, todo, null, false);
		return insertPos;
	}
	
	// -------------------------------------------------------------------------
	
	/** Delete a todo element. */
	public void delete(ToDoDataset todo, boolean send) {
		// First remove from the local copy.
		boolean found = false;
		for(int i=0; i<size() && !found; i++)
			if(tdElementAt(i).getUId() == todo.getUId())
			{
				removeElementAt(i);
				found = true;
			}

		// Delete on the server: by group id (17) or by UID (14)
		int action = send ? MODE_DELETE_WITH_ATTENDEES : MODE_DELETE;
		sendAction(action, todo, null, false);
	}

	// -------------------------------------------------------------------------
	
	public void setValueAt(Object value, int row, int col) {
		ToDoDataset todo = tdElementAt(row);

		switch(col)
		{
		case ToDoDataset.COLUMN_DONE:
			todo.fDone = ((Boolean)value).booleanValue();
			break;
		case 1: 
			todo.strSummary = (String)value; 
			break;
		default:
			System.err.println("[ToDoData.setValueAt(..)] Wrong column!");
			break;
		}
		update(todo, true);

		// Info for all other views that contain this element.
		fireDataChanged(new DataChangedEvent(DataChangedEvent.UPDATE, this));
	}
	
	// ------------- Sorting etc. ---------------------------------------------

	/** Fügt ein Element an der richtigen Stelle (alphabetisch sortiert)
	 * in die Liste ein. */
	public int sortedAdd(ToDoDataset newToDo) {
		boolean found = false;
		int pos = 0;
		
		for(int i=0; i<size() && !found; i++)
		{
			// Wird alphabetisch sortiert.
			if(tdElementAt(i).strSummary.toLowerCase().compareTo(newToDo.strSummary.toLowerCase()) >= 0)
			{
				insertElementAt(newToDo, i);
				found = true;
				pos = i;
			}
		}
		if(!found)
		{
			addElement(newToDo);
			pos = size()-1;
		}
		return pos;
	}

	// ------------ Conversions -----------------------------------------------

	public String getDatasetAsVToDo(ToDoDataset todo, String action) {
		String s = "<todo version=\"1.0\" action=\"" + action + "\">\n";
		s += todo.getDatasetAsVToDo();
		s += "</todo>\n";
		return s;
	}
	
	// ----------------- Storage communication --------------------------------
	
	/**
	 * Sends a read / readnew / insert / update / delete command to the server
	 * and optionally waits up to one minute for the result.
	 */
	private synchronized boolean sendAction(int action, ToDoDataset todo, ToDoDataset oldtodo, boolean waitForActionCompleted) {
		String s = "";
		String d = "";
		boolean save = false;
		long idInFrame = 0L;
		switch(action)
		{
		case MODE_INSERT:
			save = true;
			d = "insert";
			idInFrame = todo.getUId();
			s = getDatasetAsVToDo(todo, d);
			break;
		case MODE_UPDATE:
			save = true;
			d = "update";
			idInFrame = todo.getUId();
			s = getDatasetAsVToDo(todo, d);
			break;
		case MODE_UPDATE_WITH_ATTENDEES:
			s += "<todo version=\"1.0\" action=\"update\" oldattendees=\"" + oldtodo.ai.getAttendeesAsString();
			s += "\" oldgroupid=\"" + oldtodo.getGroupId();
			s += "\">\n";
			s += todo.getDatasetAsVToDo();
			s += "</todo>\n";
			break;
		case MODE_DELETE:
		case MODE_DELETE_WITH_ATTENDEES:
			save = true;
			d = "delete";
			idInFrame = todo.getUId();
			String uid = "", attendees = "", attendees_attr = "";
			if(action == MODE_DELETE)
				uid = "UID:" + todo.getUId() + "\n";
			else if(action == MODE_DELETE_WITH_ATTENDEES)
			{
				attendees_attr = " attendees=\"yes\"";
				attendees = "GROUPID:" + todo.getGroupId() + "\n";
			}
			s = "<todo version=\"1.0\" action=\"" + d + "\"" + attendees_attr +">\n" + uid + attendees + "</todo>\n";
			break;
		case MODE_READ:
		case MODE_READNEW:
			d = "read";
			// The action itself is remembered to recognise the answer
			idInFrame = action;
			s = "<todo version=\"1.0\" action=\"" + d + "\" from=\"" + todo.dtStamp.toString(DateTime.FMT_YYYYMMDDHHMMSS)
				+ "\" external=\"" + ((action==MODE_READNEW) ? "true" : "false") + "\" />\n";

			break;
		default:
			break;
		}

		// Gets the saved id from the storage object.
		long msgID = storage.add(s, this, StorageList.PRIORITY_NORMAL, save);

		// Remember id in the work-field, for the answer comes asynchronously
		// from the storage object.
		vIdInWork.addElement(new AbstractData.IdInTheWorks(this, msgID, idInFrame));

		// Maximal 1 Minute auf das Ergebnis warten
		if(waitForActionCompleted)
			if(!waitForResult(msgID, 60000)) return false;
		return true;
	}
	
	// -------------------------------------------------------------------------
	
	/** Answer from the storage object */
	@Override
	public boolean handleStorageAnswer(long msgID, String answer) {
		DataChangedEvent dce = null;
		
		// Result must be "Ok".
		if(!Util.getParam(answer, "result").equalsIgnoreCase("Ok"))
			return false;

		// Fetch the stored id from the table.
		int pos = 0; boolean found = false;
		for(int i=0; i<vIdInWork.size() && !found; i++)
		{
			if(((AbstractData.IdInTheWorks)vIdInWork.elementAt(i)).lPId == msgID)
			{
				found = true;
				pos = i;
			}
		}
		long id = ((AbstractData.IdInTheWorks)vIdInWork.elementAt(pos)).lIdAction;

		// Read answers: insert the elements into the list
		if(id == MODE_READ || id == MODE_READNEW)
		{
			int start = answer.indexOf("BEGIN:VTODO");
			int end = answer.indexOf("END:VTODO") + 10;

			while(start >= 0 && end >= 0)
			{
				String todo = answer.substring(start, end);
				ToDoDataset nmo = new ToDoDataset(todo, ToDoDataset.VTODO);

				if(id == MODE_READ)
					sortedAdd(nmo);
				else
				{
					// Searches in the table: does this todo already exist or is
					// it new?

					boolean found2 = false;
					for(int i=0; i<size() && !found2; i++)
					{
						if(tdElementAt(i).getUId() == nmo.getUId())
						{
							// Element already exists: remove or replace it
							// locally.
							if(nmo.isDeleted())
							{
								for(int j=0; j<size(); j++)
									if(tdElementAt(j).getUId() == nmo.getUId())
									{
										removeElementAt(j);
										break;
									}
							}
							else
								update(nmo, false);
							found2 = true;
						}
					}
					if(!found2)
					{
						// New: insert
						sortedAdd(nmo);
					}
				}

				answer = answer.substring(end);
				start = answer.indexOf("BEGIN:VTODO");
				end = answer.indexOf("END:VTODO") + 10;
				
				// Send data change event
				dce = new DataChangedEvent(DataChangedEvent.READ, this);
			}
		}

		// Remove the stored id from the table.
		vIdInWork.removeElementAt(pos);
		
		if(dce != null) fireDataChanged(dce);
		
		return true;
	}
	
	// -------------------------------------------------------------------------
	
	@Override
	public String getName() { return "ToDoData"; }
	
	/** Inserts a new element, or updates an existing one; if the attendees
	 * have changed, the update is sent together with the old attendees. */
	public void insertOrUpdate(ToDoDataset todo_new, ToDoDataset todo_old) {
		// No old element = new element: insert.
		if(todo_old == null)
			insert(todo_new, false);
		// Same attendees: plain update, also sent to the server.
		else if(todo_new.ai.areSameAttendees(todo_old.ai.getAttendees()))
			update(todo_new, true);
		else
		{
			// Only locally update, then send the update with the old attendees.
			update(todo_new, false);

			sendAction(MODE_UPDATE_WITH_ATTENDEES, todo_new, todo_old, false);
		}
	}
}
