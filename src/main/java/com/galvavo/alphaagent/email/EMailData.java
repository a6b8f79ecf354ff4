/*
 * Keeps the client's list of e-mail datasets in memory and exchanges them with a storage backend
 * through text requests wrapped in an email element. Each public read, write, send or delete call
 * goes through submitAction, which builds the request, records the process id and action in
 * vIdInWork, and queues it on the shared StorageList; it can block until the answer arrives.
 * Answers come back through handleStorageAnswer, which uses the recorded action to parse VEMAIL
 * blocks into datasets, buffer them in pendingDatasets and merge them date-sorted into the list,
 * then notifies listeners and the table model. The reading flag, the pending buffer and the
 * per-folder flags in localDataWritten are shared by both paths.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.util.ISearch;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.lib.swing.ProgressDialog;
import com.galvavo.lib.util.ValueCheck;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.AbstractData;
import com.galvavo.libalphasi._main.data.AbstractData.IdInTheWorks;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.event.DataChangedEvent;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.xml.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class EMailData extends AbstractData
implements ISearch, IFolderConstants, IPropertyCSPConstants
{
	public final static boolean DEBUG = false;

	private static final Logger logger = Logger.getLogger(EMailData.class.getName());
	private EMailTableModel tableModel;
	private StorageList storageList;
	private MainPane mainPane;
	/**
	 * Buffer for datasets parsed from read answers; flushPendingDatasets merges them into the list
	 * in one batch and fires a single READ event for the batch.
	 */
	private Vector pendingDatasets = new Vector(100);
	private PropertyData properties = PropertyData.getInstance();
	/**
	 * Maps a folder id (as Long) to Boolean true once all of that folder's mail has been loaded;
	 * setLocalDataWritten only refreshes keys that are already present, so only
	 * readMailsFromFolder adds new keys.
	 */
	private Hashtable localDataWritten = new Hashtable(128);

	/**
	 * Last decoded mail source from a MODE_READMAILSOURCE answer; getMailSource returns this field
	 * after its blocking request.
	 */
	private String mailSource = "";

	/**
	 * Set by submitAction for read-type requests and cleared by handleStorageAnswer;
	 * readMailsFromFolder polls it to send its next time-window request only after the previous
	 * one has been answered.
	 */
	private boolean reading = false;
	/**
	 * Static, so shared by all instances; refreshed on each successful answer and on each flush,
	 * and flushPendingDatasets compares against it for its 12-second batching rule.
	 */
	private static long lastUpdateTime = System.currentTimeMillis();

  public EMailData(MainPane mainPane, EMailTableModel tableModel)
  {
		this.mainPane = mainPane;
    this.tableModel = tableModel;
    this.storageList = MainController.getInstance().getStorageList();
	}

	@Override
	public String getName()
	{
		return "EMailData";
	}

	public EMailDataset edElementAt(int index)
	{
		return (EMailDataset)elementAt(index);
	}

	/** @param id UID */
	public EMailDataset edElementWithId(long id)
	{
		// Linear scan by UID; returns the first match, or null when no dataset has that id.
		for (int i=0; i<size(); i++)
		{
			if (edElementAt(i).lUId == id) return edElementAt(i);
		}
		return null;
	}

	/** @param id UID */
	public int getIndexWithId(long id)
	{
		// Same scan as edElementWithId but yields the position, -1 when absent; sortedAdd relies
		// on -1 to tell insert from replace.
		for (int i=0; i<size(); i++)
		{
			if (edElementAt(i).lUId == id) return i;
		}
		return -1;
	}

	/**
	 * Verifiziert die Daten im Datensatz und ergibt einen String mit evtl. Fehlern.
	 * @return Fehler String mit evtl Fehlern, anderenfalls einen leeren String, wenn OK.
	 */
	public String validateDataset(EMailDataset ed)
	{
		// Checks run in a fixed order and the first failure wins, so a message with bad To and bad
		// From reports only the To error; the optional Reply-To, Cc and Bcc fields are only
		// checked when non-empty, which requires them to be non-null.
		if (!ValueCheck.isEMail(ed.strTo)) return "Die angegebene Zieladresse ist keine g\u00fcltige EMail Adresse!"; //$NON-NLS-1$
		if (!ValueCheck.isEMail(ed.strFrom)) return "Die angegebene Absendeadresse ist keine g\u00fcltige EMail Adresse!"; //$NON-NLS-1$
		if (ed.lAccountId < 0) return "Bitte weisen Sie der Nachricht ein g\u00fcltiges Konto zu!"; //$NON-NLS-1$
		if (ed.strReplyTo.length() > 0 && !ValueCheck.isEMail(ed.strReplyTo)) return "Die angegebene Antwortadresse ist keine g\u00fcltige EMail Adresse!"; //$NON-NLS-1$
		if (ed.strCc.length() > 0 && !ValueCheck.isEMail(ed.strCc)) return "Die angegebene Cc Adresse ist keine g\u00fcltige EMail Adresse!"; //$NON-NLS-1$
		if (ed.strBcc.length() > 0 && !ValueCheck.isEMail(ed.strBcc)) return "Die angegebene Bcc ist keine g\u00fcltige EMail Adresse!"; //$NON-NLS-1$
		return ""; //$NON-NLS-1$
	}

	public void setValueAt(Object value, int row, int column)
	{
		EMailDataset ed = edElementAt(row);
		// Columns 0 to 6 map to string fields and column 99 to the folder id as a Long; any other
		// column leaves the dataset unchanged.
		switch(column)
		{
			case 0: ed.strFrom = (String)value; break;
			case 1: ed.strTo = (String)value; break;
			case 2: ed.strReplyTo = (String)value; break;
			case 3: ed.strSubject = (String)value; break;
			case 4: ed.strBody = (String)value; break;
			case 5: ed.strContentType = (String)value; break;
			case 6: ed.strDate = (String)value; break;
			case 99: ed.lFolderId = ((Long)value).longValue(); break;
		}
	}

	/**
	 * Fügt einen Datensatz sortiert nach lDate zum Vector hinzu.
	 */
	public int sortedAdd(EMailDataset dataset)
	{
		// A dataset whose UID is already in the list replaces the old one at the same index,
		// without re-sorting even if its date changed.
		int i=getIndexWithId(dataset.lUId);
		EMailDataset fd = null;
		/* update */
		if (i >= 0)
		{
			removeElementAt(i);
			insertElementAt(dataset, i);
			return i;
		}
		// Finds the first element dated at or after the new one; with dates 10, 20, 30 and a new
		// date of 25 the loop stops at index 2 and the dataset goes in before 30.
		for (i=0; i<size(); i++)
		{
			fd = edElementAt(i);
			if (fd.lDate >= dataset.lDate)
				break;
		}
		// No element is dated at or after the new one, so it is appended and its index is the last
		// position.
		if (i >= size())
		{
			addElement(dataset);
			return size()-1;
		}
		// Only the element at the insertion point is compared; if it has the same message id,
		// folder and account, the new dataset is not inserted and that element's index is
		// returned.
		if (fd.getMessageId().equals(dataset.getMessageId()) && fd.lFolderId==dataset.lFolderId && fd.lAccountId==dataset.lAccountId)
		{
			// dublette!?
			logger.fine("Warning: Double message-id: "+dataset.getMessageId()); //$NON-NLS-1$
		}
		else
		{
			insertElementAt(dataset, i);
		}
		return i;
	}

	/**
	 * Erzeugt einen VEmail-String aus dem Datensatz
	 */
	public String getDatasetAsVEMail(EMailDataset dataset, String action, boolean withAttachments)
	{
		// Wraps the dataset's own VEMAIL text in an email element whose action attribute tells the
		// backend which operation to perform.
		StringBuffer sb = new StringBuffer();
		sb.append("<email version=\"1.0\" action=\""+action+"\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(dataset.getDatasetAsVEMail(withAttachments));
		sb.append("</email>\n"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	* Löst einen Event für den GUI verzögert aus.
	* Ein bereits wartendes Event mit gleicher Aktion und gleichem Ordner wird
	* durch das neue Event ersetzt.
	*
	* @param event das auszulösende Event
	* @param delay Millisekunden bis das Event ausgelöst wird
	*/
	@Override
	public void fireDataChangedLater(DataChangedEvent event, long delay)
	{
		// The incoming event's object is cast to EMailDataset, so this override expects e-mail
		// events only.
		EMailDataset dataset = (EMailDataset)event.getObject();
		// A queued e-mail event with the same action and folder is replaced rather than kept, so a
		// burst of changes in one folder collapses into one event; with a delay of 500 ms the
		// single surviving event is stamped now plus 500 ms.
		for (int j=0; j < getDataChangedEventsForLater().size(); j++)
		{
			if (((DataChangedEvent)getDataChangedEventsForLater().elementAt(j)).getObject() instanceof EMailDataset)
			{
				DataChangedEvent dce = (DataChangedEvent)getDataChangedEventsForLater().elementAt(j);
				if (event.getAction() == dce.getAction())
				{
					EMailDataset ed = (EMailDataset)dce.getObject();
					if (dataset.lFolderId == ed.lFolderId)
					{
						getDataChangedEventsForLater().removeElement(dce);
						event.setTimestamp(System.currentTimeMillis() + delay);
						getDataChangedEventsForLater().addElement(event);
						return;
					}
				}
			}
		}
		// No matching queued event exists, so the base class schedules this one normally.
		super.fireDataChangedLater(event, delay);
	}

	/**
	 * Zählt die ungelesenen E-Mail Nachrichten im angegebenen Ordner.
	 */
	public int getNumUnreadMails(long lDataSetId)
	{
		int numUnreadMails = 0;
		// Counts only datasets in the given folder whose read flag is false; an unknown folder id
		// gives 0.
		for (int i=0; i < size(); i++)
		{
			if (edElementAt(i).lFolderId == lDataSetId && edElementAt(i).isRead()==false)
			{
				numUnreadMails++;
			}
		}
		return numUnreadMails;
	}

	/**
	 * Builds the request text for one mode, registers it and queues it; returns true at once when
	 * wait is false, otherwise the result of waitForResult for this process id. Defaults are high
	 * priority, a 100-second wait and no fast connection, and each case below overrides what it
	 * needs. The mode recorded in IdInTheWorks is what handleStorageAnswer later switches on, and
	 * it can differ from the requested mode: the three targeted update modes are recorded as
	 * MODE_UPDATE and MODE_READALL as MODE_READ.
	 */
	private boolean submitAction(int action, Object value, boolean wait)
  {
  	String data = ""; //$NON-NLS-1$
  	long lPId;
  	long lThisAction=0;
  	int prio=StorageList.PRIORITY_HIGH;
  	int waitTimeout = 100*1000;
  	boolean wishFastConnection = false;

    switch(action)
    {
      case MODE_INSERT:
      	{
	    	wishFastConnection = true;
	      EMailDataset dataset = (EMailDataset)value;
	      	prio = StorageList.PRIORITY_NORMAL;
	      	String queryname = "insert"; //$NON-NLS-1$
	      lThisAction = MODE_INSERT;
	      data = getDatasetAsVEMail(dataset, queryname, true);
	      // Refreshes the all-loaded flag for the target folder; this only has an effect if that
	      // folder is already marked in localDataWritten.
	      setLocalDataWritten(dataset.lFolderId);
	      break;
      }
			case MODE_UPDATE_FOLDER:
			{
	    	wishFastConnection = true;
				EMailDataset dataset = (EMailDataset)value;
	      prio = StorageList.PRIORITY_NORMAL;
				String queryname = "update"; //$NON-NLS-1$
	      lThisAction = MODE_UPDATE;
	      StringBuffer sb = new StringBuffer();
	      // The folder update sends only UID and new folder id, with actioninfo folder, instead of
	      // the full VEMAIL text that MODE_UPDATE sends.
	      sb.append("<email version=\"1.0\" action=\""+queryname+"\" actioninfo=\"folder\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	      sb.append("UID:"+dataset.lUId+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
	      sb.append("FOLDERID:"+dataset.lFolderId+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
	      sb.append("</email>\n"); //$NON-NLS-1$
	      data = sb.toString();
		      setLocalDataWritten(dataset.lFolderId);
				break;
			}
			case MODE_UPDATE_LABEL:
			{
	    	wishFastConnection = true;
				EMailDataset dataset = (EMailDataset)value;
	      prio = StorageList.PRIORITY_NORMAL;
				String queryname = "update"; //$NON-NLS-1$
	      lThisAction = MODE_UPDATE;
	      StringBuffer sb = new StringBuffer();
	      sb.append("<email version=\"1.0\" action=\""+queryname+"\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	      sb.append("UID:"+dataset.lUId+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
	      sb.append("LABEL:"+dataset.getLabel()+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
	      sb.append("</email>\n"); //$NON-NLS-1$
	      data = sb.toString();
		      setLocalDataWritten(dataset.lFolderId);
				break;
			}
			case MODE_UPDATE_ISREAD:
			{
	    	wishFastConnection = true;
				EMailDataset dataset = (EMailDataset)value;
	      prio = StorageList.PRIORITY_NORMAL;
				String queryname = "update"; //$NON-NLS-1$
	      lThisAction = MODE_UPDATE;
	      StringBuffer sb = new StringBuffer();
	      sb.append("<email version=\"1.0\" action=\""+queryname+"\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	      sb.append("UID:"+dataset.lUId+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
	      sb.append("ISREAD:"+dataset.isRead()+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
	      sb.append("</email>\n"); //$NON-NLS-1$
	      data = sb.toString();
		      setLocalDataWritten(dataset.lFolderId);
				break;
			}
			case MODE_DELETEMARKED:
			{
				wishFastConnection = true;
				prio = StorageList.PRIORITY_NORMAL;
	        	String queryname = "delete"; //$NON-NLS-1$
   	        lThisAction = MODE_DELETEMARKED;
				StringBuffer sb = new StringBuffer();
				// A self-closing element with no UID: the request applies to whatever is marked,
				// so value is not read and may be null.
				sb.append("<email version=\"1.0\" action=\"" + queryname + "\" actioninfo=\"marked\" />\n"); //$NON-NLS-1$ //$NON-NLS-2$
				data = sb.toString();
				break;
			}
			case MODE_UPDATE:
			{
		    	wishFastConnection = true;
		    	prio = StorageList.PRIORITY_NORMAL;
	    		String queryname = "update"; //$NON-NLS-1$
	    		lThisAction = MODE_UPDATE;
	    		// A plain update serializes the full dataset but without attachments, unlike
	    		// insert and insertsend.
	    		data = getDatasetAsVEMail((EMailDataset)value, queryname, false);
	    		setLocalDataWritten(((EMailDataset)value).lFolderId);
	    		break;
			}
			case MODE_INSERTSEND:
						{
							prio = StorageList.PRIORITY_NORMAL;
           	EMailDataset dataset = (EMailDataset)value;
            	// An outgoing message is flagged as read before it is serialized, so the stored
            	// copy is not shown as unread.
            	dataset.setIsRead(true);
	    	    wishFastConnection = true;
	        	String queryname = "insertsend"; //$NON-NLS-1$
	        lThisAction = MODE_INSERTSEND;
	      data = getDatasetAsVEMail(dataset, queryname, true);
	      setLocalDataWritten(dataset.lFolderId);
	        	break;
      	}
      case MODE_DELETE:
      	{
      		prio = StorageList.PRIORITY_NORMAL;
      		EMailDataset ed = (EMailDataset)value;
      		wishFastConnection = true;
      		String queryname = "delete"; //$NON-NLS-1$
      		lThisAction = MODE_DELETE;
      		StringBuffer sb = new StringBuffer();
      		sb.append("<email version=\"1.0\" action=\""+queryname+"\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
      		sb.append("UID:"+ed.lUId+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
      		sb.append("ACCOUNTID:"+ed.lAccountId+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
      		sb.append("</email>\n"); //$NON-NLS-1$
      		data = sb.toString();
		      setLocalDataWritten(ed.lFolderId);
		    break;
      	}
			case MODE_TRIGGERFETCH:
		    {
		    	wishFastConnection = false;
	    	    // Waits at most 20 seconds when blocking; triggerFetch itself calls with wait
	    	    // false.
	    	    waitTimeout = 20*1000;
		      String queryname = "triggerfetch"; //$NON-NLS-1$
		      lThisAction = MODE_TRIGGERFETCH;
		      // value must be a long array whose first element is the account id.
		      long lAccountId = ((long[])value)[0];
		        reading = true;
		        StringBuffer s = new StringBuffer();
		        s.append("<email version=\"1.0\" action=\""+queryname+"\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		        s.append("ACCOUNTID:"+lAccountId+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		        s.append("</email>\n"); //$NON-NLS-1$
		      data = s.toString();
		      break;
		    }
      case MODE_READMAILSOURCE:
      	{
		    	wishFastConnection = false;
        	String queryname = "read"; //$NON-NLS-1$
        lThisAction = MODE_READMAILSOURCE;
        // For this mode value is a Long holding the UID, not a dataset.
        long lUId = ((Long)value).longValue();
        	reading = true;
			StringBuffer s = new StringBuffer();
			s.append("<email version=\"1.0\" action=\""+queryname+"\" actioninfo=\"source\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
			s.append("UID:"+lUId+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
			s.append("</email>\n"); //$NON-NLS-1$
			data = s.toString();
			break;
	    }
    	case MODE_READNEW:
    	{
    		prio = StorageList.PRIORITY_NORMAL;
    		reading = true;
      String queryname = "read"; //$NON-NLS-1$
      lThisAction = MODE_READNEW;
      long lAccountId = ((long[])value)[0];
			StringBuffer vEmail = new StringBuffer();
      StringBuffer s = new StringBuffer();
 		// The HtmlToText property in the email section switches the preferred content type sent to
 		// the backend from text/html to text/plain.
 		String strPrefered="text/html";
 		if ( properties.getPropertyBoolean("email", "HtmlToText", false) )
 		{
  		strPrefered="text/plain";
 		}

      	vEmail = new StringBuffer();
			vEmail.append("<email version=\"1.0\" action=\""+queryname+"\" actioninfo=\"new\" preferredtype=\"" + strPrefered + "\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
      vEmail.append("ACCOUNTID:"+lAccountId+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
      vEmail.append("</email>\n"); //$NON-NLS-1$
      s.append(vEmail);
      data = s.toString();
      break;
    }
      case MODE_READALL:
      {
		    	wishFastConnection = false;
		      	reading = true;
		      	String queryname = "readsince"; //$NON-NLS-1$
		      // Recorded as MODE_READ so the answer is parsed and buffered exactly like a normal
		      // read.
		      lThisAction = MODE_READ;
		      	// value is {folderId, since, until}; since and until are yyyyMMddHHmmss values as
		      	// longs, and the account id is sent as 0 with the folder id selecting the mail.
		      	long lSince = ((long[])value)[1];
		      	long lUntil = ((long[])value)[2];
		      	prio = StorageList.PRIORITY_LOW;
		      	String strPrefered="text/html";
		      	if ( properties.getPropertyBoolean("email", "HtmlToText", false) )
		      	{
		      		strPrefered="text/plain";
		      	}
		      	StringBuffer strVEmail = new StringBuffer();
		      	strVEmail.append("<email version=\"1.0\" action=\""+queryname+"\" since=\""+lSince+"\" until=\""+lUntil+"\" preferredtype=\"" + strPrefered + "\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
					/* die Accid durch die FolderId ersetzen */
		      strVEmail.append("ACCOUNTID:0\n"); //$NON-NLS-1$
		      	strVEmail.append("FOLDERID:"+((long[])value)[0]+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		      strVEmail.append("</email>\n"); //$NON-NLS-1$
		      data = strVEmail.toString();
    	      break;
		    }
      case MODE_READ:
		    {
		    	wishFastConnection = false;
		      	reading = true;
		      String queryname = "readsince"; //$NON-NLS-1$
		      
		      lThisAction = MODE_READ;
		      
		      	// value is {accountId, since, ...}; only the first two elements are used here.
		      	long lAccountId = ((long[])value)[0];
		      	
		      	
		      	long lSince = ((long[])value)[1];
		      	prio = StorageList.PRIORITY_LOW;
		      	String strPrefered="text/html";
		      	if ( properties.getPropertyBoolean("email", "HtmlToText", false) )
		      	{
		      		strPrefered="text/plain";
		      	}
		      	StringBuffer strVEmail = new StringBuffer();
		      	strVEmail.append("<email version=\"1.0\" action=\""+queryname+"\" since=\""+lSince+"\" preferredtype=\"" + strPrefered + "\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		      	strVEmail.append("ACCOUNTID:"+lAccountId+"\n");		      	 //$NON-NLS-1$
		      
		      	strVEmail.append("</email>\n"); //$NON-NLS-1$
		      	data = strVEmail.toString();
		      	break;
		    }
      case MODE_READATTACHMENT:
		    {
		    	wishFastConnection = false;
	      	  	// Attachments may be large, so a blocking read waits up to six minutes.
	      	  	waitTimeout = 6*60*1000; // 6 Minuten
	        	String queryname = "readattachment"; //$NON-NLS-1$
	      lThisAction = MODE_READATTACHMENT;
	      EMailDataset dataset = ((EMailDataset)value);
	        	String attachmentName = null;
	        	try
	        	{
	        	// The selected attachment name is URL-encoded as UTF-8 so it fits on one line of
	        	// the request; an index outside the names array throws here.
	        	attachmentName = URLEncoder.encode(dataset.getAttachmentnames()[dataset.getAttachmentIndex()], "UTF-8"); //$NON-NLS-1$
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
	        	StringBuffer s = new StringBuffer();
	        	s.append("<email version=\"1.0\" action=\""+queryname+"\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	        	s.append("UID:"+dataset.lUId+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
	        	s.append("ATTACHMENTNAME:"+attachmentName+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
	      	s.append("</email>\n"); //$NON-NLS-1$
	      data = s.toString();
		    	break;
		    }
      case MODE_READBODY:
    	{
    		prio = StorageList.PRIORITY_HIGH;
            EMailDataset ed = (EMailDataset)value;
          wishFastConnection = false;
          String queryname = "readbody"; //$NON-NLS-1$
          lThisAction = MODE_READBODY;
          StringBuffer s = new StringBuffer();
          // The dataset's content type goes into actioninfo; readBody sets it just before calling.
          s.append("<email version=\"1.0\" action=\""+queryname+"\" actioninfo=\""+ed.strContentType+"\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
          s.append("UID:"+ed.lUId+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
          s.append("</email>\n"); //$NON-NLS-1$
          data = s.toString();
          break;
        }
      case MODE_SENDOUTBOX:
		    {
		    	wishFastConnection = false;
		    	prio = StorageList.PRIORITY_NORMAL;
		      String queryname = "sendoutbox"; //$NON-NLS-1$
		      lThisAction = MODE_SENDOUTBOX;
		        long lAccountId = ((long[])value)[0];
					waitTimeout = 100*1000;

			StringBuffer s = new StringBuffer();
			s.append("<email version=\"1.0\" action=\""+queryname+"\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
				s.append("ACCOUNTID:"+lAccountId+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
			s.append("</email>\n"); //$NON-NLS-1$
		      data = s.toString();
		      break;
		    }
    }

  	// The process id is registered in vIdInWork before the request is queued, all under this
  	// object's lock, so an answer arriving for that id can already find its entry and action.
  	synchronized (this)
  	{
    	lPId = StorageList.getPId();
    	vIdInWork.addElement(new IdInTheWorks(this, lPId, lThisAction));
    	storageList.add(lPId, data, this, prio, wishFastConnection);
	}

  	if (wait)
  	{
			// Blocks up to waitTimeout milliseconds for the answer to this process id and returns
			// the outcome reported by waitForResult.
			boolean b = waitForResult(lPId, waitTimeout);
			return b;
		}
  	return true;
	}

	/**
	 * Liest den Inhalt des Inhaltsbereiches
	 * @param dataset
	 */
	public boolean readBody(EMailDataset dataset, String strContentType, boolean wait)
	{
		// Stores the wanted content type on the dataset because the request builder reads it from
		// there.
		dataset.strContentType = strContentType;
		boolean b = submitAction(MODE_READBODY, dataset, wait);
		return b;
	}

	public boolean isBodyRed(EMailDataset dataset)
	{
		// A body counts as loaded as soon as strBody is non-null, even if empty.
		if (dataset.strBody != null)
		{
			return true;
		}
		return false;

	}

  public boolean readMailsFromInbox(long lAccountId, long lSince, boolean wait)
  {
  	logger.entering(EMailData.class.getName(), "readMails(..)", new Long(lAccountId)); //$NON-NLS-1$
  		// Reads mail of one account since lSince; any datasets still buffered after the read are
  		// merged into the list at once.
  		boolean b = submitAction(MODE_READ, new long[]{lAccountId, lSince, 11}, wait);
  	if (!b) return false;
		if (pendingDatasets.size()> 0)
	  	{
	  		flushPendingDatasets(null);
		}
	  // At this point b is true, so both returns yield true.
	  if (lSince>0)
	  {
	  	return true;
	  }
	  return b;
  }

  /**
   * Liest die Mails eines Ordners
   * @param folderId
   */
  public boolean readMailsFromFolder(long folderId)
  {
  	// The first window starts at 00:00:00 on the first of the current month, or of the previous
  	// month when today is before the 10th; on the 5th of a month it starts at the first of the
  	// previous month.
  	DateTime dt = new DateTime(DateTime.NOW);
  	if (dt.day < 10) dt.prevMonth();
  	dt.day = 1; // 1. des Monats laden
  	dt.hour = 0;
  	dt.min = 0;
  	dt.sec = 0;
  	long lSince = Long.parseLong(dt.toString(DateTime.FMT_YYYYMMDDHHMMSS));
  	// An upper bound larger than any yyyyMMddHHmmss value, so the first window is open-ended.
  	long lUntil = 99999999999999L;

  	// This first read always blocks; its buffered datasets are flushed so the recent mail shows
  	// before older windows are fetched.
  	boolean b = submitAction(MODE_READALL, new long[]{folderId, lSince, lUntil}, true);
  	if (pendingDatasets.size()> 0)
  	{
  		flushPendingDatasets(null);
	}

  	/** Wenn gesamte Mail-Daten übertragen werden  */
  	if (b && !AlphaAgent.onlyLoadDataWhenNeeded())
	{
		DateTime dtEnd = dt.clone();
		DateTime dtStart = dt.clone();
		boolean bEndDateReached = false;

		while (true)
		{
			// synchron lesen; dann neuer request
			if (!isReading())
			{
				int start = size();
				dtEnd = dtStart.clone();
				// Each window covers five months ending where the previous window started, so
				// successive requests step backwards through time without gaps.
				for (int i=0; i<5; i++) dtStart = dtStart.prevMonth();
				// Once the start falls before the fixed lower bound, the start is replaced with a
				// default DateTime and this window becomes the last one.
				if (dtStart.compare(new DateTime(2000,0,0,0,0)) < 0)
				{
					dtStart = new DateTime();
					bEndDateReached = true;
				}
				lSince = Long.parseLong(dtStart.toString(DateTime.FMT_YYYYMMDDHHMMSS));
				lUntil = Long.parseLong(dtEnd.toString(DateTime.FMT_YYYYMMDDHHMMSS));

				submitAction(MODE_READALL, new long[]{folderId, lSince, lUntil}, true);
				if (bEndDateReached)
				{
					// After the last window the folder is marked as fully loaded, which also lets
					// later setLocalDataWritten calls for this folder take effect.
					localDataWritten.put(new Long(folderId), new Boolean(true));
					if (pendingDatasets.size()> 0)
					{
						flushPendingDatasets(null);
				  	}
					break;
				}
				continue;
			}
			try
			{
				Thread.sleep(60);
			}
			catch (InterruptedException e) {}
		}
	}
	return b;
  }

	public boolean readAttachment(EMailDataset dataset, int index)
	{
		dataset.setAttachmentIndex(index);
		// The index is set on the list element and a copy is sent; handleStorageAnswer writes the
		// returned data into the list element found by UID at that element's current attachment
		// index.
		submitAction(MODE_READATTACHMENT, (EMailDataset)dataset.clone(), true);
		return true;
	}

	public String getMailSource(long lUId)
	{
		// Blocks for the answer; the returned value is whatever handleStorageAnswer stored in
		// mailSource, so it is the previous content if no answer replaced it.
		submitAction(MODE_READMAILSOURCE, new Long(lUId), true);
		return mailSource;
	}

	public boolean triggerFetch(long lAccountId)
	{
		// Does not wait; success only means the request was queued.
		boolean b = submitAction(MODE_TRIGGERFETCH, new long[]{lAccountId}, false);
		return b;
	}


	public boolean sendOutbox(long lAccountId)
	{
		boolean b = submitAction(MODE_SENDOUTBOX, new long[]{lAccountId}, true);
		return b;
	}

	public void removeElementAt(int index, boolean inclDb)
	{
		// A copy is taken before removal so the delete request still has the UID, account and
		// folder after the element leaves the list.
		EMailDataset ed = (EMailDataset)((EMailDataset)elementAt(index)).clone();
		removeElementAt(index);
		if (inclDb) submitAction(MODE_DELETE, ed, false);
	}

	/** @param id UID */
	public void removeElementWithId(long id, boolean inclDb)
	{
		// Removes only the first dataset with this UID; nothing happens if none matches.
		for (int i=0; i<size(); i++)
		{
			if (edElementAt(i).lUId == id)
			{
				removeElementAt(i, inclDb);
				return;
			}
		}
	}

	/** Löscht die Markierten */
	public void deleteMarked()
	{
		submitAction(MODE_DELETEMARKED, null, false);
	}

	public boolean setElementAt(EMailDataset ed, int index, boolean inclDb)
	{
		// The list is always updated; the backend only when inclDb is true, and that request does
		// not block.
		this.setElementAt(ed, index);
		if (inclDb) return submitAction(MODE_UPDATE, ed, false);
		else return true;
	}

	/** Update in Tabelle und DB */
	public boolean update(EMailDataset ed)
	{
		// Returns false without any request when no dataset in the list has the UID.
		for (int i=0; i<size(); i++)
		{
			if (edElementAt(i).lUId == ed.lUId)
			{
				return setElementAt(ed, i, true); // update in DB
			}
		}
		return false;
	}

	/** Update des Folders in Tabelle und DB */
	public boolean updateFolder(EMailDataset ed)
	{
		for (int i=0; i<size(); i++)
		{
			if (edElementAt(i).lUId == ed.lUId)
			{
				// The list copy is replaced without a full update; only the folder change is sent
				// to the backend.
				setElementAt(ed, i, false); // update in table
				return submitAction(MODE_UPDATE_FOLDER, ed, false); // update in DB
			}
		}
		return false;
	}

	/** Update des Labels in der DB */
	public boolean updateLabel(EMailDataset ed)
	{
		return submitAction(MODE_UPDATE_LABEL, ed, false);
	}

	/** Update des isRead in der DB */
	public boolean updateIsRead(EMailDataset ed)
	{
		return  submitAction(MODE_UPDATE_ISREAD, ed, false);
	}

	/** Markiere alle ungelesenen E-Mails als gelesen */
	public void markAsRead(long folderId)
	{
		// Sends one update request per unread message in the folder, so marking a folder of 30
		// unread mails queues 30 requests.
		for (int i=0; i < size(); i++)
		{
			if (edElementAt(i).lFolderId == folderId)
			{
				EMailDataset dataset = edElementAt(i);
				if (dataset.isRead()==false)
				{
					dataset.setIsRead(true);
					updateIsRead(dataset);

				}
			}
		}
	 }

	/** Versenden über die DB */
	public boolean sendMail(EMailDataset ed)
	{
		return submitAction(MODE_INSERTSEND, ed, false);
	}

	/** Anlegen in der DB */
	public void storeMail(EMailDataset ed)
	{
        submitAction(MODE_INSERT, ed, false);
	}

	public String[][] search(String searchValue, String[] dataFields, int[] dataFieldsType)
	{
		// Only the first type entry decides between exact and case-insensitive search.
		boolean exactsearch = dataFieldsType[0] == 2;

		Vector results = new Vector();
		for (int i=0; i<size(); i++)
		{
			EMailDataset dataset = (EMailDataset)elementAt(i);
			// Datasets in folder 14 are left out of every search.
			if (dataset.lFolderId != 14)
			{
				for (int j=0; j<dataFieldsType.length; j++)
				{
					// Only type entries equal to 4 trigger a search; each such entry searches all
					// given fields, so one dataset matching on two fields yields two result rows.
					switch(dataFieldsType[j])
					{
						case 4:
							{
								for (int x=0; x<dataFields.length; x++)
								{
									String[] dataInfo = searchDataset(dataset, searchValue, dataFields[x], exactsearch);
									if (dataInfo.length > 0)
									{
										results.addElement(dataInfo);
									}
								}
							}
						break;
					}
				}
			}
		}
		String[][] data = new String[][]{};
		if (results.size() > 0)
		{
		   // Rows are sized by the first result's length, which is always 6 because searchDataset
		   // returns either an empty array or six values.
		   data = new String[results.size()][((String[])results.elementAt(0)).length];
		   for (int r=0; r<results.size(); r++)
		   {
			   String[] rs = (String[])results.elementAt(r);
			   for (int i=0; i<rs.length; i++)
			   {
				   data[r][i] = rs[i];
			   }
		   }
		}
		return data;
	}

	/**
	 * Durchsucht ein Feld eines Datensatzes
	 * @return die Trefferdaten oder ein leeres Array
	 */
	private String[] searchDataset(EMailDataset dataset, String searchValue, String searchField, boolean exactsearch)
	{
		String[] data = new String[]{};
		boolean bFound = false;

		String fieldValue = ""; //$NON-NLS-1$
		// Field names are matched against fixed labels; an unknown label leaves fieldValue empty,
		// so only an empty search value matches it.
		if (searchField.equals("E-Mail Text")) //$NON-NLS-1$
		{
			if (!isBodyRed(dataset))
			{
				// A missing body is fetched synchronously as plain text before searching, so a
				// text search over unread bodies issues one blocking request per dataset.
				readBody(dataset, "text/plain", true); //$NON-NLS-1$
			}
			fieldValue = dataset.strBody;
		}
		if (searchField.equals("Absender")) //$NON-NLS-1$
		{
			fieldValue = dataset.strFrom;
		}
		if (searchField.equals("Empf\u00e4nger")) //$NON-NLS-1$
		{
			fieldValue = dataset.strTo;
		}
		if (searchField.equals("Betreff")) //$NON-NLS-1$
		{
			fieldValue = dataset.strSubject;
		}
		if (searchField.equals("Emfangsdatum")) //$NON-NLS-1$
		{
			fieldValue = dataset.strDate;
		}
		if (searchField.equals("Carbon Copy (Cc)")) //$NON-NLS-1$
		{
			fieldValue = dataset.strCc;
		}
		if (searchField.equals("Blind Copy (Bcc)")) //$NON-NLS-1$
		{
			fieldValue = dataset.strBcc;
		}

		try
		{
			// Exact search is a case-sensitive substring test; the other branch lowercases both
			// sides, so searching for invoice matches Invoice.
			if (exactsearch) // Search exactly
			{
				if (fieldValue.indexOf(searchValue) >= 0)
				{
					bFound = true;
				}

			}
			else
			{
				// search approximate
				if (fieldValue.toLowerCase().indexOf(searchValue.toLowerCase()) >= 0)
				{
					bFound = true;
				}
			}
		}
		catch (Exception e)
		{
		  // A null field value throws inside the test and is caught here, and the dataset simply
		  // counts as not found.
		  e.printStackTrace();
		}
		/* Gefunden */
		if (bFound)
		{
		  // Result row: recipient, sender, subject, formatted sent date, folder name and UID as
		  // text.
		  data = new String[6];
		  data[0] = dataset.strTo;
		  data[1] = dataset.strFrom;
		data[2] = dataset.strSubject;
		  data[3] = dataset.formatDate(dataset.lSentDate);
		  data[4] = mainPane.getFolderName(dataset.lFolderId);
		  data[5] = String.valueOf(dataset.lUId);
		}
		return data;
	}


	public boolean isReading()
	{
		return reading;
	}

	@Override
	public boolean handleStorageAnswer(long lPId, String data)
	{
		logger.entering(EMailData.class.getName(), "handleStorageAnswer(), value: processid", new Long(lPId)); //$NON-NLS-1$
		IdInTheWorks idInWork = null;
		// Looks up the process id registered by submitAction to learn which action this answer
		// belongs to.
		for (int i=0; i<vIdInWork.size(); i++)
		{
			if ( ((IdInTheWorks)vIdInWork.elementAt(i)).lPId == lPId)
			{
				idInWork = (IdInTheWorks)vIdInWork.elementAt(i);
				break;
			}
		}

		long lAction = -1;
		try
		{
			// When no entry matched, idInWork is null and the exception leaves lAction at -1, so
			// only the default branches below apply.
			lAction = idInWork.lIdAction;
		}
		catch (Exception e)
		{
			System.out.println(data);
			e.printStackTrace();
		}

		String message = Util.getParam(data, "message"); //$NON-NLS-1$
		String result = Util.getParam(data, "result"); //$NON-NLS-1$
		// Any result other than Ok shows an error dialog, records the text with addResultInfo and
		// unregisters the process id; modes without their own case show the backend message
		// unchanged.
		if (!result.equalsIgnoreCase("Ok")) //$NON-NLS-1$
		{
			logger.finest(data);
			String errorText;
			switch((int)lAction)
			{
				case MODE_READ:
					errorText = "Fehler beim Lesen der EMail Nachrichten!\n\nTechnische Details: (PId: " + lPId + ")\n" + message;
					// Read-type failures clear reading so a polling loop such as
					// readMailsFromFolder can go on.
					reading = false;
					break;
				case MODE_READATTACHMENT:
					errorText = "Fehler beim Lesen der E-Mail-Anlage!\n\nTechnische Details: (PId: " + lPId + ")\n" + message;
					reading = false;
					break;
				case MODE_TRIGGERFETCH:
					errorText = "Fehler beim Abrufen des POP Kontos!\n\nTechnische Details: (PId: " + lPId + ")\n" + message;
					reading = false;
					break;
				case MODE_INSERT:
					errorText = "Fehler beim Speichern der E-Mail!\n\nTechnische Details: (PId: " + lPId + ")\n" + message;
					break;
				case MODE_DELETE:
					errorText = "Fehler beim L\u00fcschen der E-Mail!\n\nTechnische Details: (PId: " + lPId + ")\n" + message;
					break;
				case MODE_INSERTSEND:
					errorText = "Fehler beim Senden der E-Mail!\n\nTechnische Details: (PId: " + lPId + ")\n" + message;
					break;
				case MODE_READBODY:
					errorText = "Fehler beim Lesen der E-Mail!\n\nTechnische Details: (PId: " + lPId + ")\n" + message;
					reading = false;
					break;
				case MODE_SENDOUTBOX:
					errorText = "Fehler beim Bearbeiten des Postausganges!\n\nTechnische Details: (PId: " + lPId + ")\n" + message;
					reading = false;
					break;
				case MODE_UPDATE:
					errorText = "Fehler beim Speichern der E-Mail!\n\nTechnische Details: (PId: " + lPId + ")\n" + message;
					break;
				default:
					errorText = message;
					break;
			}
			addResultInfo(lPId, errorText);
			vIdInWork.removeElement(idInWork);
			JOptionPane.showMessageDialog(null, errorText, "Fehler", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			logger.exiting(EMailData.class.getName(), "handleStorageAnswer(), error", new Boolean(true)); //$NON-NLS-1$
			return true;
		}
		// Stamped before parsing, so the 12-second rule in flushPendingDatasets buffers the
		// datasets of this answer rather than flushing each one.
		lastUpdateTime = System.currentTimeMillis();
		// Daten für entsprechende Action parsen...
		switch((int)lAction)
		{
			case MODE_READ:
			case MODE_READNEW:
			case MODE_READATTACHMENT:
			case MODE_INSERTSEND:
			case MODE_READBODY:
			case MODE_SENDOUTBOX:
			{
				int iStart = data.indexOf("BEGIN:VEMAIL"); //$NON-NLS-1$
				// The end index is moved past the 10 characters of the END:VEMAIL marker so the
				// substring includes it; with BEGIN at 0 and END at 50 the block is characters 0
				// to 59.
				int iEnd = data.indexOf("END:VEMAIL")+10; //$NON-NLS-1$
				while (iStart >= 0 && iEnd>=0 && iStart <= iEnd && iStart >= 0 && iEnd>=0)
				{
					String vemail = data.substring(iStart, iEnd);
					EMailDataset ed = new EMailDataset(vemail);
					switch((int)lAction)
					{
						case MODE_READNEW:
							// New mail also refreshes its folder's all-loaded flag, then is
							// buffered like a normal read.
							setLocalDataWritten(ed.lFolderId);
							// fall through
						case MODE_READ:
						{
							flushPendingDatasets(ed);
						}
						break;
						case MODE_READATTACHMENT:
						{
							EMailDataset edFromVector = edElementWithId(ed.lUId);
							// Only the first attachment of the answer is used; it is stored in the
							// list element at the index chosen by readAttachment.
							edFromVector.attachmentData[edFromVector.getAttachmentIndex()] = ed.attachmentData[0];
						}
						break;
						case MODE_READBODY:
						{
							EMailDataset edFromVector = edElementWithId(ed.lUId);
							edFromVector.strBody = ed.strBody;
							edFromVector.strContentType = ed.strContentType;
		         			// Listeners get the list element with its newly loaded body, not the
		         			// parsed copy.
		         			fireDataChanged(new DataChangedEvent(DataChangedEvent.READBODY, this, edFromVector));
						}
						break;
						case MODE_INSERTSEND:
						case MODE_SENDOUTBOX:
						{
							EMailDataset edFromVector = edElementWithId(ed.lUId);
							// After sending, the backend reports the folder the message now
							// belongs to, and the list copy is moved there.
							edFromVector.lFolderId = ed.lFolderId;
							setLocalDataWritten(edFromVector.lFolderId);
						}
						break;
					}
					// Cuts off the block just handled and searches the rest of the answer for the
					// next one.
					data = data.substring(iEnd);
					iStart = data.indexOf("BEGIN:VEMAIL"); //$NON-NLS-1$
					iEnd = data.indexOf("END:VEMAIL")+10; //$NON-NLS-1$
				}
			}
			break;
			case MODE_READMAILSOURCE:
			{
				try
				{
					/* hier muss der String decodiert werden */
					mailSource = URLDecoder.decode(Util.getVTagValue(data, "MAILSOURCE"), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					mailSource = ""; //$NON-NLS-1$
				}
				break;
			}
			default: ;
		}

        // A delete or read-flag update only needs the table and listeners refreshed; no data is
        // parsed for them.
        switch((int)lAction)
        {
        	case MODE_DELETE:
        	{
        		tableModel.fireTableDataChanged();
        		break;
        	}
        	case MODE_UPDATE_ISREAD:
        	{
        		tableModel.fireTableDataChanged();
				fireDataChanged(new DataChangedEvent(DataChangedEvent.UPDATE, this));
				break;
        	}
        }
		try
		{
			vIdInWork.removeElement(idInWork);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Cleared on every successful answer, regardless of mode.
		reading = false;
		logger.exiting(EMailData.class.getName(), "handleStorageAnswer()", new Boolean(true)); //$NON-NLS-1$
		return true;
	}

	/**
	 * Synchronized because both the answer path and the reading methods add to and drain the same
	 * buffer.
	 */
	private synchronized void flushPendingDatasets(EMailDataset dataset)
	{
		if (dataset != null)
		{
			pendingDatasets.addElement(dataset);
		}
		// Flushes when called with null, or when more than 12 seconds have passed since
		// lastUpdateTime; otherwise the dataset just waits in the buffer.
		if (pendingDatasets.size() > 0 && (lastUpdateTime+12*1000 < System.currentTimeMillis() || dataset==null))
		{
			lastUpdateTime = System.currentTimeMillis();
			// The event carries the whole buffer taken before the duplicate filter, so it can list
			// datasets that were skipped below.
			EMailDataset[] datasetArray = (EMailDataset[])pendingDatasets.toArray(new EMailDataset[]{});
			EMailDataset ed = null;
			for(int i=0;i<pendingDatasets.size();i++)
			{
				// Only consecutive datasets with the same message id are collapsed; ids A, A, B
				// add A and B, while A, B, A add all three.
				if (ed == null || !((EMailDataset)(pendingDatasets.elementAt(i))).getMessageId().equals(ed.getMessageId()))
				{
					ed = (EMailDataset)(pendingDatasets.elementAt(i));
			sortedAdd(ed);
				}
			}
			fireDataChanged(new DataChangedEvent(DataChangedEvent.READ,this, datasetArray));
			pendingDatasets.removeAllElements();
		}
	}

	/**
	 * Always reports that nothing was read from local storage.
	 */
	public boolean readAllLocalData(long messageId, ProgressDialog progressMsg)
	{
    	return false;
	}

	/**
	 * Only logs entry and exit; nothing is written.
	 */
	public void writeAllLocalData(long messageId)
	{
    	logger.entering(EMailData.class.getName(), "writeAllLocalData(..)"); //$NON-NLS-1$
    	logger.exiting(EMailData.class.getName(), "writeAllLocalData(..)", "No OFFLINE_EMAIL"); //$NON-NLS-1$ //$NON-NLS-2$
    	return;
	}

	/**
	 * Stellt fest ob man noch nicht schon lokal gelesen hat
	 * @param lUId
	 */
	public boolean doWriteLocalData(long lUId)
	{
		// Reports the stored flag for the given key; keys never marked give false.
		Object isRed = localDataWritten.get(new Long(lUId));
		if (isRed==null) return false;
		else return ((Boolean)isRed).booleanValue();
	}

	private void setLocalDataWritten(long lUId)
	{
		// Leaves unknown keys alone, so the flag is only refreshed for folders readMailsFromFolder
		// has already marked as fully loaded.
		Object isRed = localDataWritten.get(new Long(lUId));
		if (isRed==null) return;
	  	localDataWritten.put(new Long(lUId), new Boolean(true));

	}

}
