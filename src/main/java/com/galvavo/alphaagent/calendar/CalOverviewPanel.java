/*
 * Shows upcoming appointments as an HTML table inside one JLabel on a white panel. The constructor
 * shows only the title row. refresh rebuilds the rows from a CalData collection, stopping after
 * the first listed entry that falls on another day or month than today, then replaces the label
 * text.
 */
package com.galvavo.alphaagent.calendar;

import com.galvavo.alphaagent._main.OverviewPanel;
import com.galvavo.libalphasi.calendar.CalData;
import com.galvavo.libalphasi.calendar.CalDataset;
import com.galvavo.libsi.util.DateTime;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

/*============================================================================*/
public class CalOverviewPanel extends OverviewPanel {

  /**
   * header and footer wrap the generated rows; with nothing between them the label shows just the
   * title row.
   */
  private String  header = "<html><head></head><body><table bgcolor=ffffff cellspacing=1 width=100%><tr><td>&nbsp;</td><td><font size=+1>Termine</font></td></tr>",
                  footer = "</table></body></html>";
  private JLabel  label;
	
  /*========================================================================*/
  public CalOverviewPanel(){
	
    setBackground( Color.WHITE );
    
    GridBagConstraints  gbc;
    GridBagLayout       gbl = new GridBagLayout();
    
    setLayout( gbl );
    
    gbc = new GridBagConstraints();

    gbc.fill= GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;

    /*-----------------------------------------------------------------*/
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    // Weight 0 for the label and 1 for the filler below it gives all extra height to the filler,
    // which keeps the list at the top.
    gbc.weighty = 0.0;
    label = new JLabel( header + footer );
    gbl.setConstraints( label, gbc );
    add( label );

    gbc.gridy++;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    JLabel  filler = new JLabel();
    gbl.setConstraints( filler, gbc );
    add( filler );
  }

  /*========================================================================*/
  public void refresh( CalData calData ){
	
    StringBuffer  sbLabel = new StringBuffer();
    DateTime      dt = new DateTime(DateTime.NOW);
    
    for( int i = 0; i < calData.size(); i++ ){
      if( calData.cdElementAt(i).dtS.compare(dt) >= 0 ){
        CalDataset  cds = calData.cdElementAt(i);
        sbLabel.append( "<tr><td>" );
        // An entry starting at exactly 00:00 gets an empty time cell instead of a printed time.
        if( cds.dtS.hour == 0 && cds.dtS.min == 0 ){
          sbLabel.append( "&nbsp;" );
        } else {
          sbLabel.append( cds.dtS.toString(DateTime.FMT_GER_HHMM) );
        }
        sbLabel.append( "</td><td>" );
        sbLabel.append( cds.strSummary );
        sbLabel.append( "</td></tr>" );
        // The year is not compared, and the entry that triggers the stop is still listed: on 5
        // March, entries for 5 March 14:00 and 7 March 09:00 are both shown, and then the loop
        // ends.
        if( cds.dtS.day != dt.day || cds.dtS.mon != dt.mon ){
          break;
        }
      }
    }        
    label.setText( header + sbLabel.toString() + footer );
    this.invalidate();
  }
}
