/*
 * Shows one e-mail from an EMailDataset in its own window: the constructor builds a menu, a
 * toolbar, read-only header fields, a PreviewPanel for the body and, when there are attachments,
 * an attachments button, all stacked in a two-column GridBagLayout. Every button and menu item
 * reports to actionPerformed, which wraps the mail's lUId in a one-element array and hands it to
 * the owning EMailPanel for reply, forward or delete. Focusing and printing are queued on the
 * Swing event thread as FocusBodyTask and PrintBodyTask, which receive this frame.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.lib.swing.HighLightButton;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libsi.util.DateTime;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class EMailViewFrame extends JFrame implements IFolderConstants, IPropertyCSPConstants, ActionListener, WindowListener {

	public final static boolean DEBUG = false;
	private final static Logger logger = Logger.getLogger(EMailViewFrame.class.getName());	

	/**
	 * The mail being shown; its lUId is the single selection passed to every EMailPanel action.
	 */
	private EMailDataset mailData;

	// CONTROLS -----------------------------------------------------
	private JToolBar toolBar;
	private HighLightButton replyButton;
	private HighLightButton replyAllButton;
	private HighLightButton forwardButton;
	private HighLightButton printButton;
	private HighLightButton deleteButton;
	private HighLightButton attachmentsButton;
	private JMenuItem closeMenuItem;
	private JMenuItem printMenuItem;
	
	
	// ICONS --------------------------------------------------------
	private ImageIcon printIcon, deleteIcon, forwardIcon, replyIcon,
	replyAllIcon,attachmentIcon;

	private EMailPanel emailPanel;
	private MainPane mainPane;
	/**
	 * Package-private, so same-package classes that are handed this frame can reach the body panel
	 * directly.
	 */
	PreviewPanel previewPanel;	

	/**
	 * Chooses both the date label text and which timestamp (sent or received) the date field
	 * shows.
	 */
	private boolean sentFolder;
	
	public EMailViewFrame(EMailPanel emailPanel, EMailDataset mailData) {
		// The subject becomes the window title, so mailData is dereferenced before any other setup
		// runs.
		super(mailData.strSubject);
		
		PropertyData.getInstance();
		
		logger.entering(EMailViewFrame.class.getName(), "EMailViewFrame()");
		
		this.mailData = mailData;
		this.emailPanel = emailPanel;
		mainPane = emailPanel.mainPane;
		
		// folder 13 holds the sent mails
		sentFolder = mailData.lFolderId == 13L;
		
		try {
			// A failed icon load is only printed; the frame is still built, just without a window
			// icon.
			setIconImage(new ImageIcon(new URL(mainPane.getBaseURL()+"/images/alphaagent.gif")).getImage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// LAYOUT ---------------------------------------------------
		Container contentPane = getContentPane();
		
		// LOAD ICONS -----------------------------------------------
		try {
			// All six icons share one try block, so the first bad URL leaves that icon and every
			// later one null and the buttons are built with null icons; button icons come from the
			// panel's base dir, delete and print from the main pane's base URL.
			forwardIcon = new ImageIcon(new URL(emailPanel.getBaseDir()+"/images/forward.gif"));
			replyIcon = new ImageIcon(new URL(emailPanel.getBaseDir()+"/images/answer.gif"));
			replyAllIcon = new ImageIcon(new URL(emailPanel.getBaseDir()+"/images/answerall.gif"));
			attachmentIcon = new ImageIcon(new URL(emailPanel.getBaseDir()+"/images/attachment.gif"));
			deleteIcon = new ImageIcon(new URL(mainPane.getBaseURL()+"/images/delete.gif"));
			printIcon = new ImageIcon(new URL(mainPane.getBaseURL()+"/images/print.gif"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		// BUILD MENUBAR ---------------------------------------------
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("Datei");

		printMenuItem = new JMenuItem("Drucken...");
		// Both menu items are handled by actionPerformed, where the print item shares the print
		// button's branch.
		printMenuItem.addActionListener(this);
		fileMenu.add(printMenuItem);
		fileMenu.addSeparator();
		
		closeMenuItem = new JMenuItem("Schlie\u00dfen");
		closeMenuItem.addActionListener(this);
		fileMenu.add(closeMenuItem);
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);
				
		// BUILD THE MAIN FRAME ---------------------------------------------
		addWindowListener(this);
		setBackground(SystemColor.control);
		

		// Column 0 holds labels, column 1 the fields; full-width rows use gridwidth 2, and gridy
		// is bumped after each row so rows stack top to bottom.
		GridBagLayout gbl = new GridBagLayout();
	
		contentPane.setLayout(gbl);	
		GridBagConstraints gbc = new GridBagConstraints();
		
		// SEPERATOR OHNE TEXT --------------------------------------
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		
		// X UND Y EINSTELLEN ;-) -----------------------------------
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		
		JSeparator separator = new JSeparator();
		gbl.setConstraints(separator, gbc);
		contentPane.add(separator);
		gbc.gridy++;		

		// BUTTONS UND TOOLBAR --------------------------------------
		gbc.anchor = GridBagConstraints.WEST;
		// With fill NONE and a west anchor the toolbar keeps its preferred size at the left
		// instead of stretching across both columns.
		gbc.fill = GridBagConstraints.NONE;
		toolBar = new JToolBar();
		replyButton = new HighLightButton("Antworten", replyIcon);
		replyButton.setToolTipText("Diese E-mail beantworten");
		replyButton.addActionListener(this);
		toolBar.add(replyButton);
	
		replyAllButton = new HighLightButton("Allen antworten", replyAllIcon);
		replyAllButton.setToolTipText("Allen antworten");
		replyAllButton.addActionListener(this);
		toolBar.add(replyAllButton);


		forwardButton = new HighLightButton("Weiterleiten", forwardIcon);
		forwardButton.setToolTipText("Diese E-Mail weiterleiten");
		forwardButton.addActionListener(this);
		toolBar.add(forwardButton);

		printButton = new HighLightButton("Drucken", printIcon);
		printButton.setToolTipText("Diese E-Mail drucken");
		printButton.addActionListener(this);
		toolBar.add(printButton);

		deleteButton = new HighLightButton("L\u00f6schen", deleteIcon);
		deleteButton.setToolTipText("Diese E-Mail l\u00f6schen");
		deleteButton.addActionListener(this);
		toolBar.add(deleteButton);

		gbl.setConstraints(toolBar, gbc);
		contentPane.add(toolBar);

		// SEPERATOR --------------------------------------
		gbc.gridy++;		
		gbc.fill = GridBagConstraints.BOTH;

		separator = new JSeparator();
		gbl.setConstraints(separator, gbc);
		contentPane.add(separator);
		gbc.gridy++;
		
		// TEXT FELDER --------------------------------------------
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;

		gbc.insets = new Insets(2, 2, 2, 2);		
		JLabel label = new JLabel("Von: ");
		gbl.setConstraints(label, gbc);
		contentPane.add(label);
		gbc.gridx++;
		
		gbc.weightx = 1.0;
		gbc.gridwidth = 1;
		JTextField textField = new JTextField(mailData.strFrom);
		textField.setEditable(false);
		gbl.setConstraints(textField, gbc);
		contentPane.add(textField);
		gbc.gridx = 0;
		gbc.gridy++;

		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		// The text is built from one of two L keys depending on sentFolder, followed by a colon.
		label = new JLabel((sentFolder ? L.get("EMailTableModel.Sent") : L.get("EMailTableModel.Received"))+':');
		gbl.setConstraints(label, gbc);
		contentPane.add(label);
		gbc.gridx++;

		gbc.weightx = 1.0;
		gbc.gridwidth = 1;
		
		// Sent mails show their send date, all others their receive date.
		long lReceived = sentFolder ? mailData.lSentDate : mailData.lReceived;
				
		String strDate;
		try {
			// The long is read as digits in yyyyMMddHHmmss order and reformatted for display; any
			// parse failure shows the text "ERROR" instead of failing the window.
			DateTime dtSent = new DateTime(lReceived, DateTime.FMT_YYYYMMDDHHMMSS); // yyyyMMddHHmmss, as the list shows it
			strDate = dtSent.toString(DateTime.FMT_GER_DDMMYYHHMMWD);
		} catch (Exception e) {
			e.printStackTrace();
			strDate = "ERROR";
		}
		
		textField = new JTextField(strDate);
		textField.setEditable(false);
		gbl.setConstraints(textField, gbc);
		contentPane.add(textField);
		gbc.gridx = 0;
		gbc.gridy++;

		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;		
		label = new JLabel("An: ");
		gbl.setConstraints(label, gbc);
		contentPane.add(label);
		gbc.gridx++;

		gbc.weightx = 1.0;
		gbc.gridwidth = 1;
		textField = new JTextField(mailData.strTo);
		textField.setEditable(false);
		gbl.setConstraints(textField, gbc);
		contentPane.add(textField);
		gbc.gridx = 0;
		gbc.gridy++;

		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;		
		label = new JLabel("Betreff: ");
		gbl.setConstraints(label, gbc);
		contentPane.add(label);
		gbc.gridx++;

		gbc.weightx = 1.0;
		gbc.gridwidth = 1;
		textField = new JTextField(mailData.strSubject);
		textField.setEditable(false);
		gbl.setConstraints(textField, gbc);
		contentPane.add(textField);
		gbc.gridx = 0;
		gbc.gridy++;

		// PREVIEW PANEL -------------------------------------------------
		gbc.weighty = 1.0;
		gbc.gridwidth = 2;
		// The false flag and the dataset set next configure this panel for the single mail shown
		// here.
		previewPanel = new PreviewPanel(emailPanel.mainPane,emailPanel,false);
		previewPanel.setEMailDataset(mailData);		
		gbl.setConstraints(previewPanel, gbc);
		contentPane.add(previewPanel);
		gbc.gridy++;

		// ATTACHMENT BUTTON ------------------------------------------
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		attachmentsButton = new HighLightButton("Anlagen",attachmentIcon);
		attachmentsButton.addActionListener(this);
		gbl.setConstraints(attachmentsButton,gbc);
		
		// The button is always created and listened to, but it is only added to the window when
		// the mail has at least one attachment name.
		if (mailData.getAttachmentnames().length > 0)
			contentPane.add(attachmentsButton);
		
		try {
			// invokeLater runs the task after the constructor and the current event have finished,
			// once the components exist in the frame.
			SwingUtilities.invokeLater(new FocusBodyTask(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		logger.exiting(EMailViewFrame.class.getName(), "EMailViewFrame()");
	}

	/**
	 * Dispatches on the event source, except for the "Neu" command, which is tested first by its
	 * command string and returns at once.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		// NEU
		if (actionEvent.getActionCommand().equals("Neu")) {
			emailPanel.newMail(null);
			return;
		}
		// BEANTWORTEN
		if (actionEvent.getSource() == replyButton) {

			// EMailPanel actions take an array of ids, so this mail's lUId is passed as a
			// one-element selection.
			long[] selections = { mailData.lUId };

			emailPanel.replyMail(selections);
		} // ALLEN ANTWORTEN
		else if (actionEvent.getSource() == replyAllButton) {
			long[] selections = { mailData.lUId };

			emailPanel.replyMailToAll(selections);
		} // WEITERLEITEN
		else if (actionEvent.getSource() == forwardButton) {

			long[] selections = { mailData.lUId };

			emailPanel.forwardMail(selections);
		} // EMAIL LÖSCHEN
		else if (actionEvent.getSource() == deleteButton) {

			long[] selections = { mailData.lUId };

			emailPanel.deleteSelectedMails(selections);
			// The frame closes right after handing the delete request to EMailPanel, since the
			// mail it shows is being removed.
			dispose();			
		} // DRUCKEN
		else if (actionEvent.getSource() == printButton | actionEvent.getSource()==printMenuItem) {
			try {
				SwingUtilities.invokeLater(new PrintBodyTask(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // SCHLIEßEN
		else if (actionEvent.getSource()==closeMenuItem) {
			dispose();
		}
		
		// A separate if after the chain, so it is tested whatever branch ran above; the popup's y
		// offset of the button's height places it just below the button.
		if (actionEvent.getSource()==attachmentsButton) {
			emailPanel.showContextMenuAttachments(attachmentsButton,mailData,0,attachmentsButton.getSize().height);
		}		
	}

	
	public void windowActivated(WindowEvent arg0) {
	}

	public void windowClosed(WindowEvent arg0) {
	}

	/**
	 * Disposing on close releases the frame's resources instead of leaving JFrame's default
	 * behaviour, which only hides the window.
	 */
	public void windowClosing(WindowEvent arg0) {
		dispose();
	}

	public void windowDeactivated(WindowEvent arg0) {
	}

	public void windowDeiconified(WindowEvent arg0) {
	}

	public void windowIconified(WindowEvent arg0) {
	}

	public void windowOpened(WindowEvent arg0) {
	}
}
