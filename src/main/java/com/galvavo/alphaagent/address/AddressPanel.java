package com.galvavo.alphaagent.address;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.CaptionPanel;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.data.AddressVO;
import com.galvavo.alphaagent._main.dlg.ModifyDlg;
import com.galvavo.alphaagent._main.util.SearchDataset;
import com.galvavo.alphaagent.address.addressdlg.AddressDlg;
import com.galvavo.alphaagent.address.searchdlg.SearchDlg;
import com.galvavo.lib.event.DialogCloseEvent;
import com.galvavo.lib.event.IDialogCloseListener;
import com.galvavo.lib.swing.ContextMenu;
import com.galvavo.lib.swing.HighLightButton;
import com.galvavo.lib.swing.ProgressDialog;
import com.galvavo.lib.swing.Tool;
import com.galvavo.lib.swing.event.IContextMenuListener;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.event.AlphaEvent;
import com.galvavo.libalphasi._main.event.IAlphaEventListener;
import com.galvavo.libsi.event.DataChangedEvent;
import com.galvavo.libsi.event.IDataChangedListener;
import com.galvavo.libsi.util.SimpleTimeListener;
import com.galvavo.libsi.util.SimpleTimer;
import com.galvavo.libsi.util.Tools;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

/**
 * This class is the main address window where all the addresses are displayed.
 * 
 * The addresses are loaded from local data or from the server. After loading,
 * the changes are read periodically, so the address book stays up to date.
 */
public class AddressPanel extends JPanel implements IDialogCloseListener,
      IContextMenuListener, Constants, IPropertyCSPConstants, IAlphaEventListener, IDataChangedListener,
      SimpleTimeListener, ClipboardOwner, ActionListener {

   private static final Logger        logger                   = Logger.getLogger(AddressPanel.class.getName());
   private static       String        showAllCategoriesText    = L.get("AddressPanel.ShowAllCategories");

   // for accessing the table when clicked and so...
   AddressTable                       addressTable;

   // this data model contains the real address data
   AddressTableModel                  addressTableModel;
   public AddrData                    vAD;

   // sorts and filters the rows of the address table
   TableRowSorter                     rowSorter;
   JScrollPane                        scrollPane;
   MainPane                           mainPane;

   // used for automatic refresh-read of address data
   private SimpleTimer                refreshTimer;
   private PropertyData               propertyData;
   private String                     briefAddressLabel        = "Briefadr. in Zw.-Ablage";

   private String                     copyAsNewLabel           = "Neu (als Kopie)";

   private long                       elapsedTicks             = -1000;
   private long                       updateInterval;
   private boolean                    active                   = false;             // if active, loading shows a progress dialog and wait cursor
   private AddrDataset                contextDataset           = null;              // dataset for which the context menu is activated

   public AddressPanel(MainPane mainframe, CaptionPanel cap) {
      super(new BorderLayout());

      mainPane = mainframe;

      // first, we are getting the properties used by the address module
      propertyData = PropertyData.getInstance();

      // read all the information from persistent store
      propertyData.readAll("address");

      // this value how often we read the data
      updateInterval = propertyData.getPropertyInt("address", "UpdateInterval", 60);

      // an object that holds a reference to the (for now) empty vector with (soon to be) the contacts
      vAD = new AddrData(MainController.getInstance().getStorageList());

      // this object wants to hear when the data changes
      vAD.addDataChangedListener(this);

      // a TableModel holds the data
      // we create this table model here and pass the vector with contacts there
      addressTableModel = new AddressTableModel(vAD);

      // with the addressTableModel that holds the data, we now build the table
      addressTable = new AddressTable(addressTableModel, this);

      // the header of the table shows a tooltip to describe the sorting feature
      addressTable.getTableHeader().setToolTipText("Klick zum Sortieren");

      // with this mode, the columns we set proper sizes for don't get autowidth-ed
      addressTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

      // we need a rowSorter: 
      rowSorter = new TableRowSorter<>(addressTable.getModel());

      // it's updateable, and 
      rowSorter.setSortsOnUpdates(true);

      // ... will be used in the address table
      addressTable.setRowSorter(rowSorter);

      // this fills every row with wanted background color and foreground color
      addressTable.setDefaultRenderer(Object.class, new AddressRenderer(propertyData));

      // multiple selections are possible 
      addressTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

      // the table needs a container to be viewed properly
      scrollPane = new JScrollPane(addressTable);

      add(scrollPane, BorderLayout.CENTER);

      // timer firing every second for updates
      refreshTimer = new SimpleTimer("AdressPanel#AdressPanel()", this, 1000);
      refreshTimer.start();

      try {
         SwingUtilities.invokeLater(new ColumnsInitTask(this));
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      // enable search on the caption
      cap.enableSearch(true);

      // register there for alpha event listening
      cap.addAlphaEventListener(this);
   }

   /**
    * Implements the search.
    * 
    */
   public boolean performAlphaEvent(AlphaEvent ae) {
      // simply passing no event through if another action
      if (ae.getAction() != AlphaEvent.SEARCH) {
         return false;
      }

      // getting the search phrase
      String s = (String)ae.getObject();

      /*
       * we simply delegate the search requests to the filter functionality of JTable
       * so we create an address row filter on our contacts
       * with the search string
       */
      if (s != null && s.length() != 0) {
         rowSorter.setRowFilter(new AddressRowFilter(s));
      }
      // else for empty string just remove the filter
      else {
         rowSorter.setRowFilter(null);
      }

      return true;
   }

   /**
    * Reads the data from local storage or server and shows it
    *
    */
   public void init() {
      if (active) {
         mainPane.setPluginCursor(this, Cursor.WAIT_CURSOR);
      }

      // progress dialog while loading
      ProgressDialog pDlg = new ProgressDialog(mainPane.getMainFrame(), "Adressen laden", 0, 1000);

      // ... showing if active
      pDlg.setVisible(active);

      boolean bSucceeded = false;
      logger.finest("Starting readAll(" + active + ")... ");

      // read from local data, unless in run mode 4,
      // if offline data is to be used
      if (RuntimeInfo.getRunMode() != 4 && (AlphaAgent.getProperties().getProperty("AlwaysUseOfflineData",
              "true").compareToIgnoreCase("true") == 0)) {
         bSucceeded = vAD.readAllLocalData(pDlg);
      }
      // read from server if not already successful
      if (!bSucceeded) {
         bSucceeded = vAD.readAll();
      }

      logger.finest("readAll(..) done width result=" + bSucceeded + ".");

      // this will close the progress dialog
      pDlg.dispose();

      /*
       * if contacts are read a refresh is forced
       */
      if (vAD.size() > 0) {
         addressTableModel.fireTableDataChanged();
      }
      // just to be sure the data is in the table, it's refreshed again
      addressTable.repaint();

      // also now the normal operation cursor is set to the mainframe
      if (active) {
         mainPane.setPluginCursor(this, Cursor.DEFAULT_CURSOR);
      }
   }

   /**
    * All the sizing and placement stuff is done with this function.
    * 
    */
   public void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);

      try {
         SwingUtilities.invokeLater(new BoundsUpdateTask(this));
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public void activate() {
      active = true;
   }

   public void deactivate() {
      active = false;
   }

   /**
    * Called on application end; stops the refresh timer.
    */
   public void shutdown() {
      refreshTimer.kill();
   }

   // delivers the custom names for the categories

   private String[] getCategoryNames() {
      String[] strReturn = new String[64];
      String numStr;
      String strDefault;
      for (int i = 1; i <= 64; i++) {
         if (i > 9) {
            numStr = "" + i;
         } else {
            numStr = "0" + i;
         }
         strDefault = "Kategorie " + numStr;
         strReturn[i - 1] = propertyData.getProperty("address", "CategoryName" + numStr, strDefault);
      }
      return strReturn;
   }

   // displays a context menu for choosing the shown categories

   public void showContextMenuOptions(int x, int y) {
      String[] strContextItems = getCategoryNames();

      String[] strMenuItems = new String[strContextItems.length + 2]; // +2 because of show all, and separator
      boolean[] bEnabled = new boolean[strMenuItems.length];
      Boolean[] bIsCheckbox = new Boolean[strMenuItems.length];
      Boolean[] bIsChecked = new Boolean[strMenuItems.length];

      strMenuItems[0] = showAllCategoriesText;
      strMenuItems[1] = "-";

      bEnabled[0] = true;
      bEnabled[1] = false;

      bIsChecked[1] = null; // separator is no checkbox
      bIsCheckbox[0] = null; // 'Show all' has no checkbox
      bIsCheckbox[1] = null; // thus the separator has no checkbox

      boolean allDefault = true;

      for (int i = 2; i < bIsChecked.length; i++) {
         strMenuItems[i] = strContextItems[i - 2];

         bEnabled[i] = true;
         bIsCheckbox[i] = null;
         String numStr;
         if ((i - 1) > 9) {
            numStr = "" + (i - 1);
         } else {
            numStr = "0" + (i - 1);
         }
         bIsChecked[i] = propertyData.getPropertyBoolean("address", "ShowCategory" + numStr, true);

         if (!bIsChecked[i]) {
            // if only one category isn't checked 
            // then the 'all' item isn't marked, too
            allDefault = false;
         }
      }

      // if all categories are shown, only the 'show all' item is checked
      if (allDefault) {
         bIsChecked[0] = true;

         // and there is no need to check the other checkboxes
         for (int i = 2; i < bIsChecked.length; i++) {
            bIsChecked[i] = false;
         }
      } 
      // there are some filtered categories
      else {
         bIsChecked[0] = false;
         // no need to change the flags of others
      }
      new ContextMenu(mainPane.getToolBar(), strMenuItems, bEnabled, bIsCheckbox, bIsChecked,
            x, y, null, this);
   }

   // if a button is clicked

   public void actionPerformed(ActionEvent e) {
      // user requested help
      if (e.getActionCommand().equals("Hilfe")) {
         mainPane.showHelp();
      }

      // create a new contact
      if (e.getActionCommand().equals("Neu")) {
         handleAddrDlg(-1);
      }

      // to delete some contacts there are the following event code lines involved

      if (e.getActionCommand().equals("L\u00f6schen")) {
         // chosen contacts to delete are this way retrieved
         int[] iSelectedRows = addressTable.getSelectedRows();

         if (iSelectedRows.length == 0) {
            // nothing selected, nothing to delete
            getToolkit().beep();
            return;
         }

         long[] lId = new long[iSelectedRows.length];
         for (int i = 0; i < iSelectedRows.length; i++) {
            iSelectedRows[i] = addressTable.convertRowIndexToModel(iSelectedRows[i]);
            lId[i] = addressTableModel.getDS(iSelectedRows[i]).getUId();
         }

         // ... and then for each of them
         for (int i = 0; i < iSelectedRows.length; i++) {
            AddrDataset adToDel = addressTableModel.getAddrWithId(lId[i]);
            // only contacts the user may modify can be deleted
            if (!adToDel.canModify()) {
               JOptionPane.showMessageDialog(this, "Sie haben keine Rechte diese Adresse zu l\u00f6schen.");
               return;

            }

            ModifyDlg modDlg = new ModifyDlg(Tool.getParentFrame(this), adToDel.ai, false, ModifyDlg.MODE_DELETE);
            modDlg.setText(adToDel.getAddrString(true));
            modDlg.setVisible(true);

            if (modDlg.getResult() == ModifyDlg.RES_MODIFY_NONE) {
               return;
            }

            vAD.delete(adToDel, modDlg.getResult() == ModifyDlg.RES_MODIFY_WITH_ATTENDEES);

         }
         addressTableModel.fireTableDataChanged();

         addressTable.repaint();
      }

      // the options menu
      if (e.getActionCommand().equals("Adressen...") || e.getActionCommand().equals("Einstellungen")) {

         if (e.getID() == HighLightButton.EVT_RIGHT_BUTTON_PRESSED) {
            HighLightButton b = (HighLightButton)e.getSource();

            showContextMenuOptions(b.getLocation().x, b.getHeight() + 3);
            return;
         } else if (e.getID() == HighLightButton.EVT_LEFT_BUTTON_PRESSED) {
            return;
         }

         SwingUtilities.invokeLater(new OptionsDialogTask(this));

      }

      // read the latest changes
      if (e.getActionCommand().equals("Aktualisieren")) {
         vAD.readNew();
      }

      // open the search dialog
      if (e.getActionCommand().equals("Suchen")) {
         SearchDlg sDlg = new SearchDlg(mainPane, this, vAD);
         sDlg.setVisible(true);
      }
   }

   // opens a dialog for editing/creation of new contact
   // @param iSelRow row of the table, negative for a new contact

   public void handleAddrDlg(int iSelRow) {
      AddrDataset ad = null;
      AddrDataset adOld = null;

      // if any row is defined, we take its contact for editing
      if (iSelRow >= 0) {
         ad = addressTableModel.getDS(iSelRow);
         // keep a copy of the original
         adOld = (AddrDataset) ad.clone();
      } 
      // in this else block a new contact will be initiated
      else {
         ad = new AddrDataset();
         // default category
         ad.lCategory = 1L << propertyData.getPropertyInt("address", "DefaultCategory", 0);

         // default access right
         ad.ai.setAccess(propertyData.getPropertyBoolean("address", "DefaultWriteAccess", true) ? (byte) 3 : (byte) 2);
      }
      // firing up the dialog to edit or create the contact
      AddressDlg adDlg = new AddressDlg(this, mainPane, vAD, ad, adOld);
      adDlg.addDialogCloseListener(this);

      adDlg.setVisible(true);
   }

   // called by the dialog where we earlier edited the contact

   public void performDialogClose(DialogCloseEvent ev) {
      // is only for the right owner and if OK clicked
      if (ev.getOwner() == this && ev.getAction() == DialogCloseEvent.CLOSE_OK) {
         // we get back an array with 2 entries
         Object[] obj = (Object[]) ev.getObject();

         // ... the first of this always being an AddrDataset
         AddrDataset addrDataset = (AddrDataset) obj[0];
         // ... while the 2nd might be there or not - depending on if edited or new
         AddrDataset oldDS = null;
         if (obj[1] != null) {
            oldDS = (AddrDataset) obj[1];
         }

         // this will execute the real update or insert
         vAD.insertOrUpdate(addrDataset, oldDS);

         addressTableModel.fireTableDataChanged();

         try {
            SwingUtilities.invokeLater(new RepaintTableTask(this));
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         // updating the safe

         // if there are any image-informations in the DS
         // and it changed by edit-save
         if (addrDataset.getImageId() > 0 && (oldDS == null || addrDataset.getImageId() != oldDS.getImageId())) {
            ImageIcon aic = addrDataset.getImageIcon();
            long lId = addrDataset.getImageId();

            // render the icon into an image and encode it as PNG
            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
            BufferedImage image = new BufferedImage(aic.getIconWidth(), aic.getIconHeight(),
                  BufferedImage.TYPE_INT_RGB);
            image.getGraphics().drawImage(aic.getImage(), 0, 0, new JLabel());
            try {
               ImageIO.write(image, "png", imageStream);
            } catch (IOException ex) {
               ex.printStackTrace();
            }
            byte[] imageBytes = imageStream.toByteArray();

            // now we need to pack the data
            PassDataset psData = new PassDataset();
            psData.objFrom = this;
            psData.strPlugin = "Safe";
            Object[] data = new Object[2];
            data[0] = new Long(lId);
            data[1] = imageBytes;
            psData.object = data;
            psData.nAction = IPassDataListener.PDA_INSERT;

            // and sending the data to main controller
            MainController.getInstance().processPassData(psData);

         }

      }
   }

   // with this we edit a contact from another plugin
   // @param ulId unique Id of an contact

   public void handleAddrDlg(long ulId) {
      for (int i = 0; i < vAD.size(); i++) {
         if (vAD.adElementAt(i).getUId() == ulId) {
            handleAddrDlg(i);
            return;
         }
      }
   }

   /**
    * Something somewhere changed the data and this listener knows about it.
    * So it is told, that the data changed, so the fired-event has to be sent
    * 
    */
   public void performDataChanged(DataChangedEvent dce) {
      addressTableModel.fireTableDataChanged();
      try {
         SwingUtilities.invokeLater(new DataChangedTask(this));
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * this is called from the simple timer every second
    * with that there is done the reading function call
    */
   public void handleTimeElapsed(SimpleTimer st) {
      elapsedTicks++;

      // on the first tick while visible: load the data and share the width equally among the columns
      if (elapsedTicks < 0 && isVisible()) {
         init();
         elapsedTicks = 0;
         int iWidthCol;
         int iWidthTotal = getSize().width;
         int iNrColumns = addressTable.getColumnModel().getColumnCount();
         iWidthCol = iWidthTotal / iNrColumns;

         for (int i = 0; i < iNrColumns - 1; i++) {
            addressTable.getColumnModel().getColumn(i).setPreferredWidth(iWidthCol);
         }
         // last column takes the remaining width
         addressTable.getColumnModel().getColumn(iNrColumns - 1).setPreferredWidth(
               iWidthTotal - (iNrColumns - 1) * iWidthCol);
      }

      if (elapsedTicks <= 0) {
         return;
      }

      // read new data every update interval if the storage list is empty,
      // otherwise only every sixth update interval
      if (elapsedTicks % updateInterval == 0
            && (MainController.getInstance().getStorageList().size() == 0 || elapsedTicks % (6 * updateInterval) == 0)) {
         vAD.readNew();
      }
   }

   public void importCSVContacts(File selectedFile) {
      ImportCSVAddresses importThread = new ImportCSVAddresses(this, vAD, selectedFile, -1);
      importThread.start();
   }

   public void importVCardContact(File selectedFile) {
      ImportVCardContact importThread = new ImportVCardContact(this, vAD, selectedFile);
      importThread.start();
   }

   /**
    * Export the given contacts to a CSV file.
    * 
    * @param strFile path of the CSV file
    * @param aData contacts to export
    * 
    */
   public void exportCSVContacts(String strFile, AddrData aData) {
      try {
         RandomAccessFile csvFile = new RandomAccessFile(strFile, "rw");

         // header
         csvFile.write(AddrDataset.getCSVHeader().getBytes("UTF-8"));

         // contacts
         for (int i = 0; i < aData.size(); i++) {
            AddrDataset ad = aData.adElementAt(i);
            csvFile.write(ad.getCSVDataset().getBytes("UTF-8"));
         }

         // if file is shorter than before its old content
         csvFile.setLength(csvFile.getFilePointer());

         // don't forget to close it
         csvFile.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public void importSNPlanerAddresses(File selectedFile) {
      ImportSNPlanerAddresses impThread = new ImportSNPlanerAddresses(this, vAD, selectedFile);
      impThread.start();
   }

   /**
    * Returns the pass dataset of the contact with the given id, or null if there is none.
    */
   public Object getPassDataAddress(long lNumber) {
      for (int i = 0; i < vAD.size(); i++) {
         if (vAD.adElementAt(i).getUId() == lNumber) {
            return vAD.adElementAt(i).getAddressPassDataset();
         }
      }
      return null;
   }

   // return all the addresses in the system

   public Object getPassDataAddresses() {
      Vector vecReturn = new Vector(vAD.size());
      for (int i = 0; i < vAD.size(); i++) {
         vecReturn.addElement(vAD.adElementAt(i).getAddressPassDataset());
      }
      return vecReturn;
   }

   /**
    * Inserts a new address, who is in the PassDataset
    * @param psData
    */
   public int insert(PassDataset psData) {
      if (psData.object instanceof AddrDataset) {
         return -1;
      }
      if (psData.object instanceof AddressVO) {
         AddressVO avo = (AddressVO) psData.object;
         AddrDataset ad = new AddrDataset(avo);
         return vAD.insert(ad, true);
      }
      // id and last name as strings
      String[] strData = (String[]) psData.object;

      AddrDataset ad2 = new AddrDataset();
      ad2.setUId(Long.parseLong(strData[0]));
      ad2.strLastName = strData[1];

      return vAD.insert(ad2, true);
   }

   // similar to insert() update the existing address

   public int update(PassDataset psData) {
      if (psData.object instanceof AddrDataset) {
         return -1;
      }
      if (psData.object instanceof AddressVO) {
         AddressVO avo = (AddressVO) psData.object;
         AddrDataset ad = new AddrDataset(avo);
         ad.setLastName(avo.getLastName());
         ad.setFirstName(avo.getFirstName());
         ad.setStreet(avo.getStreet());
         ad.setZipcode(avo.getZipcode());
         ad.setCity(avo.getCity());
         return vAD.update(ad, true);
      }

      // id and last name as strings
      String[] strData = (String[]) psData.object;

      AddrDataset ad2 = new AddrDataset();
      ad2.setUId(Long.parseLong(strData[0]));
      ad2.strLastName = strData[1];

      return vAD.update(ad2, true);
   }

   // same as name says 

   public void delete(PassDataset psData) {
      if (psData.object instanceof AddrDataset) {
         return;
      }

      // the id as string
      String[] strData = (String[]) psData.object;
      long lId = Long.parseLong(strData[0]);

      int i = 0;

      while (i < vAD.size() && vAD.adElementAt(i).getUId() != lId) {
         i++;
      }

      if (i < vAD.size()) {
         vAD.delete(vAD.adElementAt(i), false);
      }
   }

   // reads all contacts and returns their number

   public int readAll(PassDataset psData) {
      if (psData.object instanceof AddrDataset) {
         return -1;
      }

      vAD.readAll();

      return vAD.size();
   }

   // as the name promises we return only one contact

   public Object getOne(PassDataset psData) {
      if (psData.object instanceof AddrDataset) {
         return null;
      }

      switch (psData.nSubAction) {
         case IPassDataListener.PDA_SUBACTION_ONE: {
            long lId = Long.parseLong(((String[]) psData.object)[0]);
            int i = 0;

            while (i < vAD.size() && vAD.adElementAt(i).getUId() != lId) {
               i++;
            }
            if (i >= vAD.size()) {
               return null;
            }
            // i now holds the wanted pos in the vector
            return new String[] { vAD.adElementAt(i).strLastName };
         }

         case IPassDataListener.PDA_SUBACTION_ONE_AS_STRING: {
            // NOTE: is of type long here
            long lId = ((Long) (psData.object)).longValue();
            if (lId <= 0) {
               return "";
            }
            int i = 0;

            while (i < vAD.size() && (vAD.adElementAt(i).getUId() != lId && vAD.adElementAt(i).getGroupId() != lId)) {
               i++;
            }

            if (i >= vAD.size()) {
               return "Kein Zugriffsrecht auf diese Adresse";
            }
            return (vAD.adElementAt(i)).getAddrString(true);
         }
      }

      return null;
   }

   // returns an empty string array with one entry per contact

   public Object getFieldAll(PassDataset psData) {
      return new String[vAD.size()];
   }

   // opens a contextual menu for the selected entry
   // @param xPos horizontal pos of click
   // @param yPos vertical of click
   // @param nSelRow which item y-wise selected in table

   public void createContextMenu(int xPos, int yPos, int nSelRow) {
      contextDataset = addressTableModel.getDS(nSelRow);
      String[] strLabels = { briefAddressLabel, copyAsNewLabel };
      boolean[] bEnable = { true, true };

      new ContextMenu(addressTable, strLabels, bEnable, xPos, yPos, this);

   }

   // received request from other plugin to search for something

   public Object performSearch(PassDataset psData) {
      SearchDataset sd = (SearchDataset) (psData.object);
      sd.strSearchResults = addressTableModel.search(sd.strSearchPhrase, sd.strFieldNames, sd.nSearchRules);
      psData.object = sd;
      return psData;
   }

   // opens the address dialog for the first selected result

   public Object showSearchResults(PassDataset psData) {
      long[] lSelUIds = null;
      if (psData.object instanceof SearchDataset) {
         SearchDataset sd = (SearchDataset) (psData.object);
         lSelUIds = sd.lSelectedResults;
      } else {
         lSelUIds = new long[1];
         lSelUIds[0] = ((Long) (psData.object)).longValue();
      }

      // the ID specified by calling plugin that shall be shown
      // this can also be a group id
      long ulId = lSelUIds[0];

      // if no contact has this id, take the first contact of the group with this id
      if (vAD.adElementWithId(ulId) == null) {
         for (int i = 0; i < vAD.size(); i++) {
            if ((vAD.adElementAt(i)).getGroupId() == ulId) {
               ulId = vAD.adElementAt(i).getUId();
               break;
            }
         }
      }

      handleAddrDlg(ulId);

      // done
      return psData;
   }

   // writes all contacts to local storage

   public void writeLocalData() {
      long lStart = System.currentTimeMillis();
      vAD.writeAllLocalData();
      logger.exiting(AddressPanel.class.getName(),
            "Time to write data: " + (System.currentTimeMillis() - lStart));
   }

   public void actionPerformedContextMenu(ActionEvent e, Object[] oParams) {
      // here's handling the contextual menu events

      // copy as a new address
      if (e.getActionCommand().equals(copyAsNewLabel)) {
         // a contact by this ID shall be copied
         long lId = contextDataset.getUId();

         if (lId < 0) {
            return;
         }
         AddrDataset ad = vAD.adElementWithId(lId);

         // trying to copy it as a new one
         AddrDataset newDataset = (AddrDataset) ad.clone();
         // for this new contact we initialize the ID with a new unique one
         newDataset.setUId(Tools.getUniqueId());
         // and, as a new contact, no group yet: it gets one of its own when it is sent with attendees
         newDataset.setGroupId(0);

         AddressDlg adDlg = new AddressDlg(this, mainPane, vAD, newDataset, null);
         adDlg.addDialogCloseListener(this);

         adDlg.setVisible(true);
      }

      // just put the contact as formatted brief address into the clipboard
      if (e.getActionCommand().equals(briefAddressLabel)) {
         String s = contextDataset.getAddrString(true);
         Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s), this);
         return;
      }

      // if the all item is clicked
      if (e.getActionCommand().equals(showAllCategoriesText)) {
         for (int i = 1; i <= 64; i++) {
            String numStr;
            if (i > 9) {
               numStr = "" + i;
            } else {
               numStr = "0" + i;
            }

            if (propertyData.getPropertyBoolean("address", "ShowCategory" + numStr,
                  true) == true) {
               continue;
            }

            // finally we save the new property set
            propertyData.setPropertyBoolean("address", "ShowCategory" + numStr, true);

         }
      } 
      // we show only one category
      else {
         String[] strCategories = getCategoryNames();
         int nCat = -1;
         // finding out the chosen category
         for (int j = 0; j < strCategories.length; j++) {
            if (e.getActionCommand().equals(strCategories[j])) {
               nCat = j;
            }
         }

         if (nCat >= 0) {
            for (int i = 1; i <= 64; i++) {
               String numStr;
               if (i > 9) {
                  numStr = "" + i;
               } else {
                  numStr = "0" + i;
               }

               Boolean bCheck = new Boolean(i - 1 == nCat);

               // only changed values are written
               if (propertyData.getPropertyBoolean("address", "ShowCategory" + numStr,
                     true) == bCheck.booleanValue()) {
                  continue;
               }

               // finally we save the new property set
               propertyData.setPropertyBoolean("address", "ShowCategory" + numStr, bCheck);
            }
         }
      }

      // the category change replaces any search filter
      rowSorter.setRowFilter(new AddressRowFilter(null));

      // need to redraw the table after changing properties 
      addressTable.repaint();
   }

   @Override
   public void lostOwnership(Clipboard clipboard, Transferable contents) {
      // nothing to do
   }

}
