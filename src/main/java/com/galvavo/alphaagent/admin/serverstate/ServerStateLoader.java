/*
 * Background thread that loads the first snapshot and then builds the panel. run creates the
 * ServerStateData and waits for the first answer off the event thread. Then, on the event thread,
 * it replaces the waiting label with either a notice or two disabled sliders and starts the
 * refresh timer. buildView stores the sliders in the owner's fields, where refresh later updates
 * them.
 */
package com.galvavo.alphaagent.admin.serverstate;

import com.galvavo.alphaagent.admin.L;
import com.galvavo.libsi.util.SimpleTimer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

final class ServerStateLoader extends Thread
{
	private RegisterServerState owner = null;
	private final JLabel loadingLabel;


	/***************************************************************************************/
	ServerStateLoader(RegisterServerState state, final JLabel loadingLabel)
	{
		this.owner = state;
		this.loadingLabel = loadingLabel;
	}


	/***************************************************************************************/
	@Override
	public final void run()
	{
		owner.stateData = new ServerStateData();
		// serverData stays null if the server reported an error or gave no answer in time;
		// buildView and handleTimeElapsed both check it.
		owner.serverData = owner.stateData.getServerData();
		// the view is built on the event thread, the server was asked above
		SwingUtilities.invokeLater(() -> {
			owner.remove(loadingLabel);

			buildView();
			owner.revalidate();
			owner.repaint();

			// the timer is started even if the server does not support this page
			owner.timer = new SimpleTimer("RegisterServerState#RegisterServerState()", owner, 1000);
			owner.timer.start();
		});
	}


	/***************************************************************************************/
	private void buildView()
	{
		// Without a snapshot only a notice label is shown, and no sliders are created.
		if(owner.serverData == null)
		{
			owner.setLayout(new BorderLayout());
			owner.add(new JLabel(" Der verwendete Server unterstützt die Funktionen dieser Seite noch nicht!"), BorderLayout.NORTH);
			return;
		}
		GridBagLayout gridBag = new GridBagLayout();
		owner.setLayout(gridBag);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(6, 6, 6, 6);
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// eigene Anfragen
		gbc.gridx = 0;
		gbc.gridy = 0;
		JLabel titleLabel = new JLabel(L.get("RegisterServerState.Requests"));
		gridBag.setConstraints(titleLabel, gbc);
		owner.add(titleLabel);

		gbc.gridx++;
		owner.threadSlider = new JSlider(javax.swing.SwingConstants.HORIZONTAL,
			0, owner.serverData.nMaxThreads, owner.serverData.nThreads);
		owner.threadSlider.setEnabled(false);
		owner.threadSlider.setMajorTickSpacing(1);
		owner.threadSlider.setPaintTicks(true);
		owner.threadSlider.setPaintLabels(true);
		// Twice the preferred width is used as both minimum and preferred size, so GridBagLayout
		// gives the slider that width; the heap slider reuses the same width.
		int SLIDER_WIDTH = owner.threadSlider.getPreferredSize().width << 1;
		owner.threadSlider.setMinimumSize(new Dimension(SLIDER_WIDTH,
			owner.threadSlider.getPreferredSize().height));
		owner.threadSlider.setPreferredSize(new Dimension(SLIDER_WIDTH,
			owner.threadSlider.getPreferredSize().height));
		gridBag.setConstraints(owner.threadSlider, gbc);
		owner.add(owner.threadSlider);

		// Speicher
		gbc.gridx = 0;
		gbc.gridy++;
		titleLabel = new JLabel(L.get("RegisterServerState.Heap"));
		gridBag.setConstraints(titleLabel, gbc);
		owner.add(titleLabel);

		gbc.gridx++;
		// Example: free 20,000,000, total 64,000,000 and max 256,000,000 bytes give 20000, 64000
		// and 256000, so the slider spans 0..256000 and shows 44000, the used part of the current
		// heap.
		int actMem   = (int) (owner.serverData.lHeapFree / 1000);
		int totalMem = (int) (owner.serverData.lHeapTotal / 1000);
		int maxMem   = (int) (owner.serverData.lHeapMax / 1000);
		owner.heapSlider = new JSlider(javax.swing.SwingConstants.HORIZONTAL,
			0, maxMem, totalMem - actMem);
		owner.heapSlider.setEnabled(false);
		// With a max of 256000 the major ticks fall every 25600.
		owner.heapSlider.setMajorTickSpacing(maxMem / 10);
		owner.heapSlider.setPaintTicks(true);
		Hashtable labelTable = new Hashtable();
		// Labels sit only at zero, at the current total heap and at the maximum heap; refresh
		// rebuilds this table the same way.
		labelTable.put(new Integer(0), new JLabel("0"));
		labelTable.put(new Integer(totalMem), new JLabel("A"));
		labelTable.put(new Integer(maxMem), new JLabel("M"));
		owner.heapSlider.setLabelTable(labelTable);
		owner.heapSlider.setPaintLabels(true);
		owner.heapSlider.setMinimumSize(new Dimension(SLIDER_WIDTH,
			owner.heapSlider.getPreferredSize().height));
		owner.heapSlider.setPreferredSize(new Dimension(SLIDER_WIDTH,
			owner.heapSlider.getPreferredSize().height));
		gridBag.setConstraints(owner.heapSlider, gbc);
		owner.add(owner.heapSlider);
	}

}
