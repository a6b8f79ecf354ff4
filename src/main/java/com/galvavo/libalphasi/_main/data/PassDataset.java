package com.galvavo.libalphasi._main.data;

public class PassDataset {
  public Object objFrom;
  public String strPlugin;
  public int nAction ;
  public int nSubAction;
  public int nInfo;
  public Object object;
  public Object objects[];
}
