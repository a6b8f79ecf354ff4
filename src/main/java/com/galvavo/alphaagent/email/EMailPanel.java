package com.galvavo.alphaagent.email;

import com.galvavo.alphaagent._main.CaptionPanel;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.data.EMailPassDataset;
import com.galvavo.alphaagent._main.folder.FolderItem;
import com.galvavo.alphaagent._main.folder.FolderPanel;
import com.galvavo.alphaagent._main.folder.FolderTree;
import com.galvavo.alphaagent._main.folder.FolderTreeModel;
import com.galvavo.alphaagent._main.util.ISearch;
import com.galvavo.alphaagent._main.util.SearchDataset;
import com.galvavo.alphaagent._main.util.SimpleSearchDlg;
import com.galvavo.alphaagent.email.mailpropertiesdlg.MailPropertiesDlg;
import com.galvavo.alphaagent.email.optionsdlg.PropsDlg;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.lib.print.SwingComponentPrinter;
import com.galvavo.lib.swing.ContextMenu;
import com.galvavo.lib.swing.event.IContextMenuListener;
import com.galvavo.lib.util.FrameSizer;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.PassDataset;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.event.AlphaEvent;
import com.galvavo.libalphasi._main.event.IAlphaEventListener;
import com.galvavo.libsi.event.DataChangedEvent;
import com.galvavo.libsi.event.IDataChangedListener;
import com.galvavo.libsi.util.SimpleTimeListener;
import com.galvavo.libsi.util.SimpleTimer;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * E-Mail frontend: a table of mails above a preview of the selected mail.
 */
public class EMailPanel extends JPanel
    implements
        ISearch,
        EMailConstants,
        IFolderConstants,
        IContextMenuListener,
        Constants,
        IPropertyCSPConstants,
        IAlphaEventListener,
        IDataChangedListener,
        SimpleTimeListener,
        ActionListener,
        ListSelectionListener {

    /**
     * Shared logger; entry and exit traces of most methods are written with entering/exiting,
     * which log at FINER level.
     */
    static final Logger logger = Logger.getLogger(EMailPanel.class.getName());

    /**
     * Folder captions are resolved once when the class loads and are used only when startup()
     * creates the folder items; the inbox and spam captions are later replaced by
     * updateUnreadCounters with property-based texts plus an unread count.
     */
    private static final String inboxLabel  = EMailStrings.get("EMailPanel.Inbox");
    private static final String outboxLabel = EMailStrings.get("EMailPanel.Outbox");
    private static final String sentItemsLabel = EMailStrings.get("EMailPanel.SentItems");
    private static final String trashLabel = EMailStrings.get("EMailPanel.Trash");
    private static final String spamLabel = EMailStrings.get("EMailPanel.Spam");
    private static final String draftsLabel = EMailStrings.get("EMailPanel.Drafts");

    //Mail label values
    public static final int LABEL_NONE = 0;
    public static final int LABEL_IMPORTEND = 1;
    public static final int LABEL_VERYIMPORTEND = 2;

    //Upper part shows the table of mails, lower part the preview.
    JSplitPane splitPane = null;

    //Preview of the selected mail.
    PreviewPanel previewPanel;

    //for the mail list
    JScrollPane tableScroll;
    //Used to get mail table prefs
    PropertyData propertyData;
    //the mail list table.
    EMailTable table;
    //The table model.
    EMailTableModel tableModel;
    //Status display of the plugin.
    EMailStatusPanel statusPanel;
    //smtp/pop3 account data.
    ConfigData configData;
    //Signature data.
    SignatureData signatureData;
    //Main window.
    MainPane mainPane;

    /**
     * Supplies the caption panel for search and view info, the address list, and the enabled state
     * of the answer buttons.
     */
    private EMailPlugin plugin;
    
    /**
     * Created and started in startup(); calls handleTimeElapsed once per 1000 ms.
     */
    private SimpleTimer timer;

    /**
     * Root node with folder id 1; isChildOfEMail compares parents against this instance by
     * identity, and handleFolderChanged shows the inbox when it is selected.
     */
    private FolderItem emailFolder;
    //Posteingang
    private FolderItem inboxFolder;
    //Postausgang
    private FolderItem outboxFolder;
    //Gesendete Objekte
    private FolderItem sentItemsFolder;
    //Geloescht
    private FolderItem trashFolder;
    //Spam
    private FolderItem spamFolder;
    //Drafts
    private FolderItem draftsFolder;

    /**
     * Last tree node picked in handleFolderChanged; stays null until a folder is selected, and
     * storeMessageInFolder reads its folder id.
     */
    FolderItem selectedFolder;

    //row sorter for the table columns
    TableRowSorter rowSorter;

    //The mail whose attachments are shown in the context menu.
    EMailDataset currentDataset = null;

    //Name of the selected subfolder, shown in the caption.
    private String subFolderName = "";

    /**
     * Prefix for the sound URL built in sound(), so it has to be a valid URL start there.
     */
    private String baseDir;

    //ids of the mails the context menu was opened for.
    long[] selectedMailIds = new long[0];
    //keeps track of the loaded folders
    private long[] loadedFolderIds = new long[500];
    //The thread for the first read of data.
    private Thread readThread = null;
    //for not overflowing while beeping
    private long lastSoundTime = 0;
    //Timer tick counter; starts negative to delay the first read.
    private long timerCount = -120;
    /**
     * Set by activate() and deactivate(); only read back through isActive().
     */
    private boolean active = false;
    private boolean loaded = false;

    //Init the email panel
    public EMailPanel(MainPane mainPane, EMailPlugin plugin, String baseDir) {
        
        logger.entering(EMailPanel.class.getName(), "EMailPanel()");
        
        this.mainPane = mainPane;
        this.plugin =  plugin;
        this.baseDir = baseDir;

        logger.finer("Loading all Properties...");
        // The "email" property group is read before any property lookup below, such as the divider
        // height at the split pane.
        this.propertyData = PropertyData.getInstance();
        this.propertyData.readAll("email");
        
        logger.finer("Creating EMail ConfigData (Accounts)...");
        // Accounts and signatures share the main controller's storage list; they are only created
        // here, and their contents are read later in readFirst.
        configData = new ConfigData(MainController.getInstance().getStorageList());
        
        logger.finer("Creating SignatureData...");
        this.signatureData = new SignatureData(MainController.getInstance().getStorageList());

        logger.finer("Crating EMailTableModel...");
        tableModel = new EMailTableModel(mainPane);
        // Registering this panel routes READ, READBODY and UPDATE events of the mail data into
        // performDataChanged.
        tableModel.getEMailData().addDataChangedListener(this);

        logger.finer("Crating EMailTable...");
        table = new EMailTable(tableModel, this);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Every selection change reaches valueChanged, which queues the preview update.
        table.getSelectionModel().addListSelectionListener(this);
        // The sorter works on model indices; any model row from the table model has to go through
        // convertRowIndexToView before it is selected, as deleteSelectedMails and moveMailsToSpam
        // do.
        this.rowSorter = new TableRowSorter(table.getModel());
        // With sorts-on-updates, rows added or changed by later reads are placed in sort order
        // without an explicit call.
        rowSorter.setSortsOnUpdates(true);
        rowSorter.setComparator(3, new LongComparator(this));
        // Columns 0 to 3 are marked unsortable, so the sorter ignores toggle requests for them;
        // clicks on the header are handled by SortOrderMouseListener instead.
        for (int i = 0; i < 4; i++) {
            rowSorter.setSortable(i, false);
        }
        table.setRowSorter(rowSorter);

        logger.finer("Setting TableCellRenderer...");
        TableCellRenderer tcr = new EMailCellRenderer();
        // Registered for Object.class, the renderer is used by every column without a more
        // specific renderer for its class.
        table.setDefaultRenderer(Object.class, tcr);

        logger.finer("Setting ListSelectionModel...");
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        table.getTableHeader().addMouseListener(new SortOrderMouseListener(this));

        rowSorter.toggleSortOrder(3);

        // BorderLayout with only the CENTER region filled lets the split pane take the whole
        // panel.
        setLayout(new BorderLayout());
        //table stuff
        tableScroll = new JScrollPane(table);
        //mailDisplay
        this.previewPanel = new PreviewPanel(mainPane, this, true);
        //Split the two
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScroll, previewPanel);
        splitPane.setOneTouchExpandable(true);
        // Divider position comes from the property EMailTableHeight, falling back to 300 pixels
        // when unset; every later divider move is reported to LayoutChangeListener.
        splitPane.setDividerLocation(propertyData.getPropertyInt("email", "EMailTableHeight", 300));
        splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new LayoutChangeListener(this));
        this.add(splitPane, BorderLayout.CENTER);

        statusPanel = new EMailStatusPanel();
        // The plugin's own status panel is added to the main window's status bar rather than to
        // this panel.
        mainPane.getStatusPanel().addPluginStatusPanel(statusPanel);

        // Column setup is queued on the event thread so it runs after the constructor has finished
        // and the table is in place; any exception is only printed.
        try {
            SwingUtilities.invokeLater(new InitColumnsTask(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Search is enabled in the caption panel and this panel subscribes to it, so typed search
        // text arrives in performAlphaEvent.
        final CaptionPanel captionPanel;
        (captionPanel = plugin.getCaptionPanel()).enableSearch(true);
        captionPanel.addAlphaEventListener(this);

        logger.exiting(EMailPanel.class.getName(), "EMailPanel()");
    }

    @Override
    public boolean performAlphaEvent(final AlphaEvent alphaEvent) {
        // Only SEARCH events are consumed; returning false reports any other action as not handled
        // here.
        if(alphaEvent.getAction() != AlphaEvent.SEARCH) return false;
        final String filter;
        // A non-empty text builds a filter for the table's current folder with that text; a null
        // or empty text builds the same folder filter with a null text. For example, typing
        // "report" while the inbox is shown installs a filter for folder 11 and "report".
        if((filter = (String)alphaEvent.getObject()) != null && filter.length() != 0)
            rowSorter.setRowFilter(new EMailTableRowFilter(table.getFolderId(), filter));
        else
            rowSorter.setRowFilter(new EMailTableRowFilter(table.getFolderId(), null));
        return true;
    }

    //Return the configdata container
    public ConfigData getConfigData() {
            return configData;
    }
    
    //Return the signature data container
    public SignatureData getSignatureData() {
        return signatureData;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public void activate() {
        logger.entering(EMailPanel.class.getName(), "activate()");
        active = true;
        // Re-applying the current tree selection makes the table, filter and caption follow the
        // folder that was selected while the panel was hidden.
        handleFolderChanged();
        logger.exiting(EMailPanel.class.getName(), "activate()");
    }

    public void deactivate() {
        logger.entering(EMailPanel.class.getName(), "deactivate()");
        active = false;
        logger.exiting(EMailPanel.class.getName(), "deactivate()");
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Executed on Startup, constructs the mail folders in the folder tree
     * and starts the timer.
     */
    public void startup() {
        logger.entering(EMailPanel.class.getName(), "startup()");

        //Startup folders
        emailFolder = new FolderItem("E-Mail", 1L, FolderPanel.EXPANDED);
        // The root is added without a parent and each child under it with its own id; these ids
        // are the ones tested elsewhere: 11 inbox, 12 outbox, 13 sent items, 14 trash, 15 drafts,
        // 16 spam.
        mainPane.addFolderItem(null, emailFolder, FolderPanel.EXPANDED, null, false);
        //Posteingang
        inboxFolder = new FolderItem(inboxLabel, 11L);
        mainPane.addFolderItem(emailFolder, inboxFolder, FolderPanel.NOTEXPANDED, null, false);
        //Postausgang
        outboxFolder = new FolderItem(outboxLabel, 12L);
        mainPane.addFolderItem(emailFolder, outboxFolder, FolderPanel.NOTEXPANDED, null, false);
        //Sent Items [Gesendete Objekte]
        sentItemsFolder = new FolderItem(sentItemsLabel, 13L);
        mainPane.addFolderItem(emailFolder, sentItemsFolder, FolderPanel.NOTEXPANDED, null, false);
        //Trash
        trashFolder = new FolderItem(trashLabel, 14L);
        mainPane.addFolderItem(emailFolder, trashFolder, FolderPanel.NOTEXPANDED, null, false);
        //Spam
        spamFolder = new FolderItem(spamLabel, 16L);
        mainPane.addFolderItem(emailFolder, spamFolder, FolderPanel.NOTEXPANDED, null, false);
        //Drafts
        draftsFolder = new FolderItem(draftsLabel, 15L);
        mainPane.addFolderItem(emailFolder, draftsFolder, FolderPanel.NOTEXPANDED, null, false);

        //start the timer
        timer = new SimpleTimer("EMailPanel#timer", this, 1000L);
        timer.start();
        logger.exiting(EMailPanel.class.getName(), "startup()");
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // After each resize the table width is recalculated in a queued task, so it runs once the
        // new bounds are in effect.
        super.setBounds(x, y, width, height);
        try {
            SwingUtilities.invokeLater(new SetTableWidthTask(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handle the button for marking all emails as read.
     */
    public void handleButtonIsReadAll() {
        // Only unread datasets are changed and written back with update; mails already read cause
        // no update call. The table is repainted once at the end rather than per mail.
        for (int i = 0; i < tableModel.getEMailData().size(); i++) {
            EMailDataset mailDataset = tableModel.getEMailData().edElementAt(i);
            if (!mailDataset.isRead()) {
                mailDataset.setIsRead(true);
                tableModel.getEMailData().update(mailDataset);
            }
        }
        table.repaint();
    }

    /**
     * Checks the consistency of a dataset.
     * @return null on success, otherwise an error message.
     * @param object The dataset to test (1) or the account id as string (2).
     * @param type 1 for a mail dataset, 2 for an account.
     */
    public String handleValidateDataset(Object object, int type) {
        logger.entering(EMailPanel.class.getName(), "handleValidateDataset()");
        // Type 1 delegates to the mail data and type 2 to the account data; any other type returns
        // the German message for an unknown data type.
        switch (type) {
            case 1:
                return tableModel.getEMailData().validateDataset((EMailDataset) object);
            case 2:
                final long id;
                // An empty account string maps to id 0; otherwise the text must be a decimal
                // number, e.g. "42" becomes 42, and anything else makes parseLong throw
                // NumberFormatException.
                if(((String)object).length() > 0)
                    id = Long.parseLong((String)object);
                else
                    id = 0;
                return configData.validateDataset(id);
            default:
                logger.exiting(EMailPanel.class.getName(), "handleValidateDataset()");
                return "Unbekannter Datentyp!";
        }
    }

    /**
     * Opens the mail with the given id: drafts and outbox mails in the edit frame,
     * all others in the view frame.
     */
    public void showMail(long mailID) {
        logger.entering(EMailPanel.class.getName(), "showMail()");
        // The mail is looked up first; when no account is active, only the options dialog is
        // offered and no mail window opens in that call.
        EMailDataset mail = tableModel.getDatasetWithId(mailID);
        //There must be one account.
        if (configData.getActiveCount() <= 0) {
            if (JOptionPane.showConfirmDialog(this, "Es wurde kein E-Mail Konto gefunden! \n Bitte bestätigen Sie mit \"OK\" und legen Sie ein E-Mail Konto an.", "Achtung!", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                handleButtonProps();
            }
        } else if (mail.lFolderId == 15 || mail.lFolderId == 12) {
            //Drafts and mails in the outbox are still editable.
            EMailEditFrame emailView = new EMailEditFrame(this, mail, 5);
            emailView.setSize(FrameSizer.getSize(3, 5));
            emailView.setLocation(FrameSizer.getLocation(1, 2));
            emailView.setVisible(true);
        } else {
            // Mails without a loaded body get it read before the view frame opens, with the last
            // argument true, unlike the preview's call with false; HtmlToText set to true asks for
            // text/plain, otherwise text/html.
            if (mail.strBody == null) {
                String contentType = propertyData.getPropertyBoolean("email", "HtmlToText", false) ? "text/plain" : "text/html";
                tableModel.getEMailData().readBody(mail, contentType, true);
            }

            EMailViewFrame emailView = new EMailViewFrame(this, mail);
            emailView.setSize(FrameSizer.getSize(3, 5));
            emailView.setLocation(FrameSizer.getLocation(1, 2));
            emailView.setVisible(true);
        }
        logger.exiting(EMailPanel.class.getName(), "showMail()");
    }

    /**
     * Sends a mail passed in from outside with the default account.
     * Return success or failure.
     */
    public boolean handleExternalMail(EMailPassDataset eMailPassDataset) {
        logger.entering(EMailPanel.class.getName(), "handleExternalMail()");
        //deal with accounts.
        long defaultAccount = Long.parseLong(propertyData.getProperty("email", "defaultAccount", "0"));
        // The default account id comes from the property defaultAccount, "0" when unset; it is set
        // on the passed dataset before the account check.
        eMailPassDataset.setAccountId(defaultAccount);
        //no accounts? offer to create one
        if (configData.getActiveCount() <= 0) {
            if (JOptionPane.showConfirmDialog(this, "Es wurde kein E-Mail Konto gefunden! \n Bitte bestätigen Sie mit \"OK\" und legen Sie ein E-Mail Konto an.", "Achtung!", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                handleButtonProps();
            }
        }
        // The From address is taken from the strEMail of the account looked up by that id.
        eMailPassDataset.setFrom(configData.cdElementWithId(defaultAccount).strEMail);
        logger.exiting(EMailPanel.class.getName(), "handleExternalMail()");
        // Goes through sendEMail, so the mail is added to the mail data even when sending fails.
        return sendEMail(new EMailDataset(eMailPassDataset));
    }

    /**
     * Retrieves the address list from the plugin.
     */
    public Object getAddressList() {
        logger.entering(EMailPanel.class.getName(), "handleGetAddressList()");
        Object addressList = plugin.getAddressList();
        logger.exiting(EMailPanel.class.getName(), "handleGetAddressList()");
        return addressList;
    }

    public Object performSearch(final PassDataset dataset) {
        logger.entering(EMailPanel.class.getName(), "performSearch()");
        final SearchDataset searchDataset;
        // The SearchDataset inside dataset.object carries the phrase, field names and rules; the
        // results are written into that same object and the passed dataset is returned.
        searchDataset = (SearchDataset)dataset.object;
        searchDataset.strSearchResults =
                tableModel
                .getEMailData()
                .search(searchDataset.strSearchPhrase, searchDataset.strFieldNames, searchDataset.nSearchRules);
        dataset.object = searchDataset;
        logger.exiting(EMailPanel.class.getName(), "performSearch()");
        return dataset;
    }

    public Object showSearchResults(final PassDataset dataset) {
        logger.entering(EMailPanel.class.getName(), "showSearchResults()");
        final SearchDataset searchDataset;
        // Only the first selected result is opened, so lSelectedResults must hold at least one id.
        searchDataset = (SearchDataset)dataset.object;
        //show the first selected result.
        showMail(searchDataset.lSelectedResults[0]);
        logger.entering(EMailPanel.class.getName(), "showSearchResults()");
        return dataset;
    }

    //On success the mail is put into the outbox; it is added to the mail data in any case.
    public boolean sendEMail(EMailDataset mailDS) {
        logger.entering(EMailPanel.class.getName(), "sendMail()");
        // Adding before sending means the mail stays in the data whether or not sendMail succeeds;
        // on success only the dataset's folder id is set to 12, with no update call following
        // here.
        tableModel.getEMailData().addElement(mailDS);
        boolean success = tableModel.getEMailData().sendMail(mailDS);
        if (success) {
            mailDS.lFolderId = 12; //outbox
        } else {
            JOptionPane.showMessageDialog(this, "Fehler beim Senden der E-Mail.");
        }
        logger.exiting(EMailPanel.class.getName(), "sendMail()");
        return success;
    }

    /**
     * Creates a new, empty mail
     */
    public void newMail(String to) {
        logger.entering(EMailPanel.class.getName(), "newMail()");
        CurUser.getUserId();
        // The account check runs twice: the first offers the options dialog, and the second, after
        // that dialog, lets the call continue when an account was created in it.
        if (configData.getActiveCount() <= 0) {
            if (JOptionPane.showConfirmDialog(this, "Es wurde kein E-Mail Konto gefunden! \n Bitte bestätigen Sie mit \"OK\" und legen Sie ein E-Mail Konto an.", "Achtung!", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                handleButtonProps();
            }
        }
        if (configData.getActiveCount() > 0) {
            EMailDataset mailDS = new EMailDataset();
            if (to != null) mailDS.strTo = to;
            EMailEditFrame emailView = new EMailEditFrame(this, mailDS, 1);
            emailView.setSize(FrameSizer.getSize(3, 5));
            emailView.setLocation(FrameSizer.getLocation(1, 2));
            emailView.setVisible(true);
            // Sending happens only when the edit frame reports result 1 after setVisible returns;
            // any other result leaves the new mail unsent.
            if (emailView.getResult() == 1) tableModel.getEMailData().sendMail(mailDS);
        }
        logger.exiting(EMailPanel.class.getName(), "newMail()");
    }

    /**
     * Opens an edit frame per mail to reply or forward it.
     * Mode: 2 --> reply, 3 --> reply all, 4 --> forward
     */
    private void replyOrForward(long[] mailIds, int mode) {
        // Local name for mode 4, the only mode that keeps attachments.
        final int FORWARD = 4;

        logger.entering(EMailPanel.class.getName(), "replyReplyallForwardMail()");
        // An empty id array only beeps and returns.
        if (mailIds.length > 0) {
            // Without an active account no frame opens, even if one is created in the dialog; the
            // method returns right after it.
            if (configData.getActiveCount() <= 0) {
                if (JOptionPane.showConfirmDialog(this, "Es wurde kein E-Mail Konto gefunden! \n Bitte bestätigen Sie mit \"OK\" und legen Sie ein E-Mail Konto an.", "Achtung!", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    handleButtonProps();
                }
                logger.exiting(EMailPanel.class.getName(), "replyReplyallForwardMail()", "break");
                return;
            }

            for (int i = 0; i < mailIds.length; i++) {
                EMailDataset emailDS = tableModel.getDatasetWithId(mailIds[i]);
                //need attachment data for forwarding.
                if (mode == FORWARD) {
                    // For forwarding, each attachment whose data array is empty is read first, so
                    // the clone carries the content; e.g. with two attachments where
                    // attachmentData[1] has length 0, only readAttachment(emailDS, 1) is called.
                    for (int j = 0; j < emailDS.strAttachmentnames.length; j++) {
                        if (emailDS.attachmentData[j].length == 0) {
                            tableModel.getEMailData().readAttachment(emailDS, j);

                        }
                    }
                }
                // The clone is built for the given mode, and the original dataset stays unchanged
                // when the frame edits the copy.
                EMailDataset emailDSClone = emailDS.clone(mode);

                //Only forwarding keeps the attachments.
                if (mode != FORWARD) {
                    emailDSClone.strAttachmentnames = new String[0];
                    emailDSClone.attachmentData = new byte[0][0];
                }

                // One edit frame opens per mail, so replying to three selected mails opens three
                // frames.
                EMailEditFrame emailView = new EMailEditFrame(this, emailDSClone, mode);
                emailView.setSize(FrameSizer.getSize(1, 2));
                emailView.setLocation(FrameSizer.getLocation(1, 2));
                emailView.setVisible(true);
            }
        } else {
            getToolkit().beep();
            logger.exiting(EMailPanel.class.getName(), "replyReplyallForwardMail()", "No selected Mails.");
            return;
        }
        logger.exiting(EMailPanel.class.getName(), "replyReplyallForwardMail()");
    }

    /**
     * Start replying the given mails.
     */
    public void replyMail(long[] mailIds) {
        logger.entering(EMailPanel.class.getName(), "replyMail()");
        replyOrForward(mailIds, 2);
        logger.exiting(EMailPanel.class.getName(), "replyMail()");
    }

    //Start replying the given mails: TO ALL.
    public void replyMailToAll(long[] mailIds) {
        logger.entering(EMailPanel.class.getName(), "replyAllMail()");
        replyOrForward(mailIds, 3);
        logger.exiting(EMailPanel.class.getName(), "replyAllMail()");
    }

    //Forward the given mails.
    public void forwardMail(long[] mailIds) {
        logger.entering(EMailPanel.class.getName(), "forwardMail()");
        replyOrForward(mailIds, 4);
        logger.exiting(EMailPanel.class.getName(), "forwardMail()");
    }

    public void printDataset(EMailDataset emaildataset) {
        // A missing body is read synchronously with the same content-type rule as showMail before
        // printing.
        if (emaildataset.strBody == null) {
            String contentType = propertyData.getPropertyBoolean("email", "HtmlToText", false) ? "text/plain" : "text/html";
            tableModel.getEMailData().readBody(emaildataset, contentType, true);
        }
        // Printing goes through the shared preview panel, so afterwards the preview shows the last
        // printed mail.
        previewPanel.setEMailDataset(emaildataset);
        SwingComponentPrinter.printComponent(previewPanel.getBodyComponent());
    }

    /**
     * Deletes the given mails: mails in the trash are removed permanently,
     * all others are moved to the trash.
     */
    protected void deleteSelectedMails(long[] MailIds) {
        logger.entering(EMailPanel.class.getName(), "deleteSelectedMails()");
        int i, row = 0;
        long firstId;
        EMailDataset firstSelectedMail;

        // An empty id array only beeps; nothing is asked or changed.
        if (MailIds.length > 0) {

            firstSelectedMail = tableModel.getDatasetWithId(MailIds[0]);
            // Only the first mail decides whether to ask: if it lies in the trash (14) a
            // confirmation is shown, naming the subject for one mail or the count for several;
            // declining returns before anything is changed.
            if (firstSelectedMail.lFolderId == 14) {
                String msg;
                if (MailIds.length == 1) {
                    msg = "Soll die Nachricht '" + firstSelectedMail.strSubject + "' endgültig gelöscht werden?";
                } else {
                    msg = "Sollen die " + MailIds.length + " markierten Nachrichten unwiderruflich gelöscht werden?";
                }
                if (JOptionPane.showConfirmDialog(this, msg, "Achtung!", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                repaint();
            }

            try {
                // The mail after the last selected row is remembered before rows disappear, so the
                // selection can move there afterwards; a failure is only logged and the deletion
                // goes on.
                table.storeMailAfterLastSelectedMail();
            } catch (Exception e) {
                logger.info(e.getMessage());
            }

            for (i = 0; i < MailIds.length; i++) {
                EMailDataset mailDS = tableModel.getDatasetWithId(MailIds[i]);
                // Each mail is decided on its own: one already in the trash is removed
                // permanently, any other is moved to folder 14 and its folder written with
                // updateFolder.
                if (mailDS.lFolderId == 14) {
                    //remove permanent
                    tableModel.getEMailData().removeElementWithId(mailDS.lUId, true);
                } else {
                    //move to trash.
                    mailDS.lFolderId = 14;
                    tableModel.getEMailData().updateFolder(mailDS);
                }
            }

            // Firing a full data change makes the row filter drop mails that left the shown
            // folder.
            tableModel.fireTableDataChanged();
            repaintTable();
            //select the mail after the last deleted one, or the last row
            firstId = table.getMailAfterLastSelectedMail();
            // A remembered id above 0 is turned into its model row and then into the view row;
            // otherwise the last view row is selected. Example: deleting the second of five rows
            // selects the mail that was third, now shown second.
            if (firstId > 0) {
                row = tableModel.getRowFromUId(firstId);
                row = table.convertRowIndexToView(row);
            } else {
                row = table.getRowCount() - 1;
            }
            table.getSelectionModel().setSelectionInterval(row, row);

        } else {
            getToolkit().beep();
        }

        logger.exiting(EMailPanel.class.getName(), "deleteSelectedMails()");
    }

    public void showPropertiesDlg(int row) {
        // The row is resolved to a uid by the table model and then to its dataset, which the
        // properties dialog receives together with this panel.
        EMailDataset emailDS = tableModel.getDatasetWithId(tableModel.getUIdFromRow(row));

        MailPropertiesDlg dlg = new MailPropertiesDlg(mainPane, this, emailDS);
        dlg.setVisible(true);
    }

    public void handleRemoveFolderContent(long folderId) {
        logger.entering(EMailPanel.class.getName(), "handleRemoveFolderContent()");
        // The wait cursor is set before the confirmation and reset after it whether or not the
        // user confirmed.
        mainPane.setPluginCursor(this, Cursor.WAIT_CURSOR);
        if (JOptionPane.showConfirmDialog(this, "Wollen Sie wirklich alle Objekte im Ordner \"Gelöschte Objekte\" endgültig entfernen?", "Achtung!", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            EMailDataset edSet;
            int i = 0;
            // The index only advances when the element is kept, because removing at i shifts the
            // next element down to i. Example with folders [14, 14, 11] and folderId 14: index 0
            // is removed twice, then 11 is kept and the loop ends.
            while (i < tableModel.getEMailData().size()) {
                edSet = (EMailDataset) tableModel.getEMailData().elementAt(i);
                if (edSet.lFolderId == folderId) {
                    tableModel.getEMailData().removeElementAt(i, true);
                } else {
                    i++;
                }
            }
            // The preview is cleared because it may still show a mail that was just removed.
            previewPanel.clear();
            tableModel.fireTableDataChanged();
            table.updateUI();
        }
        mainPane.setPluginCursor(this, Cursor.DEFAULT_CURSOR);
        logger.exiting(EMailPanel.class.getName(), "handleRemoveFolderContent()");
    }

    /**
     * Shows the account and signature options dialog.
     */
    public void handleButtonProps() {
        logger.entering(EMailPanel.class.getName(), "handleButtonProps()");
        // The dialog receives the account and signature containers themselves rather than separate
        // data.
        PropsDlg dlg = new PropsDlg(mainPane, configData, signatureData);
        dlg.setVisible(true);
        logger.exiting(EMailPanel.class.getName(), "handleButtonProps()");
    }

    /**
     * Stores a mail and adds or updates it in the mail data.
     */
    protected void storeMessageInFolder(EMailDataset mailDS) {
        logger.entering(EMailPanel.class.getName(), "storeMessageInFolder()");
        // The mail is stored first; then it is added when no dataset with its uid exists in the
        // table model, or updated otherwise.
        tableModel.getEMailData().storeMail(mailDS);
        EMailDataset tmpDS = tableModel.getDatasetWithId(mailDS.lUId);
        if (tmpDS == null) {
            tableModel.getEMailData().addElement(mailDS);
        } else {
            tableModel.getEMailData().update(mailDS);
        }
        tableModel.fireTableDataChanged();
        table.repaint();
        // The preview is refreshed only when the mail belongs to the selected folder, so
        // selectedFolder must be set by then.
        if (mailDS.lFolderId == selectedFolder.getFolderId()) {
            previewPanel.setEMailDataset(mailDS);
        }
        logger.exiting(EMailPanel.class.getName(), "storeMessageInFolder()");
    }

    /**
     * Sends and receives the mails of all accounts.
     */
    public void handleButtonSendReceiveAll() {
        logger.entering(EMailPanel.class.getName(), "handleButtonSendReceive()");
        // Sends, fetches and passes newMails as true, unlike the timer's periodic run, which
        // passes false for sending and new mails.
        doSendReceiveAll(true, true, true);
        logger.exiting(EMailPanel.class.getName(), "handleButtonSendReceive()");
    }

    /**
     * Show the default search dialog for email
     */
    public void callSearchDlg() {
        logger.entering(EMailPanel.class.getName(), "callSearchDlg()");
        final SimpleSearchDlg simpleSearchDlg;
        // The dialog gets the mail field descriptors and the model's column names for argument 3.
        simpleSearchDlg = new SimpleSearchDlg(mainPane, "E-Mail", EMailDataset.getFieldDescritors(), tableModel.getColumnNames(3));
        simpleSearchDlg.setVisible(true);
        logger.exiting(EMailPanel.class.getName(), "callSearchDlg()");
    }

    //Called every second: starts the first read, updates the unread counters and fetches mails periodically.
    @Override
    public void handleTimeElapsed(final SimpleTimer simpleTimer) {
        // timerCount starts at -120 and rises by one per tick; when the panel is visible while the
        // count is still negative, it jumps to 0 so the first read starts at once. Otherwise the
        // count reaches 0 on the 120th tick, about two minutes after startup.
        if (((++timerCount) < 0) && isVisible() == true) {
            logger.finer("EamailPanel: timeElapsed called after Table isVisible");
            timerCount = 0;
        }

        // Three phases: negative counts only log, count 0 starts the first read once, and every
        // later tick refreshes counters and may fetch.
        if (timerCount < 0) {
            logger.finest("EamailPanel: timeElapsed called with lNumTimerCalled < 0");
        } else if (timerCount == 0 && readThread == null) {
            //run the first read.
            readThread = new Thread(new PanelRefreshTask(this), "EMailPanel#timeElapsed-readFirst");
            // readThread stays set after this start, so the first read runs only once even if the
            // count is seen at 0 again.
            readThread.start();
        } else {
            // Counters are refreshed every second, so read-state changes show in the folder tree
            // within about a second.
            updateUnreadCounters();

            // A fetch starts every 300 ticks, about every five minutes, and only when the first
            // read has finished, accounts exist and the mail data is not already reading. Example:
            // ticks 300 and 600 qualify, tick 450 does not.
            if (!readThread.isAlive() && configData.size() > 0 && timerCount > 0 && timerCount % 300 == 0) {
                logger.finer("EamailPanel: timeElapsed called repeating in configured fetch frequence for fetching mails");
                if (!tableModel.getEMailData().isReading()) {
                    doSendReceiveAll(false, true, false);
                }
            }
        }
    }

    @Override
    public void performDataChanged(final DataChangedEvent dataChangedEvent) {
        // READ carries an array of the datasets just read; null entries are skipped, and any
        // unread mail in the inbox (11) counts as new.
        if (dataChangedEvent.getAction() == DataChangedEvent.READ) {
            long now;
            EMailDataset[] rmail = (EMailDataset[]) dataChangedEvent.getObject();

            boolean isReallyNew = false;

            for (EMailDataset mailDS : rmail) {
                if (mailDS != null) {
                    if (!mailDS.isRead() && mailDS.lFolderId == 11) {
                        isReallyNew = true;
                    }
                }
            }

            // lastSoundTime is overwritten on every event with a new inbox mail, and a sound plays
            // only if the previous such event was at least 20000 ms earlier. Example: events at 0
            // s, 5 s and 22 s play only at 0 s, because 5 + 20 > 22; a steady stream of events
            // less than 20 s apart stays silent.
            if (propertyData.getPropertyBoolean("email", "PlaySound", false) && isReallyNew) {
                now = lastSoundTime;
                lastSoundTime = System.currentTimeMillis();
                if (now + 20000 <= System.currentTimeMillis()) {
                    //run mode 4 only beeps
                    if (RuntimeInfo.getRunMode() == 4) {
                        getToolkit().beep();
                    } else {
                        sound();
                    }
                }
            }

            now = System.currentTimeMillis();
            // The model change is fired before the explicit sort, so the sorter works on the new
            // row count; further UI work is queued in PerformDataChangedTask.
            tableModel.fireTableDataChanged();
            rowSorter.sort();

            SwingUtilities.invokeLater(new PerformDataChangedTask(this));

        } else if (dataChangedEvent.getAction() == DataChangedEvent.READBODY) {
            long lSelItems[];
            // A body that finished reading is shown only when exactly this mail is the single
            // selected one; then it is also marked read, matching the synchronous branch of
            // showPreview.
            EMailDataset mailDataset = (EMailDataset) dataChangedEvent.getObject();
            lSelItems = table.getSelectedUIds();
            if (lSelItems.length == 1 && (lSelItems[0] == mailDataset.lUId)) {
                //refresh text in preview
                previewPanel.setEMailDataset(mailDataset);

                if (mailDataset.isRead() == false) {
                    mailDataset.setIsRead(true);
                    tableModel.getEMailData().updateIsRead(mailDataset);
                }
            }
        } else if(dataChangedEvent.getAction() == DataChangedEvent.UPDATE)
            updateUnreadCounters();
    }
    
    private void updateUnreadCounters() {
        int count = 0;
        boolean updated = false;
        final long[] folderIds;

        // Posteingang (und andere) Werte aktualisieren
        folderIds = mainPane.folderPanel.getAllFolderIds(1L);
        
        // The tree model is needed so nodeChanged can repaint a node whose text changed.
        final FolderTreeModel folderTreeModel;
        folderTreeModel = (FolderTreeModel)mainPane.folderPanel.getFolderTree().getModel();
        // Folder ids come from the folder panel for folder 1; each gets its unread count, e.g. 3
        // unread inbox mails give the label "Posteingang (3)" with the default property text.
        for(long folderId : folderIds) {
            count = tableModel.getNumUnreadMails(folderId);
            final String unread;
            // No suffix is added for zero unread mails, so the label returns to the plain text
            // once everything is read.
            if(count > 0) unread = " (" + count + ")";
            else unread = "";
            final String label;
            // Only the inbox (11) and spam (16) carry counters; every other id returned by the
            // folder panel prints an error line to standard error.
            switch((int)folderId) {
                case 11:
                    //update the inbox count.
                    label =
                            propertyData.getProperty("email", "lang.Inbox", "Posteingang")
                            +
                            unread;
                    // The node is changed and repainted only when the text differs, so ticks
                    // without changes cause no tree repaint.
                    if (!inboxFolder.getText().equals(label)) {
                        inboxFolder.setText(label);
                        folderTreeModel.nodeChanged(inboxFolder);
                        updated = true;
                    }
                    break;
                case 16:
                    label =
                            propertyData.getProperty("email", "lang.Spam", "Spam")
                            +
                            unread;
                    if (!spamFolder.getText().equals(label)) {
                        spamFolder.setText(label);
                        folderTreeModel.nodeChanged(spamFolder);
                        updated = true;
                    }
                    break;
                default:
                    System.err.println("EMailPanel.updateFolderUnreadCounter(): Error: Unknown folder!");
            }
        }
        // The window icon is chosen only after a label changed, depending solely on whether the
        // inbox still has unread mails.
        if(updated) {
            if(tableModel.getNumUnreadMails(11L) > 0)
                mainPane.setIconImage(4, true);
            else
                mainPane.setIconImage(1, true);
        }
    }

    //Starts a thread that sends and receives the mails of all accounts.
    private void doSendReceiveAll(final boolean send, final boolean fetch, final boolean newMails) {
        logger.entering(EMailPanel.class.getName(), "doSendReceiveAll(..)");
        // With no accounts at all the dialog's answer is ignored and nothing starts.
        if (configData.size() == 0) {
            JOptionPane.showConfirmDialog(this, "Es wurde kein E-Mail Konto gefunden! \n Bitte bestätigen Sie mit \"OK\" und legen Sie ein E-Mail Konto an.", "Achtung!", JOptionPane.OK_CANCEL_OPTION);
            return;
        } else {
            // This local thread shadows the field of the same name, so the timer's isAlive check
            // on the first-read thread is not affected by send/receive runs.
            final Thread readThread = new SendReceiveThread(this, "EMailPanel#doSendReceiveAll(..)", send, true, newMails);
            readThread.start();
        }
        logger.exiting(EMailPanel.class.getName(), "doSendReceiveAll(..)");
    }

    public void repaintTable() {
        logger.entering(EMailPanel.class.getName(), "repaintTable()");
        table.repaint();
        logger.exiting(EMailPanel.class.getName(), "repaintTable()");
    }

    /**
     * Performed actions.
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        String arg;
        // The command and the event are handed to ToolbarActionTask on the event queue, so toolbar
        // handling runs after the current event has been processed.
        arg = actionEvent.getActionCommand();
        try {
            SwingUtilities.invokeLater(new ToolbarActionTask(this, arg, actionEvent));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Expands or collapses the subfolders of the given node according to their expanded state.
     */
    void expandFolderTree(FolderTree tree, TreeNode rootNode) {
        // Each child list is walked twice; leaves are skipped.
        for (int repeat = 0; repeat < 2; repeat++) {
            for (int nodesWalked = 0; nodesWalked < rootNode.getChildCount(); nodesWalked++) {
                FolderItem fNode = (FolderItem) rootNode.getChildAt(nodesWalked);
                if (!fNode.isLeaf()) {
                    TreePath tp = new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot(fNode));
                    // Expanded nodes are expanded and recursed into on both passes; collapsed
                    // nodes are collapsed and recursed into only on the first pass.
                    if (fNode.isExpanded()) {
                        tree.expandPath(tp);
                    } else {
                        tree.collapsePath(tp);
                        if (repeat == 1) {
                            continue;
                        }
                    }
                    expandFolderTree(tree, fNode);
                }
            }
        }
    }

    @Override
    public void actionPerformedContextMenu(final ActionEvent actionEvent, final Object foldList[]) {
        try {
            // The menu action is queued as EMailContextMenuAction; foldList is not passed on.
            SwingUtilities.invokeLater(new EMailContextMenuAction(this, actionEvent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes an attachment into a file.
     * @param eMailDataset The mail holding the attachment.
     * @param directory The directory to save into; it is created if missing.
     * @param fileNum The number of the attachment to save.
     * @param overwrite Whether an existing file may be overwritten without asking.
     * @return The path of the file, or null on failure.
     */
    final String saveAttachment(EMailDataset eMailDataset, String directory, int fileNum, boolean overwrite) {
        File fFullPath;
        String strFullPath;
        RandomAccessFile fStream;
        boolean allowed = true;
        // The target directory is created with any missing parents; the result of mkdirs is not
        // checked, so a failed creation shows up later as a write error.
        fFullPath = new File(directory);
        fFullPath.mkdirs();

        // Example: directory "/tmp/att" and attachment name "a.pdf" give "/tmp/att/a.pdf".
        strFullPath = directory + File.separator + eMailDataset.getAttachmentnames()[fileNum];

        // A name such as "../x.txt" resolves outside the directory, and the method returns null
        // without writing.
        if (!isInsideDirectory(directory, strFullPath)) {
            return null;
        }

        // With overwrite false, an existing file triggers a yes/no question; answering no returns
        // null.
        if (!overwrite) {
            fFullPath = new File(strFullPath);
            //Ask before overwriting existing files.
            if (fFullPath.exists() == true) {
                allowed = (JOptionPane.showConfirmDialog(this, "Eine Datei dieses Namens existiert bereits!\nÜberschreiben?", "Achtung!", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
            }
        }

        if (allowed) {
            try {
                fStream = new RandomAccessFile(strFullPath, "rw");
                // Truncating to 0 first keeps a shorter attachment from leaving trailing bytes of
                // an older, longer file; any IO error is printed and null is returned.
                fStream.setLength(0);
                fStream.write(eMailDataset.attachmentData[fileNum]);
                fStream.close();
                return strFullPath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //Checks that the path resolves to a location below the given directory.
    private static boolean isInsideDirectory(String directory, String path) {
        try {
            // Canonical paths resolve ".." parts and symbolic links, so the comparison works on
            // real locations.
            String base = new File(directory + File.separator).getCanonicalPath();
            // The trailing separator keeps "/tmp/att2/x" from matching the base "/tmp/att".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(path).getCanonicalPath();
            // The length check rejects a path equal to the directory itself; an IOException from
            // canonicalisation counts as outside.
            return target.startsWith(base) && target.length() > base.length();
        } catch (IOException e) {
            return false;
        }
    }

    public void showContextMenuSendReceive(int x, int y) {
        logger.entering(EMailPanel.class.getName(), "showContextMenuSendReceive(..)");
        // With no accounts the dialog's answer is ignored and no menu is shown.
        if (configData.size() == 0) {
            JOptionPane.showConfirmDialog(this, "Es wurde kein E-Mail Konto gefunden! \n Bitte bestätigen Sie mit \"OK\" und legen Sie ein E-Mail Konto an.", "Achtung!", JOptionPane.OK_CANCEL_OPTION);
            return;
        } else {
            String foldList[];
            Object foldListO[];
            boolean foldListB[];

            // The three arrays run in parallel: account name as entry text, every entry enabled,
            // and the account dataset as the object handed back with the action.
            foldList = new String[configData.size()];
            foldListO = new Object[foldList.length];
            foldListB = new boolean[foldList.length];
            for (int i = 0; i < configData.size(); i++) {
                ConfigDataset configDataset = (ConfigDataset) configData.elementAt(i);
                foldList[i] = configDataset.strAccountName;
                foldListB[i] = true;

                foldListO[i] = configDataset;
            }

            // The menu is anchored on the main toolbar and reports its choices to this panel.
            new ContextMenu(mainPane.getToolBar(), foldList, foldListB, null, null, x, y, foldListO, this);
        }
        logger.exiting(EMailPanel.class.getName(), "showContextMenuSendReceive(..)");
    }

    /**
     * Shows a context menu with the attachments of a mail and a save entry.
     */
    public void showContextMenuAttachments(JComponent comp, EMailDataset mailDS, int x, int y) {
        currentDataset = mailDS;
        // Entries are the attachment names, a separator and the save entry, so n attachments give
        // n + 2 entries.
        int n = mailDS.getAttachmentnames().length;
        String[] str = new String[n + 2];
        for (int i = 0; i < n; i++) {
            str[i] = mailDS.getAttachmentnames()[i];
        }
        str[n] = "-";
        // The save entry is pluralised: one attachment gives "Anlage speichern...", two give
        // "Anlagen speichern...".
        str[n + 1] = "Anlage" + (n > 1 ? "n" : "") + " speichern...";
        new ContextMenu(comp, str, null, x, y, this);
    }

    /**
     * Shows the context menu for the given mails.
     */
    public void showContextMenu(long[] mailIds, int x, int y) {
        // Thirteen entries; the boolean array below enables them by the same index, with "-"
        // entries as separators.
        String[] foldList = {"Als gelesen markieren", "Als ungelesen markieren", "-", "Normal", "Wichtig", "Sehr wichtig", "-", "Verschieben nach...", "Kopieren nach...", "-", "Löschen", "-", "Eigenschaften..."};
        boolean enabled = mailIds.length > 0;
        boolean mixed = false, big = false;
        // The ids are kept for the later menu action.
        selectedMailIds = mailIds;

        //we test if we have to show both read and unread.
        for (int i = 0; i < selectedMailIds.length; i++) {
            // mixed becomes true if any mail is read and big if any is unread; "mark as read" is
            // enabled by big and "mark as unread" by mixed. Example: one read and one unread mail
            // enable both.
            if (tableModel.getDatasetWithId(selectedMailIds[i]).isRead()) {
                mixed = true;
            } else {
                big = true;
            }
        }

        // Delete and properties are enabled only when at least one mail is given; every other
        // entry stays enabled.
        boolean aBoleandata[] = {big, mixed, true, true, true, true, true, true, true, true, enabled, true, enabled};
        new ContextMenu(table, foldList, aBoleandata, x, y, this);
    }

    /**
     * Checks whether the folder lies below the E-Mail folder.
     */
    private boolean isChildOfEMail(FolderItem folderItem) {
        // Walks up the parents until the E-Mail node is found or the root is passed; the E-Mail
        // node itself returns false because its own parent is not itself.
        while (true) {
            logger.entering(EMailPanel.class.getName(), "isChildFromEMail()");
            FolderItem parent = (FolderItem) folderItem.getParent();
            if (parent == null) {
                break;
            } else if (parent == emailFolder) {
                logger.exiting(EMailPanel.class.getName(), "isChildFromEMail()");
                return true;
            } else {
                logger.exiting(EMailPanel.class.getName(), "isChildFromEMail()");
                folderItem = parent;
            }
        }
        logger.exiting(EMailPanel.class.getName(), "isChildFromEMail()");
        return false;
    }

    /**
     * Selection of mails in the table changed.
     */
    @Override
    public void valueChanged(final ListSelectionEvent listSelectionEvent) {
        // Events with getValueIsAdjusting set are skipped, so a drag selection triggers one
        // preview update at the end.
        if (listSelectionEvent.getValueIsAdjusting()) {
            return;
        }
        try {
            SwingUtilities.invokeLater(new ListSelectionTask(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks whether the folder has already been loaded.
     * @param folderId
     */
    private boolean isFolderLoaded(long folderId) {
        // All 500 slots are scanned; free slots hold 0, so the scan also passes over them.
        for (int i = 0; i < 500; i++) {
            if (loadedFolderIds[i] == folderId) {
                return true;
            }
        }
        return false;
    }

    //Remembers the folder as loaded in the first free slot.
    final void markFolderLoaded(final long folderId) {
        int i;

        // The first slot holding 0 or less is used; at most 499 ids are stored, and once those are
        // filled further ids are not recorded.
        for (i = 0; i < 500 && loadedFolderIds[i] > 0; i++);
        if (i < 499) {
            loadedFolderIds[i] = folderId;
        }
    }

    /**
     * Shows the mails of the selected folder and loads the folder if needed.
     */
    public void handleFolderChanged() {
        logger.entering(EMailPanel.class.getName(), "handleFolderChanged()");

        // The selection is read from the tree each time rather than kept from an event.
        selectedFolder = (FolderItem) mainPane.getFolderTree().getLastSelectedPathComponent();

        if (selectedFolder == null) {
            //no selected items, return
            logger.exiting(EMailPanel.class.getName(), "handleFolderChanged()", "because no selected folder.");
            return;
        }

        long folderId = selectedFolder.getFolderId(),
                useFolderId;
        // Selecting the E-Mail node itself shows the inbox: folder 1 becomes 11.
        if (folderId == 1) {
            //the E-Mail folder itself shows the inbox.
            useFolderId = 11;
        } else {
            useFolderId = folderId;
        }

        // Filter, folder, selection and caption change only for the E-Mail node and folders below
        // it.
        if (isChildOfEMail(selectedFolder) || selectedFolder == emailFolder) {

            rowSorter.setRowFilter(new EMailTableRowFilter(useFolderId, null));
            table.setFolder(useFolderId);
            // Restoring the selection after the filter and folder change puts back the selection
            // the table keeps for the newly shown folder.
            table.restoreSelection();

            //Show the folder name without unread counter in the caption
            subFolderName = mainPane.getSubFolder();
            // The unread suffix is cut off, e.g. "Posteingang (3)" becomes "Posteingang";
            // requiring an index above 0 leaves a name that starts with " (" untouched.
            if (subFolderName == null) {
                subFolderName = "";
            } else {
                if (subFolderName.indexOf(" (") > 0) {
                    subFolderName = subFolderName.substring(0, subFolderName.indexOf(" ("));
                }
            }
            plugin.getCaptionPanel().setViewInfo(subFolderName);
        }

        if (!isFolderLoaded(useFolderId)) {
            // The folder is marked before the load thread starts, so selecting it again during the
            // load does not start a second one.
            markFolderLoaded(useFolderId);
            new Thread(new FolderLoadTask(this, useFolderId)).start();
        }

        logger.exiting(EMailPanel.class.getName(), "handleFolderChanged()");

    }

    /**
     * Returns the table model.
     */
    public EMailTableModel getEMailTableModel() {
        return tableModel;
    }

    public FolderTree getFolderTree() {
        return mainPane.getFolderTree();
    }

    //Plays a sound via the applet if there is one, else beeps.
    public void sound() {
        logger.entering(EMailPanel.class.getName(), "sound()");
        Applet applet;
        // Without an applet the system beep is used; with one, the clip is loaded from baseDir
        // plus "/sound/flute.au", and a failure while building or loading it is printed and ends
        // the call without sound.
        if ((applet = mainPane.getApplet()) == null) {
            try {
                getToolkit().beep();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            AudioClip ac;
            try {
                ac = applet.getAudioClip(new URL(baseDir + "/sound/flute.au"));
            } catch (Exception ex) {
                ex.printStackTrace();
                logger.exiting(EMailPanel.class.getName(), "sound()");
                return;
            }
            ac.play();
        }
        logger.exiting(EMailPanel.class.getName(), "sound()");
    }

    /**
     * Test facade: inserts an account (nInfo 0) or a mail (nInfo 1) given as string array.
     * @param dataset Holds the kind in nInfo and the values as string array in object.
     */
    public int insert(final PassDataset dataset) {
        logger.entering(EMailPanel.class.getName(), "insert(..)");
        // The data must be a String array; an EMailDataset in object is rejected with -1.
        if (dataset.object instanceof EMailDataset) {
            return -1;
        }
        int ret;
        String dataArr[] = (String[]) dataset.object;
        switch (dataset.nInfo) {
            // Ten account fields in fixed order: name, address, POP3 host, POP3 password, POP3
            // user, real name, reply-to, SMTP host, SMTP password, SMTP user; the result is the
            // new account count.
            case 0:
                logger.finer("Test: insert() ConfigDataset");
                ConfigDataset configDataset = new ConfigDataset();
                configDataset.strAccountName = dataArr[0];
                configDataset.strEMail = dataArr[1];
                configDataset.strPOP3Host = dataArr[2];
                configDataset.strPOP3Password = dataArr[3];
                configDataset.strPOP3User = dataArr[4];
                configDataset.strRealName = dataArr[5];
                configDataset.strReplyTo = dataArr[6];
                configDataset.strSMTPHost = dataArr[7];
                configDataset.strSMTPPassword = dataArr[8];
                configDataset.strSMTPUser = dataArr[9];
                configData.insert(configDataset);
                ret = configData.size();
                break;
            case 1:
                logger.finer("Test: insert() EMailDataset");
                EMailDataset mailDS = new EMailDataset();
                // Eleven mail fields; index 0 is used both as owner id, so it must be numeric, and
                // as From; indices 3, 4, 7 and 10 are parsed as long.
                mailDS.lOwnerid = Long.parseLong(dataArr[0]);
                mailDS.strFrom = dataArr[0];
                mailDS.strTo = dataArr[1];
                mailDS.strReplyTo = dataArr[2];
                mailDS.lReceived = Long.parseLong(dataArr[3]);
                mailDS.lSentDate = Long.parseLong(dataArr[4]);
                mailDS.strCc = dataArr[5];
                mailDS.strBcc = dataArr[6];
                mailDS.lFolderId = Long.parseLong(dataArr[7]);
                mailDS.strBody = dataArr[8];
                mailDS.strContentType = dataArr[9];
                mailDS.lAccountId = Long.parseLong(dataArr[10]);

                //Just store the dataset, don't send it.
                tableModel.getEMailData().storeMail(mailDS);
                // The mail is only stored and the result is the mail count.
                ret = tableModel.getEMailData().size();
                break;
            default:
                ret = -1;
        }
        return ret;
    }

    /**
     * Test facade: sends a mail given as string array.
     * @param dataset Holds the mail values as string array in object.
     */
    public int sendEMail(final PassDataset dataset) {
        logger.entering(EMailPanel.class.getName(), "Test: sendMail()");
        // Uses the same eleven-field layout as insert for mails.
        if (dataset.object instanceof EMailDataset) {
            return -1;
        }
        String dataArr[] = (String[]) dataset.object;
        EMailDataset mailDS = new EMailDataset();
        mailDS.lOwnerid = Long.parseLong(dataArr[0]);
        mailDS.strFrom = dataArr[0];
        mailDS.strTo = dataArr[1];
        mailDS.strReplyTo = dataArr[2];
        mailDS.lReceived = Long.parseLong(dataArr[3]);
        mailDS.lSentDate = Long.parseLong(dataArr[4]);
        mailDS.strCc = dataArr[5];
        mailDS.strBcc = dataArr[6];
        mailDS.lFolderId = Long.parseLong(dataArr[7]);
        mailDS.strBody = dataArr[8];
        mailDS.strContentType = dataArr[9];
        mailDS.lAccountId = Long.parseLong(dataArr[10]);
        sendEMail(mailDS);
        // Returns the folder id after sending: 12 on success, since sendEMail sets it, otherwise
        // the value given in dataArr[7].
        return (int) mailDS.lFolderId;
    }

    /**
     * Test facade: updates an account (nInfo 0) or a mail's folder (nInfo 1).
     * @param dataset Holds the kind in nInfo and the values as string array in object.
     */
    public int update(final PassDataset dataset) {
        logger.entering(EMailPanel.class.getName(), "Test: update()");
        int ret;
        if (dataset.object instanceof EMailDataset) {
            return -1;
        }
        String dataArr[] = (String[]) dataset.object;
        switch (dataset.nInfo) {
            case 0:
                logger.finer("Test: update() ConfigDataset");
                ConfigDataset configDS = new ConfigDataset();
                configDS.lUId = Long.parseLong(dataArr[0]);
                // Only "1" marks the account as deleted; any other number clears the flag, and
                // non-numbers throw NumberFormatException.
                configDS.fDeleted = Integer.parseInt(dataArr[1]) == 1 ? true : false;
                configData.update(configDS);
                ret = 1;
                // The result tells which case was passed: 1 for a deleted account, 2 otherwise.
                if (configDS.fDeleted) {
                    ret = 1;
                } else {
                    ret = 2;
                }
                break;
            case 1:
                logger.finer("Test: update() EMailDataset");
                EMailDataset mailDS = new EMailDataset();
                mailDS.lUId = Long.parseLong(dataArr[0]);
                mailDS.lFolderId = Long.parseLong(dataArr[1]);
                // A fresh dataset carrying only uid and folder id is handed to update; the result
                // is the folder id that was given.
                tableModel.getEMailData().update(mailDS);

                ret = (int) mailDS.lFolderId;
                break;
            default:
                ret = -1;
        }
        return ret;
    }

    /**
     * Test facade: deletes an account (nInfo 0) or a mail (nInfo 1) by id,
     * or the mails selected in a search result.
     * @param dataset Holds the kind in nInfo and the id as string array in object.
     */
    public int delete(final PassDataset dataset) {
        logger.entering(EMailPanel.class.getName(), "Test: delete()");
        int i, ret;
        long id;
        if (dataset.object instanceof EMailDataset) {
            return -1;
        }
        // A SearchDataset deletes its selected results through deleteSelectedMails, with the same
        // trash confirmation, and always returns -1.
        if (dataset.object instanceof SearchDataset) {
            deleteSelectedMails(((SearchDataset) dataset.object).lSelectedResults);
            return -1;
        }
        String dataArr[] = (String[]) dataset.object;
        // The id is parsed before the kind is checked, so dataArr[0] must be numeric for every
        // kind.
        id = Long.parseLong(dataArr[0]);
        switch (dataset.nInfo) {
            case 0:
                logger.finer("Test: delete() ConfigDataset");
                // Linear search by uid; when no entry matches, i ends at size() and that index is
                // passed on unchanged.
                for (i = 0; i < configData.size() && ((ConfigDataset) configData.elementAt(i)).lUId != id; i++) {
                }
                configData.delete(i);
                ret = configData.size();
                break;
            case 1:
                logger.finer("Test: delete() EMailDataset");
                for (i = 0; i < tableModel.getEMailData().size() && tableModel.getEMailData().edElementAt(i).lUId != id; i++) {
                }
                tableModel.getEMailData().removeElementAt(i, true);
                ret = tableModel.getEMailData().size();
                break;
            default:
                ret = -1;
        }
        return ret;
    }

    /**
     * Deletes the marked mails.
     */
    public void deleteMarked() {
        tableModel.deleteMarked();
    }

    /**
     * Sets the state of an individual mail to read.
     * @param dataset Contains as .object the lUId of the mail to mark as read.
     */
    public void markToRead(final PassDataset dataset) {
        final long lid;
        // dataset.object must hold a Long; it is unboxed here, so a null throws
        // NullPointerException.
        lid = (Long) dataset.object;
        tableModel.markAsRead(lid);
    }

    /**
     * Test facade: reads all accounts (nInfo 0) or all mails of an account (nInfo 1).
     * @param dataset Holds the kind in nInfo and the id as string array in object.
     */
    public int readAll(final PassDataset dataset) {
        logger.entering(EMailPanel.class.getName(), "Test: readAll()");
        if (dataset.object instanceof EMailDataset) {
            return -1;
        }
        final String dataArr[] = (String[]) dataset.object;
        final int d;
        d = dataset.nInfo;
        final long id;
        // The id is parsed even for accounts, where it is not used afterwards, so dataArr[0] must
        // be numeric in both cases.
        id = Long.parseLong(dataArr[0]);
        switch (d) {
            case 0:
                logger.finer("Test: readAll() ConfigDataset");
                configData.readAll();
                return configData.size();
            case 1:
                logger.finer("Test: readAll() EMailDataset");
                // Reads the account's mails starting at time 0 with the flag true, the same call
                // readSince makes for a start time of 0.
                tableModel.getEMailData().readMailsFromInbox(id, 0L, true);
                return tableModel.getEMailData().size();

            default:
                return -1;
        }
    }

    /**
     * Test facade: reads the mails of an account since the given time.
     * @param dataset Contains the account id and the start time as string array.
     */
    public int readSince(final PassDataset dataset) {
        logger.entering(EMailPanel.class.getName(), "Test: readSince()");
        if (dataset.object instanceof EMailDataset) {
            return -1;
        }
        final String dataArr[] = (String[]) dataset.object;
        final long lid;
        lid = Long.parseLong(dataArr[0]);
        final long since;
        since = Long.parseLong(dataArr[1]);
        // The flag is true only for a start time of 0; e.g. {"7", "0"} performs the same read as
        // readAll for account 7.
        tableModel.getEMailData().readMailsFromInbox(lid, since, since == 0);
        return tableModel.getEMailData().size();
    }

    //Trigger a POP3 fetch.
    public int fetchPop(final PassDataset dataset) {
        logger.entering(EMailPanel.class.getName(), "Test: fetchPop()");
        if (dataset.object instanceof EMailDataset) {
            return -1;
        }
        final String dataArr[] = (String[]) dataset.object;
        final long lid;
        lid = Long.parseLong(dataArr[0]);
        // Triggers a fetch for the account and returns the mail count at the moment of return.
        tableModel.getEMailData().triggerFetch(lid);
        return tableModel.getEMailData().size();
    }

    /**
     * Test facade: returns some fields of an account (nInfo 0) or a mail (nInfo 1).
     * @param dataset Holds the kind in nInfo and the id as string array in object.
     */
    public Object getOne(final PassDataset dataset) {
        logger.entering(EMailPanel.class.getName(), "Test: getOne()");
        if (dataset.object instanceof EMailDataset) {
            return null;
        }
        final Object ret;
        final String dataArr[] = (String[]) dataset.object;
        // The id is parsed before the kind is checked, so dataArr[0] must be numeric.
        final long id = Long.parseLong(dataArr[0]);
        final String str[] = new String[4];
        EMailDataset mds;
        ConfigDataset cds;
        // Accounts give name, real name, address and POP3 host; mails give subject, received time,
        // From and To.
        switch (dataset.nInfo) {
            case 0:
                logger.finer("Test: getOne() ConfigDataset");
                cds = configData.cdElementWithId(id);
                str[0] = cds.strAccountName;
                str[1] = cds.strRealName;
                str[2] = cds.strEMail;
                str[3] = cds.strPOP3Host;
                ret = str;
                break;
            case 1:
                logger.finer("Test: getOne() EMailDataset");
                mds = tableModel.getDatasetWithId(id);
                str[0] = mds.strSubject;
                // The received time is turned into its decimal string, e.g. 1000 becomes "1000".
                str[1] = mds.lReceived + "";
                str[2] = mds.strFrom;
                str[3] = mds.strTo;
                ret = str;
                break;

            default:
                // An unknown kind returns the four-element array with every entry null.
                ret = str;
        }
        return ret;
    }

    /**
     * Tells the table model to write the local data.
     */
    public void writeLocalData() {
        logger.entering(EMailPanel.class.getName(), "writeLocalData()");
        long time = System.currentTimeMillis();
        tableModel.writeAllLocalData();
        // The elapsed write time in milliseconds is logged as the exiting message.
        logger.exiting(EMailPanel.class.getName(), "Time to write data: " + (System.currentTimeMillis() - time));
    }

    /**
     * First read on start: accounts, inbox and spam mails and signatures.
     */
    void readFirst() {
        logger.finer("EamailPanel: timeElapsed called once on Start for reading Data");
        // Accounts and signatures are read before any mails.
        configData.readAll();
        logger.finer("EamailPanel.timeElapsed(..) called, loading signature data...");
        signatureData.readAll();
        if (selectedFolder != null) {
            selectedFolder.getFolderId();
        }
        // The inbox is marked and read in every case; spam only when it is not yet marked, and it
        // is marked before reading so a concurrent folder change does not start a second load.
        markFolderLoaded(11L);
        tableModel.readMailsFromFolder(11L, null);
        if (!isFolderLoaded(16L)) {
            markFolderLoaded(16L);
            tableModel.readMailsFromFolder(16L, null);
        }
    }

    /**
     * Prints the given mails.
     */
    void handleButtonPrint(long[] mailIds) {
        logger.entering(EMailPanel.class.getName(), "handleButtonPrint()");
        // An empty id array only beeps and returns, before the cursor is changed.
        if (mailIds.length == 0) {
            getToolkit().beep();
            logger.exiting(EMailPanel.class.getName(), "handleButtonPrint()");
            return;
        }
        mainPane.setPluginCursor(this, Cursor.WAIT_CURSOR);
        for (int i = 0; i < mailIds.length; i++) {
            // Each mail is printed in turn through printDataset, which reads a missing body
            // synchronously first.
            printDataset(tableModel.getDatasetWithId(mailIds[i]));
        }
        mainPane.setPluginCursor(this, Cursor.DEFAULT_CURSOR);
        logger.exiting(EMailPanel.class.getName(), "handleButtonPrint()");
    }

    /**
     * Moves the given mails to the spam folder and selects the mail after the last moved one.
     */
    void moveMailsToSpam(long[] mailIds, long folderId) {
        mainPane.setPluginCursor(this, Cursor.WAIT_CURSOR);
        // The mail after the last selected row is remembered before the move, because moved mails
        // leave the filtered view.
        table.storeMailAfterLastSelectedMail();
        // Mails always go to folder 16, the spam folder.
        tableModel.moveEMails(mailIds, 16L);
        mainPane.setPluginCursor(this, Cursor.DEFAULT_CURSOR);
        // The remembered uid is turned into a model row and then into a view row before it is
        // selected.
        long nextMailId = table.getMailAfterLastSelectedMail();
        int row = tableModel.getRowFromUId(nextMailId);
        row = table.convertRowIndexToView(row);
        table.getSelectionModel().setSelectionInterval(row, row);
    }

    /**
     * Shows the selected mail in the preview; clears it for none or several mails.
     */
    void showPreview(long[] mailIds) {
        logger.entering(EMailPanel.class.getName(), "showPreview()");
        // Answer buttons are enabled for one or more selected mails and disabled for none or null.
        plugin.enableAnswerButtons(mailIds != null && mailIds.length > 0);
        if (mailIds != null && mailIds.length != 0) {
            // Several selected mails clear the preview instead of showing one of them.
            if (mailIds.length > 1) {
                previewPanel.clear();
            } else {
                long mailId = mailIds[0];
                // Reselecting the mail already shown returns early without reloading or marking
                // it.
                if (previewPanel.getEMailDataset() != null && mailId == previewPanel.getEMailDataset().lUId) {
                    logger.exiting(EMailPanel.class.getName(), "showPreview()", "same");
                    return;
                }
                EMailDataset mailDS = tableModel.getDatasetWithId(mailId);
                // A missing body or one longer than 9192 characters shows the wait text first,
                // while the body is read or the long text is set.
                if (mailDS.strBody == null || mailDS.strBody.length() > 9192) {
                    previewPanel.setWaitText();
                }
                if (mailDS.strBody == null) {
                    //the body is read asynchronously and shown on READBODY
                    String contentType = propertyData.getPropertyBoolean("email", "HtmlToText", false) ? "text/plain" : "text/html";
                    // The body is read with the last argument false; performDataChanged shows it
                    // on READBODY and marks the mail read there.
                    tableModel.getEMailData().readBody(mailDS, contentType, false);
                } else {
                    // With the body present the mail is shown at once and marked read through
                    // updateIsRead, the same as the READBODY path.
                    previewPanel.setEMailDataset(mailDS);
                    if (!mailDS.isRead()) {
                        mailDS.setIsRead(true);
                        tableModel.getEMailData().updateIsRead(mailDS);
                    }
                }
            }
            logger.exiting(EMailPanel.class.getName(), "showPreview()");
            return;
        }
        previewPanel.clear();
        logger.exiting(EMailPanel.class.getName(), "showPreview()", "only cleared");
    }
}
