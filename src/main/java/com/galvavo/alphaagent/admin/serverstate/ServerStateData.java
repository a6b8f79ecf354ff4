/*
 * Fetches one server-state snapshot by queueing a read request on the shared storage list and
 * blocking until handleStorageAnswer, called with the reply, has parsed it into a new
 * ServerStateDataset. Because getServerData blocks, its callers here run it on background threads.
 */
package com.galvavo.alphaagent.admin.serverstate;

import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.AbstractData;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.xml.Util;

public class ServerStateData extends AbstractData
{
	private ServerStateDataset dataset = null;
	private boolean   serverOk = true;

	public ServerStateDataset getServerData()
	{
		// Once a reply has reported an unknown error, every later call returns null without
		// contacting the server.
		if(!serverOk) return null;

		StorageList storageList = MainController.getInstance().getStorageList();
		long StorageKey = storageList.add("<authority version=\"1.0\" action=\"read.serverstate\" />\n",
				this, StorageList.PRIORITY_NORMAL, false);
		// Records the pending request; handleStorageAnswer removes the first recorded entry once a
		// reply is parsed.
		vIdInWork.addElement(new IdInTheWorks(this, StorageKey, 3L));
		if (!waitForResult(StorageKey, 20000))
		{
			return null;
		}
		else
		{
			// Each answer creates a new dataset object, so a caller keeps its own snapshot even
			// after later answers arrive.
			return dataset;
		}
	}


	public boolean handleStorageAnswer(long StorageKey, String StorageData)
	{
		String s = Util.getParam(StorageData, "message");
		if(s.startsWith("Unknown Error"))
		{
			serverOk = false;
			return true;
		}
		dataset = new ServerStateDataset();
		// These five values are required: a non-numeric value makes parsing throw out of this
		// method, while the two fields below fall back to 0.
		dataset.nThreads         = Integer.parseInt(Util.getVTagValue(StorageData, "Threads"));
		dataset.nMaxThreads      = Integer.parseInt(Util.getVTagValue(StorageData, "MaxThreads"));
		dataset.lHeapFree        = Long.parseLong(Util.getVTagValue(StorageData, "HeapFree"));
		dataset.lHeapTotal       = Long.parseLong(Util.getVTagValue(StorageData, "HeapTotal"));
		dataset.lHeapMax         = Long.parseLong(Util.getVTagValue(StorageData, "HeapMax"));

		try
		{
			dataset.lAverageThreadTime = Long.parseLong(Util.getVTagValue(StorageData, "AverageThreadTime"));
		}
		catch(Exception e)
		{
			dataset.lAverageThreadTime = 0;
		}

		try
		{
			dataset.nSessions = Integer.parseInt(Util.getVTagValue(StorageData, "NumSessions"));
		}
		catch(Exception e)
		{
			dataset.nSessions = 0;
		}

		try
		{
			vIdInWork.removeElementAt(0);
		}
		catch(Exception e) { e.printStackTrace(); }
		return true;
	}


	public boolean isServerOk()
	{
		return serverOk;
	}


	public String getName()
	{
		return ServerStateData.class.getName();
	}
}
