package com.galvavo.alphaagent.safe;

import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libsi.util.Tools;
import com.galvavo.libsi.util.coder.Base64;

import java.util.StringTokenizer;

/**
 * Datensatz-Objekt für den Safe
 */
public class SafeDataset {
   /** UniqueId des Datensatzes */
   private long lUId;

   /** UniqueId auf den Ordner, in dem dieser Eintrag
    * zu finden ist */
   private long lFolderId;

   /** Name des Datensatzes */
   private String sName;

   /** Verschlüsselter Zieltext */
   private String sEncText;

   /** Gibt an ob dieses Objekt gelöscht wurde */
   private boolean bDeleted;

   /** Gibt an ob dieses Objekt bereits gespeichert wurde */
   private boolean bSaved = true;

   public SafeDataset() {
      initialize();
   }

   /** Ein Objekt mit dem übergebenen String parametrisieren.
    * @param sVSafe Objekt als ein String in der VSfafe Notation */
   public SafeDataset( String sVSafe ) {
      int     i=0;
      boolean bOk;

      // Tokenizer für die Zerlegung des VObjekts jeweils nach einem <CR> /
      // etwaigen anderen Steuerzeichen
      StringTokenizer stFields = new StringTokenizer( sVSafe,"\n" );

      // Walk through the given string to read the different properties
      initialize();
      while( stFields.hasMoreElements() ) {
      String sValue  = stFields.nextToken();
         int nUnknownFormat=1;
         bOk = false;

         // Check the VSafe Properties, starting at the position of the last
         // property found; if nothing fits, search once more from the beginning
         do {
         switch( i++ ) {
         case 0: // BEGIN:VSAFE
            if ( sValue.startsWith("BEGIN:VSAFE") ) {
               bOk = true;
               break;
            }

         case 1: i=1; // VERSION
            if ( sValue.startsWith("VERSION:") ) {
               bOk = true;
               break;
            }

         case 2: i=2; // UID
            if ( sValue.startsWith("UID:") ) {
               lUId = Long.parseLong( sValue.substring(4) );
               bOk = true;
               break;
            }
      
         case 3: i=3; // OWNERID
            if ( sValue.startsWith("OWNERID:") ) {
               Long.parseLong( sValue.substring(8) );
               bOk = true;
               break;
            }

         case 4: i=4; // FOLDERID
            if ( sValue.startsWith("FOLDERID:") ) {
               lFolderId = Long.parseLong( sValue.substring(9) );
               bOk = true;
               break;
            }

         case 5: i=5; // NAME
            if ( sValue.startsWith("NAME:") ) {
               sName = sValue.substring(5);
               bOk = true;
               break;
            }

         case 6: i=6; // ENCTEXT
            if ( sValue.startsWith("ENCTEXT:") ) {
               sEncText = sValue.substring(8);
               bOk = true;
               break;
            }

         case 7: i=7; // CREATED
            if ( sValue.startsWith("CREATED:") ) {
               bOk = true;
               break;
            }

         case 8: i=8; // TIMESTAMP
            if ( sValue.startsWith("TIMESTAMP:") ) {
               bOk = true;
               break;
            }

         case 9: i=9; // DELETED
            if ( sValue.startsWith("DELETED:") ) {
               bDeleted = ( sValue.charAt(8)=='1' || sValue.charAt(8)=='t' );
               bOk = true;
               break;
            }

         case 10: i=10; // CODE
            if ( sValue.startsWith("CODE:") ) {
               String sCode=sValue.substring(5);
               if ( sCode.length()>0 ) {
                  Integer.parseInt(sCode);
               }
               bOk = true;
               break;
            }

         case 11: i=999; // END:VSAFE
            if ( sValue.startsWith("END:") ) {
               bOk = true;
               break;
            }

         default:
            if ( nUnknownFormat==1 ) {
               // nichts gefunden: die Suche einmal von vorne beginnen
               nUnknownFormat++;
               i = 0;
            } else if ( i>=999 ) {
               System.err.println( "Warning in SafeDataset(String): Ignoring unknown element \""+sValue+"\"" );
               bOk = true;
            }
         } // switch
         } while ( !bOk );

      } // while
   }

   /** Abfrage ob das Objekt bereits in der Datenbank gespeichert wurde */
   protected boolean isSaved() 
   {
      return bSaved; 
   }

   /** Setzen der Variable die angibt, ob das Objekt bereits in der Datenbank gespeichert wurde */
   protected void setSaved( boolean saved ) 
   { 
      bSaved = saved; 
   }

   /** Liefert den verschlüsselten Text */
   public String getEncText ()
   {
      return sEncText;
   }
   
   /** setzen des verschlüsselten Textes */
   public void setEncText ( String sText )
   {
      sEncText = sText;
   }

   /** setzen des Textes */
   public void setText ( String sText )
   {
      sEncText = sText;
   }

   /** voll parametrisiertes Objekt als String VSafe ausgeben */
   public String getDatasetAsVSafe() {
      String sVSafe="";

      Base64 base64 = new Base64();

      sVSafe = "BEGIN:VSAFE\n" +
                 "VERSION:1.0\n" +
                 "UID:"+lUId+"\n" +
                 "OWNERID:"+CurUser.getUserId()+"\n" +
                 "FOLDERID:"+lFolderId+"\n" +
                 "NAME:"+sName+"\n" +
                 "ENCTEXT:"+sEncText+"\n" +
                 "DELETED:false\n" +
                 "CODE:0\n" +
                 "END:VSAFE\n";
      return sVSafe;
   }
   /** gibt lUId zurück */
   public long getUId() {
      return lUId; 
   }

   /** lUId-Wert setzen */
   public void setUId( long lUId ) {
      this.lUId = lUId;
   }

   /** gibt bDeleted zurück */
   public boolean isDeleted() 
   { 
      return bDeleted; 
   }

   /** gibt lFolderId zurück */
   public long getFolderId() 
   { 
      return lFolderId; 
   }

   /** setzen von lFolderId-Wert */
   public void setFolderId( long folderId) {
      this.lFolderId = folderId;
   }

   /** gibt sName zurück */
   public String getName() 
   {
      return sName;
   }

   /** setzt sName */
   public void setName( String sName ) {
      this.sName = sName;
   }

   /** Wertfelder initialisieren */
   private void initialize() {
      lUId = Tools.getUniqueId(); /* UId vorbesetzen */

      // Der Text ist noch nicht geholt
      sEncText = null;
   }

   /**
    * Überschreiben der Methode um den Namen des Safe Eintrages zu geben
    */
   @Override
   public String toString() {
      return sName;
   }
}
