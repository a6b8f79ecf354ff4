package com.galvavo.lib.html;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

// ------------------------------------------------------------------------
final class HtmlToTextCallback
	extends HTMLEditorKit.ParserCallback
{
  private StringBuffer buffer;
  private HtmlToText owner;

  HtmlToTextCallback(HtmlToText owner, StringBuffer s_) 
  {
  	super();
  	this.owner = owner;
  	this.buffer = s_;
  }
  
  public final void handleText(char[] data, int pos)
  {
    if (this.owner.inHead == false)
      buffer.append(data);
  }
  
  public final void handleSimpleTag(HTML.Tag t2, MutableAttributeSet a,
  		int pos)
  {
    if (t2.toString().equals("br"))
    {
    	this.owner.lastIsCRLF(true);
      buffer.append(HtmlToText.LSEP);
    }
    else if (t2.toString().equals("hr"))
    {
    	this.owner.lastIsCRLF(true);
      buffer.append("------------------------------------------------------" +
      		HtmlToText.LSEP);
    }
  }
  
  public final void handleStartTag(HTML.Tag t2, MutableAttributeSet a, int pos)
  {
    if (t2.toString().equals("p"))
    {
    	this.owner.lastIsCRLF(true);
      buffer.append(HtmlToText.LSEP + HtmlToText.LSEP);
    }
    else if (t2.toString().equals("head"))
    {
      this.owner.inHead = true;
    }
  }
  
  public final void handleEndTag(HTML.Tag t2, int pos)
  {
    if (t2.toString().equals("div"))
    {
    	this.owner.lastIsCRLF(true);
      buffer.append(HtmlToText.LSEP);
    }
    else if (t2.toString().equals("tr"))
    {
    	this.owner.lastIsCRLF(true);
      buffer.append(HtmlToText.LSEP);
    }
    else if (t2.toString().equals("td"))
    {
    	this.owner.lastIsCRLF(true);
      buffer.append('\t');
    }
    else if (t2.toString().equals("head"))
    {
      this.owner.inHead = false;
    }
  }
}
