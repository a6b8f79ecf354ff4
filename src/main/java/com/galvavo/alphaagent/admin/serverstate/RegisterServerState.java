/*
 * Shows server thread and heap figures in two read-only sliders. The constructor puts up a waiting
 * label and starts a ServerStateLoader, which fetches the first snapshot, fills the
 * package-private fields and builds the view. The loader then starts a timer whose ticks reach
 * handleTimeElapsed, which asks the server again through refresh while the admin panel is active
 * and a first snapshot exists.
 */
package com.galvavo.alphaagent.admin.serverstate;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent.admin.AdminPanel;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libsi.util.SimpleTimeListener;
import com.galvavo.libsi.util.SimpleTimer;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

public class RegisterServerState extends JPanel implements IAlphaConstants, IPropertyCSPConstants, SimpleTimeListener
{
	                                                            // package-private for the loader thread
	JSlider           threadSlider        = null;
	JSlider           heapSlider          = null;

	ServerStateData   stateData           = null;
	ServerStateDataset      serverData          = null;

	SimpleTimer       timer               = null;
	private int       tickCount           = 0;
	/**
	 * Keeps refreshes from overlapping; it is cleared once the slider update has been queued, not
	 * once that update has run.
	 */
	private boolean   refreshing          = false;


	public RegisterServerState(MainPane mainPane)
	{
		PropertyData.getInstance();

		setLayout(new BorderLayout());
		JLabel loadingLabel = new JLabel(" Moment bitte...");
		loadingLabel.setAlignmentX(0.5f);
		add(loadingLabel, BorderLayout.NORTH);


		new ServerStateLoader(this, loadingLabel).start();
	}


	public void refresh()
	{
		if(refreshing) return;
		refreshing = true;
		try
		{
			// This call blocks until the server answers or the wait ends, so it runs on the
			// timer's thread and only the slider changes are handed to the event thread.
			ServerStateDataset StateObject = stateData.getServerData();
			// the sliders are set on the event thread, the server was asked above
			SwingUtilities.invokeLater(() -> {
				threadSlider.setValue(StateObject.nThreads);

				// Byte counts are divided by 1000 to fit the int slider range; the label table is
				// rebuilt because the total heap can change between snapshots.
				int actMem   = (int) (StateObject.lHeapFree / 1000);
				int totalMem = (int) (StateObject.lHeapTotal / 1000);
				int maxMem   = (int) (StateObject.lHeapMax / 1000);

				Hashtable labelTable = new Hashtable();
				labelTable.put(new Integer(0),
					new JLabel("0"));
				labelTable.put(new Integer(totalMem),
					new JLabel("A"));
				labelTable.put(new Integer(maxMem),   new JLabel("M"));
				heapSlider.setLabelTable(labelTable);
				heapSlider.setValue(totalMem - actMem);
			});
		}
		catch(Exception e) { e.printStackTrace(); }
		refreshing = false;
	}


	public void handleTimeElapsed(SimpleTimer timer)
	{
		tickCount++;
		// Ticks are ignored until the loader has stored a first snapshot, so a server that gave
		// none at startup is never polled again.
		if(!AdminPanel.isActive() || serverData == null)
		{
			return;
		}
		if(!refreshing)
		{
			refresh();
		}
	}

}
