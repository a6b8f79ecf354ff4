package com.galvavo.alphaagent._main.status;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class StatusPanel extends JPanel{

	LED led;
	private JPanel pluginPanel;
	private StatusText statusText;
	private Counter counter;
	private Thread ledThread = null;
	
	// -1 = nothing, 1 = increment, 2 = decrement
	private int ledState = -1;
	static int lastLedCount;

	public StatusPanel() {
      super(new BorderLayout());

      led = new LED();
      add(led, BorderLayout.WEST);

		JPanel panel = new JPanel(new BorderLayout());

		statusText = new StatusText();
		panel.add(statusText, BorderLayout.CENTER);

      pluginPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6,0));
      panel.add(pluginPanel, BorderLayout.EAST);

      add(panel, BorderLayout.CENTER);

	  counter = new Counter();
      add(counter, BorderLayout.EAST);

	}

	public int incrementLedCounter() {
		ledState = 1;
		ledThread = new LedIncrementThread(this);
		ledThread.start();
		try {
			ledThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ledThread = null;
		return lastLedCount;
    }
	
	public int decrementLedCounter() {
		if (ledState == 1) try {
			Thread.sleep(100);
		} catch (Exception e) {} 
		ledState = 2;
		if (ledThread != null) try {
			ledThread.join();
		} catch (InterruptedException e) {				
			e.printStackTrace();
		}
		return led.decrementRedCounter();
    }

	public Counter getCounter() {
		return counter;
	}
	
	public void setCounter(int curVal, int maxVal) {
		counter.setValues(curVal, maxVal);	
	}
	
	public void setText(String pStatus) {
		statusText.setText(pStatus);
	}
	
	public void addPluginStatusPanel(JPanel pPanel){
		pluginPanel.add(pPanel);
		pluginPanel.invalidate();
		pluginPanel.validate();
	}

	public void resetLedCounter () {
		while (led.getRedCounter() > 0) {
			decrementLedCounter();
		}
	}
	
}
