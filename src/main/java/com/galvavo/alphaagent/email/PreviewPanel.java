/*
 * Displays one e-mail inside a Swing panel: an optional header strip with To, From and Subject
 * fields and an attachment button, above a read-only HTML body pane in a scroll pane.
 * setEMailDataset is the main entry point. It decides whether the body is HTML or plain text,
 * converts and corrects it, applies the body font size through the editor kit's style sheet, and
 * fills the header. The field fontSize is shared state: adjustFontSize resets it from the stored
 * property and changes it when the context menu zooms. The panel's height is kept as a percentage
 * of the enclosing e-mail panel; setSize updates it and saveSize persists it.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.lib.awt.Resizeable;
import com.galvavo.lib.html.TextToHtml;
import com.galvavo.lib.swing.ColorGradientPanel;
import com.galvavo.lib.swing.ContextMenu;
import com.galvavo.lib.swing.HighLightButton;
import com.galvavo.lib.swing.event.IContextMenuListener;
import com.galvavo.lib.util.FrameSizer;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libsi.util.OS;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * This class represents the preview panel of an E-Mail.
 *
 */
public class PreviewPanel extends JPanel
implements Resizeable, IContextMenuListener, IAlphaConstants, IPropertyCSPConstants, ActionListener, MouseListener {

	public static final boolean DEBUG = false;
	private static final Logger log = Logger.getLogger( PreviewPanel.class.getName() );
	
	private MainPane mainPane;
    private Color headerColor = Color.LIGHT_GRAY;
    EMailPanel eMailPanel;
    JTextPane bodyPane;

    /**
     * These are JTextField instances, or JLabel instances when createHeaderPanel's flag is set.
     * All three always share one type, so the code tests only toField to pick the cast.
     */
    private JComponent toField, fromField, subjectField;
    private ColorGradientPanel headerPanel;
    private HighLightButton attachmentButton;

    /**
     * Null after clear(). Otherwise its lUId lets setEMailDataset skip reloading the same mail.
     */
    private EMailDataset eMailDataset = null;

    private PropertyData propertyData;
    /** The scrollpane of the preview panel */
    private JScrollPane scrollPane;
    /**
     * Percentage of the e-mail panel's height used as this panel's preferred height. It is read
     * here at construction, recomputed by setSize and written back by saveSize.
     */
    private int previewHeightPercent;
    /**
     * Current body font size in pixels. adjustFontSize resets it to the stored property when n is
     * 0 and adds n otherwise.
     */
    private int fontSize;
    /**
     * When false, the header components are never created and stay null, so every header access
     * below is guarded by this flag.
     */
    private boolean showHeader;
    
    /**
     * Constructor
     */
    public PreviewPanel( MainPane mainPane, EMailPanel eMailPanel, boolean showHeader ) {
        super( new BorderLayout() );
        this.mainPane = mainPane;
        this.eMailPanel = eMailPanel;
        this.showHeader = showHeader;

        propertyData = PropertyData.getInstance();
        
        // Initial body size; adjustFontSize rereads the same property whenever it is called with
        // 0.
        fontSize = propertyData.getPropertyInt( "email", "FontSizeBody", 12 );
        
        // The header must be created before the body pane. createHeaderPanel reads eMailPanel and
        // propertyData, both assigned above.
        if( showHeader ) {
        	// create the header panel
        	headerPanel = createHeaderPanel();
        	this.add( headerPanel, BorderLayout.NORTH );
        }
        
        bodyPane = new JTextPane();
        bodyPane.setEditorKit( new HTMLEditorKit());
        // Makes the HTML document ignore meta charset declarations in the mail, which Swing would
        // otherwise react to with an exception during setText.
        bodyPane.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);

        bodyPane.addMouseListener( this ); 
        bodyPane.setEditable( false );
        
        // Hyperlink activation and key-based zoom are handled by separate listener objects that
        // receive this panel.
        bodyPane.addHyperlinkListener( new HyperlinkHandler( this, mainPane ) );
        bodyPane.addKeyListener( new FontZoomKeyAdapter( this ) );
        bodyPane.getDocument();
        scrollPane = new JScrollPane( bodyPane );
        this.add( scrollPane, BorderLayout.CENTER );

        // The default of 50 means the preview takes half of the e-mail panel's height until the
        // user resizes it.
        previewHeightPercent = propertyData.getPropertyInt( "email", "PreviewPanelHeight", 50 );
    }


    /**
     * This method creates the header panel
     */
    private ColorGradientPanel createHeaderPanel() {
        // Only the bits of mask 0xa are tested. The flag is true when both are set, and then the
        // header uses JLabels instead of borderless read-only text fields.
        int per = OS.getOS();
        // on these systems the header fields are shown as labels instead of text fields
        boolean superUser = (per & 0xa) == 10;
        
    	JLabel label;
    	ColorGradientPanel panel;
    	
        // A JTextField is created first in every case so its font name can be read. In the label
        // branch it is replaced below.
        toField = new JTextField();
        String fontName = toField.getFont().getFontName();
        // One point smaller than the configured text field height, e.g. 12 gives 11, so f1 and f2
        // are 11-point plain and bold.
        int fontSize = propertyData.getPropertyInt( "main", "TextFieldFontHeight", 12 ) - 1;
        Font f1 = new Font( fontName, Font.PLAIN, fontSize );
        Font f2 = new Font( fontName, Font.BOLD, fontSize );
        panel = new ColorGradientPanel();
        headerColor = SystemColor.control;
        
        // The second gradient color defaults to the control color darkened by 48 per channel and
        // clamped at 0, e.g. channels (238,238,238) give (190,190,190) and a channel of 30 gives
        // 0.
        int red = 0, green = 0, blue = 0;
        if (( red = headerColor.getRed() - 48 ) < 0)
            red = 0;
        if (( green = headerColor.getGreen() - 48 ) < 0)
            green = 0;
        if (( blue = headerColor.getBlue() - 48 ) < 0)
            blue = 0;
        Color c1 = new Color(propertyData.getPropertyColorInt( "email", "InfoPanelBgColor1", headerColor.getRGB()));
        Color c2 = new Color( red, green, blue );
        panel.setColors( c1,
                         new Color(propertyData.getPropertyColorInt( "email", "InfoPanelBgColor2", c2.getRGB())),
                         propertyData.getPropertyBoolean( "email", "InfoPanelClrGradHoriz", false ) );
        
        // Height is three times the font size (33 pixels for size 11), enough for the two header
        // rows.
        panel.setPreferredSize( new Dimension( panel.getPreferredSize().width, fontSize * 3 ));
        final GridBagLayout layout = new GridBagLayout();
        panel.setLayout( layout );

        // Grid: row 0 holds the "An" label, toField, the "Von" label and fromField in columns 0 to
        // 3. Row 1 holds the "Betreff" label and subjectField spanning columns 1 to 3.
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0;
        constraints.weighty = 0.5;
        label = new JLabel(" An: ");
        label.setOpaque( false );
        label.setFont( f2 );
        layout.setConstraints( label, constraints );
        panel.add( label );
        constraints.gridx ++;
        constraints.weightx = 0.5;
        if( !superUser) {
	        ((JTextField) toField).setEditable( false );
	        toField.setOpaque( false );
	        ((JTextField) toField).setBorder( null );
        } else {
        	toField = new JLabel();
        }
        toField.setFont( f1 );
        layout.setConstraints( toField, constraints );
        panel.add( toField );
        constraints.gridx ++;
        constraints.weightx = 0;
        label = new JLabel("    Von: ");
        label.setOpaque( false );
        label.setFont( f2 );
        layout.setConstraints( label, constraints );
        panel.add( label );
        constraints.gridx ++;
        constraints.weightx = 0.5;
        if( !superUser) {
	        fromField = new JTextField();
	        ((JTextField) fromField).setEditable( false );
	        fromField.setOpaque( false );
	        ((JTextField) fromField).setBorder( null );
        } else {
        	fromField = new JLabel();
        }
        fromField.setFont( f1 );
        layout.setConstraints( fromField, constraints );
        panel.add( fromField );
        constraints.gridx = 0;
        constraints.gridy ++;
        constraints.weightx = 0;
        label = new JLabel(" Betreff: ");
        label.setOpaque( false );
        label.setFont( f2 );

        layout.setConstraints( label, constraints );
        panel.add( label );
        constraints.gridx ++;
        // Spanning three columns lets the subject use the width taken by To and From in the row
        // above.
        constraints.gridwidth = 3;
        constraints.weightx = 1.0;
        if( !superUser) {
	        subjectField = new JTextField();
	        ((JTextField) subjectField).setEditable( false );
	        subjectField.setOpaque( false );
	        subjectField.setFont( f1 );
	        ((JTextField) subjectField).setBorder( null );
        } else {
        	subjectField = new JLabel();
        }
        layout.setConstraints( subjectField, constraints );
        panel.add( subjectField );
        // Moves to column 4, right of the subject span. With gridheight 2, the attachment button
        // covers both rows.
        constraints.gridx += constraints.gridwidth;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 2;
        constraints.weightx = 0;
        URL url = null;
        try {
			url = new URL( eMailPanel.getBaseDir() + "/images/attachment.gif" );
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
        ImageIcon icon = new ImageIcon( url );
        attachmentButton = new HighLightButton( "", icon );
        attachmentButton.addActionListener( this );
        layout.setConstraints( attachmentButton, constraints );
        panel.add( attachmentButton );
        // Hidden until setEMailDataset loads a mail that has attachment names.
        attachmentButton.setVisible( false );
        
        return panel;
    }


    public EMailDataset getEMailDataset() {
    	return eMailDataset;
    }
    

    public void setEMailDataset( EMailDataset eMailDataset ) {
    	// Reloading the mail already shown is skipped, which keeps the scroll position and any
    	// zoom.
    	if( eMailDataset != null && this.eMailDataset != null && eMailDataset.lUId == this.eMailDataset.lUId) {
    		return;
    	}
    	// clear() resets eMailDataset to null, so the new dataset must be assigned after this
    	// call. The dataset passed must be non-null, since its fields are read below.
    	this.clear();
    	
        propertyData.getPropertyBoolean( "email", "HtmlToText", false );

        this.eMailDataset = eMailDataset;

        // Only the first nine characters are probed. A body shorter than nine characters leaves
        // this empty, so only the content type can mark it as HTML.
        String lowerContent = "";
        if( eMailDataset.strBody != null && eMailDataset.strBody.length() >= 9) {
        	lowerContent = eMailDataset.strBody.substring( 0, 9).toLowerCase();
        }
        // probing
        boolean containsHtml = false;
        // The content type test is case-sensitive, while the body prefix test is not because
        // lowerContent was lowercased.
        if( eMailDataset.strContentType.indexOf( "text/html") >= 0 ||
        	lowerContent.startsWith( "<!doctype" ) ||
        	lowerContent.startsWith( "<html" ) ||
        	lowerContent.startsWith( "<!--ctype" ))
        	containsHtml = true;
        String htmlcontent = "";
        
        if( containsHtml) {
        	htmlcontent = eMailDataset.strBody;
        }
        else { // try converting to HTML
	        htmlcontent = TextToHtml.getInstance().convert ( eMailDataset.strBody );
        }
    	htmlcontent = EMailCorrection.correctHtml( eMailDataset, htmlcontent );
    	// With n equal to 0, this resets fontSize from the property and installs the body rule,
    	// and returns the text unchanged.
    	htmlcontent = adjustFontSize( htmlcontent , 0);

        try {
	        bodyPane.setText( htmlcontent );
        }
        catch( Exception e ) {
        	String transformed;
        	try {
        		transformed = EMailCorrection.correct2Html( htmlcontent, e.getMessage() );
    	        bodyPane.setText( transformed );
        	}
        	catch( Exception e2) {
    	        bodyPane.setText( "Mail is not displayable." );
        	}
        }
        if( showHeader ) {
        	if( toField instanceof JTextField) {
		        ((JTextField) toField).setText( eMailDataset.strTo );
		        ((JTextField) fromField).setText( eMailDataset.strFrom );
		        ((JTextField) subjectField).setText( eMailDataset.strSubject );
        	} else {
		        ((JLabel) toField).setText( eMailDataset.strTo );
		        ((JLabel) fromField).setText( eMailDataset.strFrom );
		        ((JLabel) subjectField).setText( eMailDataset.strSubject );
        	}
	        // The button is shown only when the dataset reports at least one attachment name.
	        attachmentButton.setVisible( eMailDataset.getAttachmentnames().length > 0 );
        }
        // Scrolls the freshly loaded mail back to its top.
        bodyPane.setCaretPosition( 0 );
    }

    
    public void clear() {
        eMailDataset = null;
        // A new editor kit creates a new document, so the charset property must be set again on
        // it.
        bodyPane.setEditorKit( new HTMLEditorKit());
        bodyPane.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        bodyPane.setText("");
        if( showHeader ) {
	        if( toField instanceof JTextField) {
		        ((JTextField) toField).setText( "" );
		        ((JTextField) fromField).setText( "" );
		        ((JTextField) subjectField).setText( "" );
	        } else {
		        ((JLabel) toField).setText( "" );
		        ((JLabel) fromField).setText( "" );
		        ((JLabel) subjectField).setText( "" );
	        }
	        attachmentButton.setVisible( false );
        }
        // Reapplies the body font rule to the new kit's style sheet and resets fontSize to the
        // stored value.
        adjustFontSize( "" , 0);
        this.invalidate();
    }
    
    
    /**
     * Shown while a mail body is still loading. clear() empties the header and body first.
     */
    public void setWaitText() {
    	clear();
        bodyPane.setText( "Mailtext wird geladen..." );
    }


    /**
     * This method takes the preferred width of the panel as preferred width,
     * and the stored height percentage of the e-mail panel as preferred height.
     * If the e-mail panel has no height yet, 300 is used.
     */
    @Override
    public Dimension getPreferredSize() {
        int width, height;

        // Example: 50 percent of a 600-pixel e-mail panel gives 300. Before layout the parent
        // height is 0 and the fixed 300 is used.
        if( eMailPanel.getSize().height > 0)
            height = previewHeightPercent * eMailPanel.getSize().height / 100;
        else
            height = 300;
        width = super.getPreferredSize().width;
        return new Dimension( width, height );
    }

    protected Component getBodyComponent() {
        return bodyPane;
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getMaximumSize()
     */
    @Override
    public Dimension getMaximumSize() {
        // Capping the maximum at the preferred size stops layouts from stretching the preview
        // beyond its stored share.
        return getPreferredSize();
    }

    @Override
    public void setSize( int width, int height ) {
        // Inverse of getPreferredSize, with integer division: height 240 in a 600-pixel e-mail
        // panel stores 40.
        if( eMailPanel.getSize().height > 0)
            previewHeightPercent = height * 100 / eMailPanel.getSize().height;
        super.setSize( width, height );
    }

    /**
     * Persists the percentage under the same key the constructor reads.
     */
    public void saveSize() {
    	propertyData.setPropertyInt( "email", "PreviewPanelHeight", previewHeightPercent );
    }

    /**
     * Opens the given URL in the applet context when running as applet,
     * otherwise in the desktop browser.
     */
    void openUrl( URL url ) {
        // In run mode 4 the URL goes to a new window of the applet context. Otherwise the system
        // browser opens it. Both paths only print failures.
        if( RuntimeInfo.getRunMode() == 4 ) {
            try {
                eMailPanel.mainPane.getApplet().getAppletContext().showDocument( url, "_blank" );
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
            return;
        }
        try {
            Desktop.getDesktop().browse( new URI( url.toString() ) );
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    //========================= ActionListener===========================

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // The attachment menu is anchored at the button's lower left corner, (0, height) in button
        // coordinates.
        if( e.getSource() == attachmentButton) {
            int height = attachmentButton.getSize().height;
            eMailPanel.showContextMenuAttachments( attachmentButton, eMailDataset, 0, height );
        }
    }

    //=========================MouseListener===========================

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
        // The modifiers must equal the right-button mask exactly, so a right click with a modifier
        // key held opens no menu.
        if( e.getModifiers() == InputEvent.BUTTON3_MASK) {
            // These labels are the action commands compared in actionPerformedContextMenu and must
            // stay identical to those strings. The enabled array below matches them by index.
            String[] menues = new String[]{      "Schrift vergr\u00f6\u00dfern",
                                                 "Schrift verkleinern",
                                                 "-",
                                                 "Quelltext anzeigen"
                                          };
            boolean[] enabled = new boolean[]{   true,
                                                 true, false,
                                                 true
                                             };
            new ContextMenu( bodyPane, menues, enabled, e.getX(), e.getY(), this );
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
    }

    //========================IContextMenuListener============================

    /* (non-Javadoc)
     * @see com.galvavo.lib.swing.event.IContextMenuListener#actionPerformedContextMenu(java.awt.event.ActionEvent)
     */
    public void actionPerformedContextMenu(ActionEvent e, Object[] params ) {
        // Zoom rewrites the whole HTML text through adjustFontSize with a step of +2 or -2, then
        // reloads it. The caret is restored so the view stays near the same place.
        if( e.getActionCommand().equals("Schrift vergr\u00f6\u00dfern") ||
				e.getActionCommand().equals("Schrift verkleinern")) {
	        String htmlText = bodyPane.getText();
	        int caret = bodyPane.getCaretPosition();
	        htmlText = adjustFontSize( htmlText, e.getActionCommand().equals("Schrift vergr\u00f6\u00dfern") ? 2 : -2 );
	        bodyPane.setText( htmlText );
	        bodyPane.setCaretPosition( caret );
        }

        // Shows the raw stored body, not the corrected HTML now in the pane.
        if (e.getActionCommand().equals("Quelltext anzeigen") && eMailDataset != null) {
            SourceDlg dlg = new SourceDlg( mainPane.getMainFrame(), eMailDataset.strBody);
            dlg.setLocation(FrameSizer.getLocation(1, 2));
            dlg.setSize(FrameSizer.getSize(1, 2));
            dlg.setVisible(true);
        }
    }


    /**
     * When n is 0, this only resets the body rule and returns the text unchanged. Otherwise it
     * shifts fontSize and every size found in the text by n. Two passes run: CSS "font-size"
     * values and HTML "font size" attributes.
     */
    final String adjustFontSize( String htmlText, int n ) {
        StyleSheet ss = ((HTMLEditorKit) bodyPane.getEditorKit()).getStyleSheet();
        
        if( n == 0)
            fontSize = propertyData.getPropertyInt( "email", "FontSizeBody", 12 );
        else
            fontSize += n;
        // The body rule applies to text without its own size. The sizes written inside the mail
        // are rewritten below.
        ss.addRule( "body {font-size: "+ fontSize + "px;}");
        ((HTMLEditorKit)bodyPane.getEditorKit()).setStyleSheet( ss );
        
        if( n == 0) return htmlText;
        String tmpText = htmlText;
        String lowerCase = htmlText.toLowerCase();
        // An occurrence at index 0 is not processed, since both loops require p to be greater than
        // 0.
        int p = lowerCase.indexOf( "font-size" );
        int length = tmpText.length();
        int i, start, val; 

        if( p > 0) {
            do {
                // Skips the nine letters of "font-size" plus one character, usually the colon.
                // Then non-digits are skipped and the following digits collected. Example:
                // "font-size: 14px" with n 2 becomes "font-size: 16px".
                p += 10;
                i = p;
                for( ;i<length-1 && ( tmpText.charAt( i ) < '0' || tmpText.charAt( i ) > '9');i++);
                start = i;
                for( ;i<length-1 && ( tmpText.charAt( i ) >= '0' && tmpText.charAt( i ) <= '9');i++);
                // No digits give an empty substring. Its parse error is ignored and the text is
                // left as is.
                try {
                    val = Integer.parseInt( tmpText.substring( start, i ));
                    val += n;
                    tmpText = tmpText.substring( 0, start ) + val + tmpText.substring( i );
                }
                catch (Exception e) {
                }
                lowerCase = tmpText.toLowerCase();
                // Searching from just past the digits avoids matching the same occurrence again,
                // even when the rewritten number changes length.
                p = lowerCase.indexOf( "font-size", i+1 );
                length = tmpText.length();
            } while( p > 0 && p < length);
        }

        
        lowerCase = tmpText.toLowerCase();
        length = tmpText.length();
        p = lowerCase.indexOf( "font size" );
        
        if( p > 0) {
            do {
                // Skips "font size" plus one character, usually '='. A leading sign is kept with
                // the digits, so relative sizes such as "+1" are captured whole.
                p += 10;
                i = p;
                for( ;i<length-1 && ( tmpText.charAt( i ) != '-') && tmpText.charAt( i ) != '+' && ( tmpText.charAt( i ) < '0' || tmpText.charAt( i ) > '9');i++);
                start = i;
                for( ;i<length-1 && ( tmpText.charAt( i ) == '-' || tmpText.charAt( i ) == '+' || ( tmpText.charAt( i ) >= '0' && tmpText.charAt( i ) <= '9'));i++);
                String val1 = tmpText.substring( start, i );
                // A value that does not parse and does not start with '+' keeps this default of
                // 12, and is then rewritten as 12 plus n.
                int val2 = 12;
                try {
                    val2 = Integer.parseInt( val1 );
                }
                catch( Exception e) {
                	// maybe it starts with a '+' sign
                	boolean ok = true;
                	if( val1.startsWith( "+")) {
                		try {
                            val2 = Integer.parseInt( val1.substring( 1 ));
                		}
                		catch( Exception e2) {
                			ok = false;
                		}
                	}
                	if( !ok) {
                        log.finer(e.getMessage());
	                    // An unusable '+' value is skipped. The continue jumps to the loop
	                    // condition using this next position.
	                    p = lowerCase.indexOf( "font size", i+1 );
	                    continue;
                	}
                }
                // Relative sizes move by one step in the direction of n, whatever its size. With n
                // 2, "+1" becomes "+2" and "-1" becomes "+0". With n -2, "+1" becomes "+0".
                if( tmpText.charAt( start ) == '-' || tmpText.charAt( start ) == '+') {
                    if( n < 0) n = -1;
                    else if( n > 0) n = 1;

                    val2 += n;
                    char plus = (val2 < 0) ? '-' : '+';
                    tmpText = tmpText.substring( 0, start ) + plus + Math.abs( val2 ) + tmpText.substring( i );
                }
                else {
                    // Absolute sizes move by the full n, e.g. size 3 with n 2 becomes 5.
                    tmpText = tmpText.substring( 0, start ) + (val2+n) + tmpText.substring( i );
                }
                lowerCase = tmpText.toLowerCase();
                p = lowerCase.indexOf( "font size", i+1 );
                length = tmpText.length();
            } while( p > 0 && p < length);
            return tmpText;
        }
        else
            return tmpText;
    }
}
