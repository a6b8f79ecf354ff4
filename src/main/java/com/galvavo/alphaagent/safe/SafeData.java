package com.galvavo.alphaagent.safe;

import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi._main.data.AbstractData;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.event.DataChangedEvent;
import com.galvavo.libsi.xml.Util;

/**
 * Die Daten-Klasse für den Safe
 */
public class SafeData extends AbstractData implements Constants {

   /** Pointer auf die StorageList */
   private StorageList storageList;

   /**
    * Konstruktor
    */
   public SafeData( StorageList storageList )
   {
      this.storageList = storageList;
   }

   /** Zugriff auf das ith Element des Vectors. */
   public SafeDataset sdElementAt( int i ) {
      return (SafeDataset)elementAt(i);
   }

   /** gibt das Element mit der ID UId zurück */
   public SafeDataset sdElementWidthId( long UId ) {
      for (int i=0; i<size(); i++) {
         if (  sdElementAt(i).getUId() == UId ) {
            return sdElementAt(i);
         }
      }

      return null;
   }
   
   public boolean readAll ( boolean bWait ) 
   {
      removeAllElements();
      
      return sendRequest ( MODE_READ, null, bWait );
   }
   
   public boolean readBody( SafeDataset safeDataset )
   {
      return sendRequest ( 99, safeDataset, true );
   }   

   public int insert( SafeDataset safeDataset ) {
      
      safeDataset.setSaved( true );
                              
      // einfügen
      int iInserted = sortedAdd( safeDataset );   
      
      // senden an den Server
      sendRequest( MODE_INSERT, safeDataset, false );
            
      // Rückgabe der Einfügeposition
      return iInserted;       
   }

   public int update( SafeDataset safeDataset, boolean bUpdateHTTP ) {
      // altes Dataset löschen
      for (int i=0; i<size(); i++) {
         if (  sdElementAt(i).getUId() == safeDataset.getUId() ) {
            removeElementAt(i);
            break;
         }
      }

      // neu einfügen
      int iPos = sortedAdd( safeDataset );

      // Anfrage an den Server
      if ( bUpdateHTTP )
      {
         sendRequest( MODE_UPDATE, safeDataset, false );
      }

      // Einfügeposition zurückgeben
      return iPos;
   }

   public void delete( SafeDataset safeDataset ) {
      // Dataset in Liste suchen und löschen
      for (int i=0; i<size(); i++) {
         if (  sdElementAt(i).getUId() == safeDataset.getUId() ) {
            removeElementAt(i);
            break;
         }
      }

      // Anfrage an den Server
      sendRequest( MODE_DELETE, safeDataset, false );
   }

   public void setValueAt(Object o, int i, int j) {
   }

   public int sortedAdd( SafeDataset safeDataset ) {
      // am Ende anhängen
      addElement( safeDataset );
      return size()-1;
   }

   public String getDatasetAsVSafe( SafeDataset safeDataset, String action ) {
      StringBuffer buf = new StringBuffer();

      buf.append( "<safe version=\"1.0\" action=\"" + action + "\">\n" );
      buf.append( safeDataset.getDatasetAsVSafe()  );
      buf.append( "</safe>\n"  );

      return buf.toString();
   }

   /** Anfrage / Update und Insert an den Server senden */
   private synchronized boolean sendRequest( int nAction, SafeDataset safeDataset, boolean bSync ) {
      String sDataset = "";
      long   ldAction=0;
      boolean bNeedFeedback = false;

      // Dataset durch das Objekt bestimmen, was gesendet wird
      // (1 = alle lesen, 10 = einfügen, 14 = löschen, 99 = Text lesen, 200 = ändern)
      switch ( nAction )
      {
         case MODE_READ:
            ldAction = MODE_READ;
            sDataset = "<safe version=\"1.0\" action=\"read\" />\n";
            break;

         case MODE_DELETE:
            ldAction = MODE_DELETE;
            bNeedFeedback = true;
            sDataset = "<safe version=\"1.0\" action=\"delete\">\n"
                     + "UID:" + safeDataset.getUId() + "\n"
                     + "</safe>\n";
            break;

         case MODE_INSERT:
            ldAction = MODE_INSERT;
            bNeedFeedback = true;
            sDataset = getDatasetAsVSafe( safeDataset, "insert" );
            break;

         case MODE_UPDATE:
            ldAction = MODE_UPDATE;
            bNeedFeedback = true;
            sDataset = getDatasetAsVSafe( safeDataset, "update" );
            break;
         case 99:
            ldAction = 99;
            sDataset = "<safe version=\"1.0\" action=\"read\" actioninfo=\"enctext\">\n"
                     + "UID:" + safeDataset.getUId() + "\n"
                     + "</safe>\n";
            break;
      }

      // StorageListener SafeData beim StorageMgr anmelden
      long lPId = storageList.add( sDataset, this, StorageList.PRIORITY_NORMAL, bNeedFeedback );

      // Transaktion in die Liste eintragen
      vIdInWork.addElement( new IdInTheWorks ( this,  lPId, ldAction, safeDataset ) );

      if ( bSync )
      {
         return waitForResult( lPId, 10000 );
      }
      else
      {
         return true;
      }
   }

   /**
    * Antwort auf eine Lese-Anfrage. Eintragen in die Liste und aktuallisieren
    */
   @Override
   public boolean handleStorageAnswer( long lId, String sStorageBuf )
   {
      DataChangedEvent dataChangedEvent = null;
      int i = 0;
      String sErr;
      sErr = Util.getParam( sStorageBuf, "result" );
      if ( ! sErr.equalsIgnoreCase("Ok") )
      {
         // Es ist ein Fehler aufgetreten
         return false;
      }
      // die IdInTheWorks Liste durchsuchen um herauszufinden
      // was für eine Aktion angefordert wurde
      // (ohne Treffer wird der erste Eintrag verwendet)
      for( int j=0; j<vIdInWork.size(); j++ )
      {
         if ( ((IdInTheWorks)vIdInWork.elementAt( j )).lPId == lId )
         {
            // es wurde in dem Vektor eine entsprechende PID gefunden
            i = j;
            break;
         }
      }

      // suche ob es sich um ein READ, READ_BODY handelte
      long lIdAction;
      lIdAction = ((IdInTheWorks)vIdInWork.elementAt( i )).lIdAction;

      // Ergebniss der Anfrage extrahieren
      if ( lIdAction == MODE_READ || lIdAction == 99 )
      {
         // TeilString mit den VSAFE-Nachrichten suchen
         // (es können mehrere Einträge vorhanden sein)
         int iVSafePos    = sStorageBuf.indexOf("BEGIN:VSAFE");
         int iVSafeEndPos = sStorageBuf.indexOf("END:VSAFE")+10;
         while( iVSafePos >= 0 && iVSafeEndPos >= 0 )
         {
            String sVSafe = sStorageBuf.substring(iVSafePos, iVSafeEndPos);

            // Ein Objekt der Klasse SafeDataset intanziieren
            SafeDataset safeDataset = new SafeDataset( sVSafe );

            if (lIdAction == MODE_READ)
            {
               sortedAdd( safeDataset );
            }
            else
            {
               // den vorhandenen Eintrag mit dem verschlüsselten Text befüllen
               SafeDataset bodyDataset = sdElementWidthId( safeDataset.getUId() );
               bodyDataset.setEncText( safeDataset.getEncText() );
            }

            // den AnswerString um diese Eintragung verkürzten -->
            // Update der Pos der VSAFE-Tags für die etwaige nächste Schleife
            sStorageBuf = sStorageBuf.substring( iVSafeEndPos );
            iVSafePos    = sStorageBuf.indexOf("BEGIN:VSAFE");
            iVSafeEndPos = sStorageBuf.indexOf("END:VSAFE")+10;

            // DataChangedEvent auslösen
            dataChangedEvent = new DataChangedEvent( DataChangedEvent.READ, this );
         }
      }
      // die Transaktion aus der Liste löschen.
      vIdInWork.removeElementAt( i );

      if ( dataChangedEvent != null )
      {
         fireDataChanged( dataChangedEvent );
      }

      return true;
   }

   @Override
   public String getName() {
      return "SafeData";
   }
   
   

}
