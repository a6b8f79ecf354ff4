package com.galvavo.libsi.util;

public interface SimpleTimeListener
{
	abstract public void handleTimeElapsed(SimpleTimer sender);
}
