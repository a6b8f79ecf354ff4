package com.galvavo.lib.awtext.event;

public interface TabbedChangedListener {
  public void stateChanged(TabbedChangedEvent event);
}
