package com.galvavo.lib.awtext.event;

public class TabbedChangedEvent {

  private Object source;

  public TabbedChangedEvent(Object source){
    this.source = source;
  }

  public Object getSource(){
    return(source);
  }

}
