package com.galvavo.alphaagent.safe;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.folder.FolderItem;
import com.galvavo.alphaagent._main.folder.FolderPanel;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.PassDataset;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.util.SimpleTimeListener;
import com.galvavo.libsi.util.SimpleTimer;
import com.galvavo.libsi.util.coder.Base64;
import com.galvavo.libsi.util.coder.RC4;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SafePanel extends JPanel implements IFolderConstants, SimpleTimeListener, ActionListener {

   private static final Logger logger = Logger.getLogger( SafePanel.class.getName() );

   private MainPane         mainPane;
   private JTextArea        textArea;
   private JComboBox        nameBox;
   private DefaultComboBoxModel nameModel;
   private FolderItem       folderItem;
   private JPasswordField   passwordField;
   private JButton          showButton;
   private SafeData         safeData;

   /** timer for reading data async */
   private SimpleTimer timer;
   private long        lElapsedTicks=-1000;

   public SafePanel(MainPane mainPane, SafePlugin plugin) {
      this.mainPane = mainPane;
      setLayout( new BorderLayout() );

      // den StorageManager suchen
      StorageList sd = MainController.getInstance().getStorageList();

      // SafeData Objekt intanziieren
      safeData = new SafeData( sd );
     
      initGUI();

      // Timer
      timer = new SimpleTimer( "SafePanel#SafePanel()", this, 1000 );
      timer.start();
   }

   /**
    * Grafisches Obbjekt aufbauen
    */
   private void initGUI() {
      logger.entering( SafePanel.class.getName(), "initGUI()" );

      JPanel topPanel = new JPanel();
      topPanel.add( new JLabel( "Name:" ) );

      nameModel = new DefaultComboBoxModel();
      SafeDataset safeDataset = new SafeDataset();
      safeDataset.setSaved( false);
      nameModel.addElement( safeDataset );
      nameBox = new JComboBox( nameModel );
      nameBox.setPreferredSize( new java.awt.Dimension( 200, 22 ) );
      topPanel.add( nameBox );

      topPanel.add( new JLabel("    ") );
      topPanel.add( new JLabel( "Passwort:" ) );
      passwordField = new JPasswordField( 10 );
      topPanel.add( passwordField );

      topPanel.add( new JLabel("    ") );
      showButton = new JButton( "Anzeigen" );
      showButton.addActionListener( this );
      topPanel.add( showButton );

      add( topPanel, BorderLayout.NORTH );

      textArea = new javax.swing.JTextArea();
      add( new JScrollPane(textArea), BorderLayout.CENTER );

      logger.exiting( SafePanel.class.getName(), "initGUI()" );
   }

   /**
    * das Plugin wird nun vom Benutzer aktiviert
    */
   public void activate() {
      nameBox.setEditable( true );

      // show data of the current folder
      folderChanged();
   }

   /**
    * das Plugin wird nun nicht mehr vom Benutzer verwendet
    */
   public void deactivate() {
   }

   /**
    * start up the plugin
    */
   public void startup() {
      logger.entering( SafePanel.class.getName(), "startup()" );

      // add menu item
      folderItem = new FolderItem( "Safe", 9L, FolderPanel.NOTEXPANDED );
      folderItem.setAllowsChildren( true );
      mainPane.addFolderItem( null, folderItem, FolderPanel.NOTEXPANDED, null, false );

      logger.exiting( SafePanel.class.getName(), "startup()" );
   }

   /**
    * shutdown the plugin
    */
   public void shutdown() {
      timer.kill();
   }

   /** der Ordner wurde verändert -> Daten aktuallisieren */
   public void folderChanged() {
      long lFolderId = mainPane.getFolderId();

      // aus der Safe Daten-Klasse den aktuellen Ordner extrahieren
      // falls da was gefunden wird, das in der ComboBox anzeigen
      nameModel.removeAllElements();
      for ( int i=0; i<safeData.size(); i++ ) {
         if ( safeData.sdElementAt(i).getFolderId()==lFolderId ) {
            nameModel.addElement( safeData.sdElementAt(i) );
         }
      }
 
      // Felder freistellen
      passwordField.setText( "" );
      textArea.setText ( "" );
   }

   private String currentPassword() {
      String sPwd = new String( passwordField.getPassword() );
      // Zur Not als Passwort die User Id übergerben
      if ( sPwd.length()==0) {
         sPwd = CurUser.getUserId()+"";
      }

      return sPwd;
   }

   /**
    * Handler für Aktionen an der Oberfläche durchführen
    */
   @Override
   public void actionPerformed( ActionEvent ae ) {
      if ( ae.getActionCommand().equals( "Speichern" ) ) {

         // Den aktuellen Unterordner besorgen
         long lFolderId = mainPane.getSubFolderId();
         if (lFolderId<0 || nameModel.getSelectedItem()==null) {
            getToolkit().beep();
            return;
         }

         SafeDataset safeDataset;

         if (nameModel.getSelectedItem() instanceof String) {
            // Ein neuer Eintrag wurde gemacht
            safeDataset = new SafeDataset();
            safeDataset.setName( (String)nameModel.getSelectedItem() );
            safeDataset.setSaved( false );
            // the empty entry of "Neu" is replaced by this one
            for (int i = nameModel.getSize() - 1; i >= 0; i--)
               if (!((SafeDataset)nameModel.getElementAt(i)).isSaved()) nameModel.removeElementAt(i);
         } else {
            // Es wurde ein bestehender Eintrag abgespeichert
            safeDataset = (SafeDataset)nameModel.getSelectedItem();
         }

         // den Eincodierten String aus dem Textfeld extrahieren
         RC4 rc4 = new RC4();
         String sEncText = rc4.encodeToHex( textArea.getText(), currentPassword() );

         // den Datensatz übergeben
         safeDataset.setName( nameBox.getSelectedItem().toString() );
         safeDataset.setText( sEncText );
         safeDataset.setFolderId( lFolderId );

         if ( safeDataset.isSaved() ) {
            // Dies ist ein vorhandener Eintrag
            // am Server sichern
            safeData.update( safeDataset, true );
         } else {
            // Dies ist ein neuer Eintrag
            // Einfügen und am Server sichern
            nameModel.addElement( safeDataset );
            nameModel.setSelectedItem( safeDataset );
            safeData.insert( safeDataset );
         }
      } else if ( ae.getSource() == showButton ) {
         SafeDataset sds = (SafeDataset)nameBox.getSelectedItem();
         if (sds==null) {
            getToolkit().beep();
            return;
         }

         RC4 rc4 = new RC4();
         if ( sds.getEncText() == null ) {
            mainPane.setPluginCursor( this, Cursor.WAIT_CURSOR);
            safeData.readBody( sds );
            mainPane.setPluginCursor( this, Cursor.DEFAULT_CURSOR );
         }

         // Nun den eingecodierten String wieder in den Klar-Text wandeln
         String sDecText = rc4.decodeFromHex( sds.getEncText(), currentPassword() );

         // Nun alles in das Textfeld übertragen
         textArea.setText( sDecText );
      } else if ( ae.getActionCommand().equals( "Hilfe" ) ) {
         JOptionPane.showMessageDialog( this, 
                                        "Dieser Safe ist nur eine kleine Demo, welche zeigen soll, wie man Plugins für den AlphaAgent erstellt.\n"+
                                        "Im großen Textfeld können Sie geheime Informationen, wie z.B. Passwörter ablegen.\n"+
                                        "Diese Informationen können Sie mit einem Namen kennzeichnen und mit einem Passwort schützen.\n"+
                                        "Haben Sie dies getan, so betätigen Sie den Button \"Speichern\". Die Daten werden dann mit\n"+
                                        "einem Verschlüsselungsverfahren (RC4) kodiert in der Datenbank gespeichert. Die Daten können\n"+
                                        "zu einem späteren Zeitpunkt nur durch erneute Eingabe des Passwortes sichtbar gemacht werden." );
      } else if ( ae.getActionCommand().equals( "Neu" ) ) {
         // Neuen leeren Eintrag einfügen
         SafeDataset safeDataset = new SafeDataset();
         safeDataset.setSaved( false );
         nameModel.addElement( safeDataset );
         nameModel.setSelectedItem( safeDataset );
         // Felder freistellen
         passwordField.setText( "" );
         textArea.setText ( "" );
      } else if ( ae.getActionCommand().equals( "Löschen" ) ) {
         // Einen Entrag löschen
         SafeDataset sds = (SafeDataset)nameModel.getSelectedItem();
         if (sds==null) {
            getToolkit().beep();
            return;
         }

         // Sicherheitsabfrage
         int iRet = JOptionPane.showConfirmDialog( this, "Den Eintrag '"+sds.getName()+"' wirklich löschen?", "Achtung!", JOptionPane.YES_NO_OPTION );
         if (iRet!=JOptionPane.YES_OPTION) {
            return;
         }

         safeData.delete( sds );
         folderChanged();
      }
   }

   /**
    * called from timer : 1 tick / second
    */
   @Override
   public void handleTimeElapsed( SimpleTimer t ) {
      // read data from server
      lElapsedTicks ++;
      if ( lElapsedTicks<0 && isVisible() ) lElapsedTicks = 0;
      if ( lElapsedTicks<0 )                return;
      if ( lElapsedTicks == 0 ) 
      {
         mainPane.setPluginCursor( this, Cursor.WAIT_CURSOR );

         safeData.readAll( true );
         
         folderChanged();

         mainPane.setPluginCursor( this, Cursor.DEFAULT_CURSOR );

         return;
      }
   }
   
   /**
    * Handler für das Einfügen von Daten
    * @param data Nutzer Daten
    * @return Einfügeposition
    */
   public int insert( PassDataset data ) {
      Object[] objArr = (Object[])data.object;
      // Ein Safe-Dataset intanziieren, den neuen Text übergeben und
      // das gesamte Objekt an die SafeData-Klasse guben
      SafeDataset sds = new SafeDataset();
      sds.setUId( (Long)objArr[0] );
      
      Base64 base64 = new Base64( "" );
      base64.setLineLength(0);
      String sEnc = base64.encode( (byte[])objArr[1] );

      sds.setEncText( sEnc );

      // Anmeldung des Datensatzes
      return safeData.insert( sds );
   }
   /**
    * Handler für das auslesen von Daten
    * @param data Nutzer Daten
    * @return Daten
    */
   public Object read( PassDataset data ) {
      long lUId = (Long)data.object;

      // das jeweilige Dataset in der Liste suchen, die Liste wird bei Bedarf gelesen
      SafeDataset sds = safeData.sdElementWidthId( lUId );
      if ( sds==null && safeData.readAll( true ) )
         sds = safeData.sdElementWidthId( lUId );

      if ( sds.getEncText()==null )
         safeData.readBody( sds );

      // Den im Data-Objekt gebuffereten Base64-String nun in ein Binärarray
      // wandeln
      Base64 b64 = new Base64();
      return b64.decode( sds.getEncText() );
   }
}
