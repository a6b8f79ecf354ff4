package com.galvavo.lib.html;

import javax.swing.text.Element;
import javax.swing.text.html.FormView;

// ------------------------------------------------------------------------
final class SubmitFormView
	extends FormView
{
  /**
   * Creates a new SubmitFormView object.
   * 
   * @param t_owner_
   * @param t_element_
   */
  SubmitFormView(SubmitAwareViewFactory t_owner_, Element t_element_ )
  {
    super( t_element_);
  }
  

  // --------------------------------------------------
  protected final void submitData(String data_)
  {
    System.out.println(data_ );
    super.submitData( data_);
  }
}
