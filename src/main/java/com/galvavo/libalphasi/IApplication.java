package com.galvavo.libalphasi;

import java.net.Socket;

// Vom Anwendungsobjekt implementierte Methoden
public interface IApplication  {
  public Socket openSocket();
  public int login(boolean local);
  public void logout();
  public void setLoginPanelText(java.lang.String loginString);
}
