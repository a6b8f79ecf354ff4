/*
 * Builds a Swing window for writing an e-mail and hands the result to its owning EMailPanel. The
 * constructor lays out the account, recipient, subject, attachment and body controls, fills them
 * from the passed EMailDataset according to the mode, and inserts a signature. User actions arrive
 * through actionPerformed and itemStateChanged. Before sending, printing, storing or attaching,
 * fillDataset copies the form state back into the shared dataset field. The account box lists only
 * non-deleted ConfigData entries, and getConfigDatasetAt maps a box index back under that same
 * rule. The attachment JList and the dataset's name and data arrays are kept index-aligned by
 * addAttachments and the remove handler.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.data.AddressPassDataset;
import com.galvavo.alphaagent._main.dlg.FolderChooseDlg;
import com.galvavo.alphaagent._main.folder.FolderItem;
import com.galvavo.alphaagent._main.folder.FolderTree;
import com.galvavo.alphaagent._main.folder.FolderTreeModel;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.lib.html.HtmlToText;
import com.galvavo.lib.lang.StringEx;
import com.galvavo.lib.swing.AutoCompleteComboBox;
import com.galvavo.lib.swing.HighLightButton;
import com.galvavo.lib.util.Console;
import com.galvavo.lib.util.FrameSizer;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libsi.util.DateTimeTools;
import com.galvavo.libsi.util.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Frame for composing and sending e-mail messages.
 */
public class EMailEditFrame
	extends JFrame
	implements EMailConstants,
		IFolderConstants,
		IAlphaConstants,
		IPropertyCSPConstants,
		ActionListener,
		ItemListener,
		WindowListener {

	/******************************************************************** CLASS CONSTANTS */
	
	public static final boolean DEBUG = false; 
	/**
	 * Values returned by getResult; resultCode starts at RES_CANCEL and becomes RES_SEND only
	 * after a send passes both validations.
	 */
	public static final int RES_CANCEL =0;
	public static final int RES_SEND =1;

	public static final String BUTTON_OK = "OK";
	public static final String BUTTON_CANCEL = "Abbrechen";
	public static final String BUTTON_SEND = "Senden";
	public static final String BUTTON_CC = "Cc:";
	public static final String BUTTON_BCC = "Bcc:";
  public static final String BUTTON_ATTACHMENTS = "Attachments";
	public static final String BUTTON_PRINT = "Drucken";
	
	public static final String TOOLTIP_SEND = "Nachricht senden";
  public static final String TOOLTIP_ATTACHMENTS = "Dateianhänge";
	public static final String TOOLTIP_PRINT = "Nachricht drucken";
	
	public static final String LABEL_FROM = " Von:";
	public static final String LABEL_TO =	"An:";
	public static final String LABEL_ATTACHMENTS =	" Anlagen:";
	public static final String LABEL_SUBJECT = " Betreff:";
	
	public static final String TITLE_SIGNATURE_INSERT = "Signatur einfügen";
  public static final String TITLE_INSERT = "Einfügen";
	public static final String TITLE_SENDMAIL ="Neue E-Mail senden";
	public static final String TITLE_ATTENTION = "Achtung!";
	
  public static final String MENU_FILE ="Datei";
	public static final String MENU_ITEMODE_STORE ="In Ordner kopieren...";
  public static final String MENU_ITEMODE_SHUT ="Schließen";
  public static final String MENU_ITEMODE_PRINT ="Drucken";
  
  public static final String MENU_INSERT = L.get("EMailEditFrame.MI_Insert");
  public static final String MENU_ITEMODE_FILEATTACHMENT = L.get("EMailEditFrame.MI_Attachment");
	public static final String MI_SIGNATURE = L.get("EMailEditFrame.MI_Signature");
  public static final String MI_TEXTMODULE = "Textbaustein...";

	public static final String MESSAGE_INVALID_ACCOUNT = "Ungültiges KONTO:\n";
	public static final String MESSAGE_INVALID_INPUT = "Ungültige Eingabe:\n";
	
	/******************************************************************** CLASS ATTRIBUTES */
	private static final Logger LOG = Logger.getLogger(EMailEditFrame.class.getName());

	/******************************************************************** INSTANCE ATTRIBUTES */
	private EMailPanel panel;

	/**
	 * Handles to the controls and menu items, kept so that actionPerformed can tell event sources
	 * apart by reference comparison.
	 */
	private JButton removeAttachButton;
	private JButton toButton;
	private JButton ccButton;
	private JButton bccButton;
	private HighLightButton attachButton;
	private HighLightButton sendButton;
	private HighLightButton printButton;
	private JToolBar toolBar;

	private JMenuItem closeItem;
  private JMenuItem storeItem;
	private JMenuItem attachItem;
	private JMenuItem signatureItem;
  private JMenuItem printItem;
  private JMenuItem textModuleItem;
	
	private JComboBox accountBox;
	
	private ImageIcon sendIcon;
	private ImageIcon attachIcon;
	private ImageIcon printIcon;
	
	private ConfigData configData;
	private SignatureData signatureData;
	
	/**
	 * The message being edited; fillDataset overwrites its header and body fields and the
	 * attachment handlers replace its arrays, so it reflects the form only after one of those
	 * calls.
	 */
	private EMailDataset dataset;

	//Vector holding filenames and corresponding contents
	private Vector attachments = new Vector();

	//JList holding filenames for display
	private JList attachmentList;

	/**
	 * Recipient and subject boxes are created here so the constructor can set their text and
	 * suggestions before or after adding them to the layout.
	 */
	private AutoCompleteComboBox toBox = new AutoCompleteComboBox();
	private AutoCompleteComboBox ccBox = new AutoCompleteComboBox();
	private AutoCompleteComboBox bccBox = new AutoCompleteComboBox();
	private AutoCompleteComboBox subjectBox = new AutoCompleteComboBox();
	
	JTextArea bodyArea = new JTextArea();

	private MainPane mainPane;
	/**
	 * Recipient text of the passed dataset as it was at construction; mode 3 account switches
	 * rebuild the To field from it, so edits made in between are not kept.
	 */
	private String originalTo ="";
	private PropertyData properties;
	
	/** 
	 * Possible results:
	 *  RES_CANCEL
	 *  RES_SEND
	 */
	private int resultCode =RES_CANCEL;
	/**
	 * Operation mode passed by the caller; only the values 1 to 5 select special handling in the
	 * constructor, and 3 also changes itemStateChanged.
	 */
	private int mode;

	/** Creates a message frame with the passed panel as the parent.
	 * 
	 * @param panel The panel this frame is part of.
	 * @param dataset The message dataset for the new frame.
	 * @param mode The operation mode. 
	 */
	public EMailEditFrame(EMailPanel panel, EMailDataset dataset, int mode) {
		LOG.entering(EMailEditFrame.class.getName(),"EMailEditFrame()");
		
		this.panel = panel;
		this.dataset = dataset;
		this.mode =mode;
		
		// The main pane is needed before anything else because the window icon and print icon URLs
		// are built from its base URL; a failing URL only prints a stack trace and leaves the icon
		// unset.
		this.mainPane =panel.mainPane;
		try {
			setIconImage(new ImageIcon(new URL(mainPane.getBaseURL()+"/images/alphaagent.gif")).getImage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shared property store, read here for mail format and signature settings and written by
		// addAttachments to remember the last directory.
		properties =PropertyData.getInstance();
    originalTo = dataset.strTo;
		Container cp = getContentPane();
		configData = panel.getConfigData();
		signatureData = panel.getSignatureData();

		try {
			// A failed icon URL leaves the corresponding icon null, and the buttons built from it
			// later show only their text.
			sendIcon = new ImageIcon(new URL(panel.getBaseDir()+"/images/send.gif"));
			attachIcon = new ImageIcon(new URL(panel.getBaseDir()+"/images/attachment.gif"));
			printIcon = new ImageIcon(new URL(mainPane.getBaseURL()+"/images/print.gif"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		
	/**** MENU **********************************************************************/

		JMenuBar menuBar = new JMenuBar();
		
		JMenu fileMenu = new JMenu(MENU_FILE);
		
    // The store item opens a folder chooser and saves a copy of the message; its handler is in
    // actionPerformed.
    storeItem =new JMenuItem(MENU_ITEMODE_STORE);
		storeItem.addActionListener(this);		
		fileMenu.add(storeItem);
		
    printItem =new JMenuItem(MENU_ITEMODE_PRINT);
    printItem.addActionListener(this);
		
		fileMenu.addSeparator();
		
		closeItem = new JMenuItem(MENU_ITEMODE_SHUT);
		closeItem.addActionListener(this);		
		fileMenu.add(closeItem);
		
		menuBar.add(fileMenu);

    // Insert menu: file attachment, signature and text module; the latter two share one dialog and
    // differ only by the 's' or 't' flag passed to it.
    JMenu insertMenu =new JMenu(MENU_INSERT);
    attachItem =new JMenuItem(MENU_ITEMODE_FILEATTACHMENT);
    attachItem.addActionListener(this);
    insertMenu.add(attachItem);

    signatureItem= new JMenuItem(MI_SIGNATURE);
    signatureItem.addActionListener(this);
    insertMenu.add(signatureItem);
    
    textModuleItem = new JMenuItem(MI_TEXTMODULE);
    textModuleItem.addActionListener(this);
    insertMenu.add(textModuleItem);
    
    menuBar.add(insertMenu);
    
		setJMenuBar(menuBar);
  	addWindowListener(this);
		
	/**** INTERIOR COMPONENTS **********************************************************************/
		
		
	 	setBackground(SystemColor.control);

		// The content pane is a three-column GridBagLayout. Rows from top: separator, toolbar,
		// separator, From and account, To, Cc, Bcc, Subject, body, attachment button. A single
		// GridBagConstraints is reused, so every field left unchanged carries over to the next
		// component.
		GridBagLayout layout = new GridBagLayout();
		cp.setLayout(layout);
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth=3;

		JSeparator sep = new JSeparator();
		layout.setConstraints(sep, gbc);
		cp.add(sep);
		
		gbc.gridy++;

		gbc.anchor= GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;

		// Toolbar & elements
		toolBar = new JToolBar();
		// Only the send button is placed on the toolbar.
		sendButton = new HighLightButton(BUTTON_SEND,sendIcon);
		sendButton.setToolTipText(TOOLTIP_SEND);
		sendButton.addActionListener(this);
		toolBar.add(sendButton);

		printButton = new HighLightButton(BUTTON_PRINT,printIcon);
		
		layout.setConstraints(toolBar, gbc);
		cp.add(toolBar);

		gbc.gridy++;

		gbc.fill = GridBagConstraints.HORIZONTAL;

		// separator below the toolbar
		JSeparator sep2 = new JSeparator();
		layout.setConstraints(sep2, gbc);
		cp.add(sep2);

		gbc.gridy++;

		// Label column gets no extra width; the combo box column takes weightx 1.0 and absorbs
		// horizontal resizing.
		gbc.weightx = 0.0;

		// "From:" label
		gbc.gridwidth =1;
		JLabel fromLabel = new JLabel(LABEL_FROM);
		layout.setConstraints(fromLabel, gbc);
		cp.add(fromLabel);

		gbc.gridx++;
		gbc.gridwidth =1;
		
		// combo box for account
		gbc.weightx = 1.0;

		// fill combobox for available accounts
		Vector<String> accounts = new Vector<String>();
		// Choosing the account: the entry whose id equals dataset.lAccountId wins; otherwise the
		// first default account seen before a match. Example: non-deleted entries A (default) then
		// B (matching id) give index 1, because the match overwrites the default pick.
		int selectedIndex =0;
		boolean accountFound =false;
		
		for (int i = 0; i < configData.size(); i++) {
			ConfigDataset cds;
			cds = (ConfigDataset)configData.elementAt(i);
			if(!cds.fDeleted) {
				accounts.addElement(cds.strAccountName);
				if (cds.lUId == dataset.lAccountId) {
					selectedIndex =accounts.size()-1;
					accountFound =true;
				} else if (cds.fIsDefault && !accountFound) {
					selectedIndex =accounts.size()-1;
				}
			}
	  }
	  
		// A single-item JComboBox already selects its item, so the index is set explicitly only
		// for more than one item. The item listener is added afterwards so this initial selection
		// does not trigger a signature insert.
		accountBox = new JComboBox<>(accounts);
		if (accountBox.getItemCount() >1) {
			accountBox.setSelectedIndex(selectedIndex);
		}
		accountBox.addItemListener(this);
		layout.setConstraints(accountBox, gbc);
		cp.add(accountBox);

		gbc.gridx++;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		// "Attachments" label
		JLabel attachmentListLabel = new JLabel(LABEL_ATTACHMENTS);
		layout.setConstraints(attachmentListLabel, gbc);
		cp.add(attachmentListLabel);
		
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth =1;

		// "To:" button
		toButton = new JButton(LABEL_TO);
		toButton.addActionListener(this);
		layout.setConstraints(toButton, gbc);
		cp.add(toButton);

		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.gridwidth =1;

		// combo box for To: recipient(s)	
		if (mode == 1) {
			toBox.setText(originalTo);
		}
		// Each recipient box gets its own suggestion array of all non-empty address-book e-mails.
		toBox.setPossibilities(getAddressEMails());
		toBox.setEditable(true);
		toBox.setEnabled(true);
		toBox.setNextFocusableComponent(ccBox);
		layout.setConstraints(toBox, gbc);
		cp.add(toBox);

		gbc.gridx ++;
	
		// attachment JList is filled with the attachment names of the dataset
		gbc.gridheight =3;
		// With gridheight 3 the attachment list occupies the third column across the To, Cc and
		// Bcc rows, which is why those rows use gridwidth 1.
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.BOTH;

		attachmentList = new JList(new DefaultListModel());
		// The list is filled from the dataset's attachment names, so list index i matches
		// strAttachmentnames[i] and attachmentData[i] from the start.
		for (int i = 0; i < dataset.strAttachmentnames.length; i++) {
			((DefaultListModel)attachmentList.getModel()).addElement(dataset.strAttachmentnames[i]);
		}
		
		// attachment list box
		JScrollPane lsp = new JScrollPane(attachmentList);
		lsp.setPreferredSize(new Dimension(128, 32));
		layout.setConstraints(lsp, gbc);
		cp.add(lsp);

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth =1;
		gbc.gridheight =1;
		// The grid height goes back to 1 so later rows occupy a single row each.
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// "Cc:" button
		ccButton = new JButton(BUTTON_CC);
		ccButton.addActionListener(this);
		layout.setConstraints(ccButton, gbc);
		cp.add(ccButton);

		gbc.gridx ++;
		gbc.weightx = 1.0;
		gbc.gridwidth =1;
		
		// combo box for Cc: recipient(s)
		ccBox.setPossibilities(getAddressEMails());
		ccBox.setEditable(true);
		layout.setConstraints(ccBox, gbc);
		cp.add(ccBox);

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth =1;

		// "Bcc:" button
		bccButton = new JButton(BUTTON_BCC);
		bccButton.addActionListener(this);
		layout.setConstraints(bccButton, gbc);
		cp.add(bccButton);

		gbc.gridx ++;
		gbc.weightx = 1.0;
		gbc.gridwidth =1;

		// combo box for Bcc: recipient(s)
		bccBox.setPossibilities(getAddressEMails());
		bccBox.setEditable(true);
		layout.setConstraints(bccBox, gbc);
		cp.add(bccBox);

		gbc.gridx = 0;
		gbc.gridy ++;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth =1;

		// "Subject:" label
		JLabel subjectLabel = new JLabel(LABEL_SUBJECT);
		layout.setConstraints(subjectLabel, gbc);
		cp.add(subjectLabel);

		gbc.gridx ++;
		gbc.weightx = 1.0;
		gbc.gridwidth =1;

		// combobox for subject
		subjectBox.setPossibilities(new String[]{"AlphaAgent - Freischaltcode zum rein privaten Gebrauch"});
		layout.setConstraints(subjectBox, gbc);
		cp.add(subjectBox);

		gbc.gridx++;
		gbc.weightx = 0.0;
		
		// panel holding the button to remove an attachment
		JPanel p = new JPanel(new BorderLayout());
		removeAttachButton = new JButton("Anlage entfernen");
		removeAttachButton.addActionListener(this);
		p.add(removeAttachButton, BorderLayout.CENTER);
		layout.setConstraints(p, gbc);
		cp.add(p);

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth =3;
		gbc.weightx = 1.0;
		// Only the body scroll pane gets weighty 1.0, so it takes all extra vertical space when
		// the window grows.
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;

		// text area for message body
		bodyArea.setEditable(true);
    bodyArea.setLineWrap(true);
    bodyArea.setWrapStyleWord(true);
		bodyArea.setBackground(Color.white);
		JScrollPane sp = new JScrollPane(bodyArea);
		layout.setConstraints(sp, gbc);
		cp.add(sp);

		// attachment button below the text area, hidden unless there are attachments

    gbc.gridy++;

    gbc.weightx = 0.0;
		gbc.weighty =0.0;
		gbc.gridwidth =1;
		
		attachButton =new HighLightButton(BUTTON_ATTACHMENTS,attachIcon);
		attachButton.addActionListener(this);
		attachButton.setToolTipText(TOOLTIP_ATTACHMENTS);
		layout.setConstraints(attachButton, gbc);
		// Added hidden so the layout row exists; modes 2 and 3 show it only if the attachments
		// vector is non-empty.
		attachButton.setVisible(false);
		cp.add(attachButton);
		
		// quoted original message, empty for a new message
		String text = "";
		// For every mode except 1 the original body is quoted under a separator. With MailFormat
		// "text/plain" the HTML body is first converted to text; a null body contributes an empty
		// string.
		if (mode != 1) {
			if (properties.getProperty("email", "MailFormat", "text/html").equals("text/plain")) {
				text ="\n\n\n------------ Original Message ------------\n"
						+((dataset.strBody == null) ? "" : HtmlToText.getInstance().convert(dataset.strBody));
			} else {
				text ="\n\n\n------------ Original Message ------------\n"
						+((dataset.strBody == null) ? "" : dataset.strBody);
			}
		}
		
		boolean quoted = false;
		// Mode 1 only titles the window. Modes 2 and 3 copy To and Subject, 4 copies Subject only,
		// and 5 copies Subject, To, Cc and Bcc. Modes 2, 3 and 4 mark the body as quoted.
		switch(mode) {
			case 1:
				setTitle(TITLE_SENDMAIL);
			break;
				
			case 2:
				setTitle(dataset.strSubject);
				toBox.setText(dataset.strTo);
				subjectBox.setText(dataset.strSubject);
				attachButton.setVisible(attachments.size()> 0);
				quoted = true;
			break;
				
			case 3:
			{
				setTitle(dataset.strSubject);
				String origTo = dataset.strTo;
				toBox.setText(origTo);
				subjectBox.setText(dataset.strSubject);
				attachButton.setVisible(attachments.size()> 0);
				quoted = true;
			}
			break;
				
			case 4:
				setTitle(dataset.strSubject);
				subjectBox.setText(dataset.strSubject);
				quoted = true;
			break;
				
			case 5:
				setTitle(dataset.strSubject);
				subjectBox.setText(dataset.strSubject);
				toBox.setText(dataset.strTo);
				ccBox.setText(dataset.strCc);
				bccBox.setText(dataset.strBcc);
			break;
				
			default:
			break;
		}
		
		// A quoted body gets a signature only when signOnReply is non-zero. The caret is moved to
		// 0 first, so insertSignature puts the signature above the quoted text.
		boolean signOnReply = properties.getPropertyInt("email", "signOnReply",0) !=0;
		if (quoted && !signOnReply)
			bodyArea.setText(text);
		else {
			int iAccount =accountBox.getSelectedIndex();
			bodyArea.setText(text);
			bodyArea.setCaretPosition(0);
			// Uses the signature id of the account currently selected in the box, resolved through
			// getConfigDatasetAt.
			insertSignature(getConfigDatasetAt(iAccount).lSignatureId);
		}
		// The caret starts at the top of the body, even after the signature insert.
		bodyArea.setCaretPosition(0);
		// The runnable is queued on the event dispatch thread and runs after the constructor and
		// the current event have finished.
		SwingUtilities.invokeLater(new EMailEditFrameRunnable(this));
		
		LOG.exiting(EMailEditFrame.class.getName(),"EMailEditFrame()");
	}

	/**
	 * Two passes over the address list: the first counts entries with a non-empty e-mail, the
	 * second copies them. The array therefore has exactly that length, and a null list yields an
	 * empty array.
	 */
	private String[] getAddressEMails() {
		Vector addresses =(Vector)panel.getAddressList();
		if (addresses ==null)
			return new String[0];
		int addrCount =0;
		for (int i = 0; i < addresses.size(); i++) {
			if (((AddressPassDataset)addresses.elementAt(i)).getEMail().length() >0)
				addrCount++;
		}		
		String emails[] =new String[addrCount];
		int j =0;
		for (int i = 0; i < addresses.size(); i++) {
			if (((AddressPassDataset)addresses.elementAt(i)).getEMail().length() >0)
				emails[j++] =((AddressPassDataset)addresses.elementAt(i)).getEMail();
		}
		return emails;		
	}

	/**
	 * Maps a combo box index to its ConfigDataset by counting only non-deleted entries, the same
	 * rule used to fill the box. Example: entries [A deleted, B, C] with index 1 skip A without
	 * decrementing, take 1 to 0 at B, and return C. An index that is never reached, such as -1,
	 * returns null.
	 */
	private ConfigDataset getConfigDatasetAt(int boxIndex) {
		for (int i = 0; i < configData.size(); i++) {
			ConfigDataset cds =(ConfigDataset)configData.elementAt(i);
			if (!cds.fDeleted && boxIndex-- == 0)
				return cds;
		}
		return null;
	}

	/**
	 * Copies the selected account, recipients, subject and body into eds and returns the same
	 * object. The account is resolved box index to id to dataset, and the date field is set to the
	 * current timestamp as a string.
	 */
	private EMailDataset fillDataset(EMailDataset eds) {
		
		int key =accountBox.getSelectedIndex();
		long key2 =getConfigDatasetAt(key).lUId;
		ConfigDataset cds =configData.cdElementWithId(key2);
		
		eds.lAccountId		=cds.lUId;
		eds.strFrom 		=cds.strEMail;
		eds.strTo			= toBox.getText();
		eds.strCc 			= ccBox.getText();
		eds.strBcc			= bccBox.getText();
		eds.strDate 		= DateTimeTools.getTimeStamp()+"";
		eds.strSubject= subjectBox.getText();
		eds.strBody 		= bodyArea.getText();

		return eds;

		
	}
	
	/**
	 * Returns the result code.
	 * Valid codes are any of:
	 *   RES_CANCEL
	 *   RES_SEND
	 * 
	 * return The result code.
	 */
	public int getResult() {
		return resultCode;
	}

	
	/** Inserts the signature denoted by the passed key.
	 * 
	 * @param key The unique id of the signature when searching
	 * the SignatureData associated with this frame.
	 */
	private void insertSignature(long key) {
		// Inserts the signature text at the caret and puts the caret back at the insertion start,
		// so the signature ends up after the caret. An unknown id leaves the body unchanged.
		SignatureDataset sig =signatureData.sdElementWithId(key);
		if (sig==null)
			return;
		String text =bodyArea.getText();
		int pos =bodyArea.getCaretPosition();
		text =text.substring(0,pos)+sig.strSigText+text.substring(pos);
		bodyArea.setText(text);
		bodyArea.setCaretPosition(pos);		
	}
	
	/**
 	 * Adds attachments to the message currently being composed.
 	 * Uses JFileChooser to retrieve the attachments for
 	 * the message.
 	 * 
 	 * @param dataset The dataset of the message
 	 * the attachments are attached to.
 	 */
	private void addAttachments(EMailDataset dataset) {
		//location below the attach button
		Point origin = attachButton.getLocation();
		origin.y = origin.y + attachButton.getSize().height;

		// will not read attachments in ONLINE mode!
		if (AlphaAgent.getRunMode() ==4) {
	    JOptionPane.showMessageDialog(this,"In der Online-Version können leider keine Anlagen eingefügt werden!",TITLE_ATTENTION,JOptionPane.ERROR_MESSAGE);
			return;
		}
 		
		//uses JFileChooser to retrieve attachments
		//from the user's computer
		JFileChooser jfc = new JFileChooser();

		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setMultiSelectionEnabled(true);
		// Starts the chooser in the directory remembered from the previous attachment, if one is
		// stored.
		if (properties.getProperty("email","AttachmentReadPath","").length() >0) {
			jfc.setCurrentDirectory(new File(properties.getProperty("email", "AttachmentReadPath","")));
		}
		int r;
		
		
		r = jfc.showDialog(this, "Einfügen");
		
		
		if (r == JFileChooser.APPROVE_OPTION) {
		
		//read the data out of the files
		String filename;
		
		EMailDataset oldDataset;
		
		// The form is written into the dataset first. A clone keeps the existing attachment names
		// and data available while the arrays are replaced with larger ones.
		dataset = fillDataset(dataset);
		oldDataset = (EMailDataset)dataset.clone();
		
		// remember the directory of the selected file
		filename = jfc.getSelectedFile().getAbsolutePath();
		// Keeps only the directory of the selected file by cutting its name and the separator
		// before it. Example: "/home/u/doc.pdf" has the name at index 8, so substring(0,7) gives
		// "/home/u".
		filename =filename.substring(0,filename.lastIndexOf(jfc.getSelectedFile().getName())-1);
		properties.setProperty("email","AttachmentReadPath",filename);
		File[] files =jfc.getSelectedFiles();
		//selected files leng, corresponding to the amount
		//of new attachments
		int oldsize =dataset.strAttachmentnames.length;
		// Example: 2 existing attachments and 3 chosen files give new arrays of length 5; the old
		// entries are copied into slots 0 and 1.
		int newsize =oldsize +files.length;  
		Console.println("+++++files gelesen: "+files.length);
		//builds the new arrays
		dataset.strAttachmentnames =new String[newsize];
		dataset.attachmentData =new byte[newsize][0];
		for (int i =0; i<oldsize; i++) {
			dataset.strAttachmentnames[i] =oldDataset.strAttachmentnames[i];
			dataset.attachmentData[i] =oldDataset.attachmentData[i];
		}

		//read attachment files into dataset.attachmentData
		for (int i =0; i<files.length; i++) {
			try {

				dataset.strAttachmentnames[oldsize+i] =files[i].getName();

				//read attachment data
				RandomAccessFile raf =new RandomAccessFile(files[i].getAbsolutePath(),"r");

				// The whole file is read into an array of its length; the length is cast to int.
				int dataLeng =(int)files[i].length();
				dataset.attachmentData[oldsize+i] = new byte[dataLeng];
				raf.read(dataset.attachmentData[oldsize+i], 0, dataLeng);
				
				raf.close();
			} catch (Exception e) {
			 e.printStackTrace();
			 JOptionPane.showMessageDialog(this,"Die Datei "+files[i].getName()+" konnte nicht gelesen werden!",TITLE_ATTENTION,JOptionPane.ERROR_MESSAGE);
			 // A file that cannot be read has its name slot cleared and is skipped before it
			 // reaches the JList, so the list stays aligned with the compacted arrays.
			 dataset.strAttachmentnames[oldsize+i] =null;
			 continue;
			}
			
			//add attachment to the JList
			((DefaultListModel)attachmentList.getModel()).addElement(files[i].getName());
		}
		// Shifts every non-null new entry down over cleared slots. Example: with oldsize 2 and
		// newsize 5, a failure at slot 3 moves slot 4 to 3, and both arrays are trimmed to length
		// 4.
		int readCount =oldsize;
		for (int i =oldsize; i<newsize; i++) {
			if (dataset.strAttachmentnames[i] !=null) {
				dataset.strAttachmentnames[readCount] =dataset.strAttachmentnames[i];
				dataset.attachmentData[readCount] =dataset.attachmentData[i];
				readCount++;
			}
		}
		if (readCount <newsize) {
			dataset.strAttachmentnames =Arrays.copyOf(dataset.strAttachmentnames, readCount);
			dataset.attachmentData =Arrays.copyOf(dataset.attachmentData, readCount);
		}
	
		//lets the frame update
		invalidate();
		validate();
		}
	}
	
	/**
	 * Walks the children of parent and expands or collapses each non-leaf node according to its
	 * stored isExpanded flag, recursing into it. The outer loop runs two passes: the first also
	 * descends into collapsed nodes, the second skips them.
	 */
	private void expandFolderTree(FolderTree tree, TreeNode parent) {
		FolderItem current;
		for (int i=0; i<2; i++) {

			for (int j=0; j<parent.getChildCount(); j++) {
				current =(FolderItem)parent.getChildAt(j);
				if (!current.isLeaf()) {
					TreePath path =new TreePath(((DefaultTreeModel)tree.getModel()).getPathToRoot(current));
					if (current.isExpanded()) {
						tree.expandPath(path);
					} else {
						tree.collapsePath(path);
					  if (i==1) continue;
					}
				expandFolderTree(tree,current);			
				} 
			}
		}				
	}

	/** 
	 * Handles user actions fired by this frame.
	 * 
	 * @param event The event obj.
	 */
	public void actionPerformed(ActionEvent event) {
		
		// All three recipient buttons open the same dialog with all three fields. The fields are
		// overwritten only when the dialog returns 1.
		if ((event.getSource() == toButton) 
				|| (event.getSource() == ccButton) 
				|| (event.getSource() == bccButton)) {
			
			AddressDlg ad;
			ad =new AddressDlg(this,panel);
			ad.setToAddresses(toBox.getText());
			ad.setCcAddresses(ccBox.getText());
			ad.setBccAddresses(bccBox.getText());
			
			ad.setVisible(true);
			
			if (ad.getResult() ==1) {
				toBox.setText(ad.getToAddresses());
				ccBox.setText(ad.getCcAddresses());
				bccBox.setText(ad.getBccAddresses());				
			}
			
		} else if (event.getSource() ==sendButton) {
		
			dataset =fillDataset(dataset);
			// A sent message is placed in folder id 12 before it is validated and sent.
			dataset.lFolderId =12L;
			
			// Both validations run before either result is checked. A non-empty account message is
			// reported first, and either message aborts the send with resultCode unchanged.
			String accountResult =panel.handleValidateDataset(""+dataset.lAccountId,2);
			String inputResult =panel.handleValidateDataset(dataset,1);
			if (accountResult.length() >0) {
	   
			JOptionPane.showMessageDialog(this,
			     															 MESSAGE_INVALID_ACCOUNT+accountResult,
						                            TITLE_ATTENTION,
						     																JOptionPane.WARNING_MESSAGE);
					return;
			}	
			
			if (inputResult.length() >0) {
	   
			JOptionPane.showMessageDialog(this,
			     															 MESSAGE_INVALID_INPUT+inputResult,
						                            TITLE_ATTENTION,
						     																JOptionPane.ERROR_MESSAGE);
					return;
			}	

			// The result is set before sending and disposing, so a caller reading getResult
			// afterwards sees RES_SEND.
			resultCode =RES_SEND;
			
			panel.sendEMail(dataset);
			
			dispose();
			
		} else if ((event.getSource() ==printItem) || (event.getSource()==printButton)) {
			dataset =fillDataset(dataset);
			panel.printDataset(dataset);
		}
	
		// The close and store checks begin a second if chain; since every event has a single
		// source, at most one branch in the whole method acts.
		if (event.getSource() ==closeItem) {
			dispose();
		}
		
		
		if (event.getSource() ==storeItem) {
		
			/**** copy the message into another folder *******************************************/
			
			FolderTreeModel model =(FolderTreeModel)panel.getFolderTree().getModel();
			// The chooser gets a new tree built from a clone of the folder subtree with id 1, with
			// its expansion state copied by expandFolderTree.
			FolderItem root =model.getNodeFromId(null,1L);
			FolderTree newTree =new FolderTree(model.clone(root),null);
  		expandFolderTree(newTree,root);
  				
			FolderChooseDlg fcd =new FolderChooseDlg("Kopieren", newTree);
			fcd.setVisible(true);
			if (fcd.getResult() !=1) {
				return;
			}
			// The chosen path's string form is prefixed with an extra first element. Example:
			// "[Inbox, Work]" becomes "[AlphaAgent, Inbox, Work]". This string is then compared
			// with each node's path in a preorder walk of the new tree.
			String path ="[AlphaAgent, "+fcd.getSelectedTreePath().toString().substring(1);
			
			DefaultMutableTreeNode nodeCurrent =(DefaultMutableTreeNode)newTree.getModel().getRoot();
			// If no node's path string matches, the copy is stored with folder id -1.
			long key =-1;
			while (nodeCurrent !=null) {
				if ((new TreePath(nodeCurrent.getPath())).toString().equals(path)) {
					key =((FolderItem)nodeCurrent).getFolderId();
					break;
				}
				nodeCurrent =nodeCurrent.getNextNode();
			}
				
			/* copy headerdata and bodydata to a new dataset and send it to the panel *********/
			
			dataset =fillDataset(dataset) ;
			// The copy gets a fresh unique id and the chosen folder id; the frame's own dataset
			// keeps its id and folder.
			EMailDataset newDataset =(EMailDataset)dataset.clone();
			newDataset.lUId =Tools.getUniqueId();
			newDataset.lFolderId =key;
			
			panel.storeMessageInFolder(newDataset);
						
		} else if ((event.getSource() ==signatureItem)
		           || (event.getSource() ==textModuleItem)) {
			 
			// The same dialog serves signatures and text modules. The chosen id is looked up in
			// signatureData and inserted at the caret.
			SignatureListDlg sld =new SignatureListDlg(this,signatureData,event.getSource() ==signatureItem ? 's' : 't');
			sld.setLocation(FrameSizer.getLocation(1,5));
			sld.setVisible(true);
			if (sld.getResult() ==1) {
				long id =sld.getSelectedValue();
				insertSignature(id);
			}
			
		} else if (event.getSource() ==attachItem) {
			
			addAttachments(dataset);
			
		} else if (event.getSource() ==removeAttachButton) {
			// Removes the selected entry from the list and from both dataset arrays at the same
			// index. This relies on the list and the arrays staying index-aligned. Example: size 3
			// with index 1 selected keeps old entries 0 and 2 in new arrays of length 2.
			int selectedIndex =attachmentList.getSelectedIndex();
			if (selectedIndex <0) return;
			((DefaultListModel)attachmentList.getModel()).remove(selectedIndex);
			
			EMailDataset eds=(EMailDataset)dataset.clone();
			
			int size =dataset.strAttachmentnames.length;
			
			dataset.strAttachmentnames =new String[size-1];			
			dataset.attachmentData =new byte[size-1][0];
			
			int j=0;
			for (int i=0; i<size; i++) {
				if (i==selectedIndex) continue;
				dataset.strAttachmentnames[j] =eds.strAttachmentnames[i];
				dataset.attachmentData[j] =eds.attachmentData[i];
				j++;
			}					
		}
		
	}
	
	/** 
	 * Handle user events fired by the item listener.
	 *  
	 *	Inserts the signature of the newly selected account.
	 * 
	 * @param event The event obj.
	 */
	public void itemStateChanged(ItemEvent event) {
		

		// Changing the combo box also fires a DESELECTED event for the old item; only the SELECTED
		// event is handled.
		if ((event.getStateChange() == ItemEvent.SELECTED)) {
		
		if (mode == 3) {
			// In mode 3 the To field is rebuilt from originalTo with the first occurrence of the
			// new account's address removed. Example: "me@x;you@y" with account "me@x" gives
			// ";you@y", and the leading separator is then dropped to "you@y".
			dataset =fillDataset(dataset);		// sets new dataset.lAccountId
			
			StringEx se =new StringEx(originalTo);
			
			String strNewTo =se.replaceFirst(configData.cdElementWithId(dataset.lAccountId).strEMail,"");

		 // drop a leading separator
		 if (strNewTo.startsWith(";"))
		 	strNewTo =strNewTo.substring(1,strNewTo.length());
		 toBox.setText(strNewTo);
		}
		
		// The new account's signature is inserted at the caret; text already in the body,
		// including an earlier signature, is left in place.
		int key =accountBox.getSelectedIndex();		
		insertSignature(getConfigDatasetAt(key).lSignatureId);
		}
	}

	public void windowIconified(WindowEvent event) {}
		public void windowActivated(WindowEvent event) {}
		public void windowClosed(WindowEvent event) {}
		/**
		 * Closing the window disposes the frame; resultCode stays RES_CANCEL unless a send already
		 * succeeded.
		 */
		public void windowClosing(WindowEvent event) {
			dispose();
		}
		public void windowOpened(WindowEvent event) {}
		public void windowDeiconified(WindowEvent event) {}
		public void windowDeactivated(WindowEvent event) {}
	
}
