package com.galvavo.lib.html;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

// ------------------------------------------------------------------------
final class SubmitAwareViewFactory 
	extends HTMLEditorKit.HTMLFactory
{
	SubmitAwareViewFactory(SubmitAwareEditorKit t_owner_ )
	{
    super();
	}
	

  // --------------------------------------------------
  public final View create(Element t_element_)
  {
    Object o_ = t_element_.getAttributes().getAttribute( 
        StyleConstants.NameAttribute);
    
    if (o_ instanceof HTML.Tag)
    {
      HTML.Tag kind_ = (HTML.Tag) o_;
      
      Object o2_ = t_element_.getAttributes().getAttribute(
      		HTML.Attribute.TYPE);
      
      if ((kind_ == HTML.Tag.INPUT)
          && ( o2_ != null)
          && (o2_.toString().equalsIgnoreCase( "submit")))
      {
        return( new SubmitFormView( this, t_element_));
      }
    }
    return( super.create( t_element_));
  }

}
