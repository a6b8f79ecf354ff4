package com.galvavo.libalphasi._main.event;

public interface IAlphaEventListener{

	public boolean performAlphaEvent(AlphaEvent event);
}
