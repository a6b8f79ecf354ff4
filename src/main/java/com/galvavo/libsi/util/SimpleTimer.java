package com.galvavo.libsi.util;

public class SimpleTimer extends Thread
{
	private SimpleTimeListener listener;
	private long timerEvent;
	private boolean killed=false;

	public SimpleTimer(SimpleTimeListener listener, long timerEvent)
	{
		this.listener=listener;
		this.timerEvent=timerEvent;
	}

	public SimpleTimer(String name, SimpleTimeListener listener, long timerEvent)
	{
		super(name);
		this.listener=listener;
		this.timerEvent=timerEvent;
	}
	
	public void kill()
	{
		killed=true;
	}

	public void run()
	{
		while(!killed)
		{
			try
			{
				sleep(timerEvent);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			if(!killed)
			try
			{
				listener.handleTimeElapsed(this);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
