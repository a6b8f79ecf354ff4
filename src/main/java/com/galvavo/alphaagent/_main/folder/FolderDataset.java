/*
 * Holds one folder record (id, name, parent id, previous folder id, expanded flag, timestamp) and
 * converts it to and from two text forms: a line-based vFolder block and a flat run of XML
 * elements. A static counter shared by all instances tracks the highest folder id seen. Both
 * parsing constructors raise it when they read an id, and the id-generating constructor draws new
 * ids just above it, so ids generated after parsing stay above the parsed ones.
 */
package com.galvavo.alphaagent._main.folder;

import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libsi.util.Coder;
import com.galvavo.libsi.xml.DOMHelper;
import com.galvavo.libsi.xml.Util;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

 /**
 * <h3>FolderDataset</h3>
 * <h4>Klasse als Container für alle Informationen zu einem Ordner</h4>
 *
 */

public class FolderDataset implements IAlphaConstants {

        public  static  final long NOT_SET = 0;
        public  static  final double	XML = 1.0; 		 // version for xml format

        /**
         * Raised by every parsed UID that exceeds it; pre-incrementing it yields the next free id.
         */
        private static long maxFolderId = 0;		    // Mit höchstem belegten Ordner-ID für Zuordnung neuer IDs
        /**
         * Stays -1 if neither UID token nor uid element is successfully read.
         */
        public long 	lFolderId = -1;
        public String strFolder;
        public long 	lParentId;
        public long 	lPrevFolderId;
        public boolean fDeleted = false;		         // Flag für gelöschte Dataset
        private boolean expanded;                         // Info-Flag für manipulierten Expand-Status des Ordners
        private long    timestamp;                        // Zeitstempel des Datensatzes


        /**
         * Konstruktor 1 für Erzeugen von FolderDataset.
         * Ist die übergebene Ordner-Id nicht positiv, wird die FolderId automatisch vergeben.
         * @param lInFolderId Ordner-Id
         * @param strInFolder Name des Ordners
         * @param lInParentId ID des Parent-Ordners
         */
        public FolderDataset (long lInFolderId, String strInFolder, long lInParentId) {
            // With the counter at 7, passing 0 gives id 8 and leaves the counter at 8; a positive
            // id is taken as given and leaves the counter unchanged.
            if (lInFolderId <= 0) {
                lFolderId = ++maxFolderId;
            } else {
                lFolderId = lInFolderId;
            }
            strFolder = strInFolder;
            lParentId = lInParentId;
        }


        /**
         * Konsruktor 2 um aus String mit vFolder zu lesen
         * @param strInVFolder String mit enkodierten vFolder
         */
        public FolderDataset (String strInVFolder) {

            // ******* strInVFolder analysieren *******
            // Die Elemente werden in fester Reihenfolge erwartet; iFlowCtrl merkt sich die aktuelle Position
            StringTokenizer strTokens = new StringTokenizer (strInVFolder, "\n");
            // Cases 1 to 7 each reset iFlowCtrl to their own index as control falls through them,
            // so after a match the next token's search starts at that same case.
            int iFlowCtrl = 0;
            while (strTokens.hasMoreElements()) {
                String strToken = strTokens.nextToken();
                boolean Retry = false;
                boolean EndLoop = false;
                do {
                    // The post-increment only matters for cases 0 and 8, which do not reset it;
                    // e.g. after BEGIN matches, iFlowCtrl is 1 and the VERSION token is found
                    // directly.
                    switch (iFlowCtrl++) {
                        case 0:
                            if (strToken.startsWith("BEGIN:VFOLDER")) {
                                EndLoop = true;
                                break;
                            }
                        case 1:
                            iFlowCtrl = 1;
                            if (strToken.startsWith("VERSION:")) {
                                EndLoop = true;
                                break;
                            }
                        case 2:
                            iFlowCtrl = 2;
                            if (strToken.startsWith("UID:")) {
                                // A non-numeric UID throws NumberFormatException out of the
                                // constructor, unlike PREVFOLDERID below.
                                lFolderId = Long.parseLong(strToken.substring(4));
                                if (lFolderId > maxFolderId) {
                                    maxFolderId = lFolderId;
                                }
                                EndLoop = true;
                                break;
                            }
                        case 3:
                            iFlowCtrl = 3;
                            if (strToken.startsWith("FOLDERNAME:")) {
                                try {
                                    // 11 is the length of "FOLDERNAME:"; this reverses the URL
                                    // encoding applied in getDatasetAsVFolder, e.g. "My+Folder"
                                    // becomes "My Folder".
                                    strFolder = URLDecoder.decode((strToken.substring(11)), "UTF-8");
                                } catch (UnsupportedEncodingException uee) {
                                    uee.printStackTrace ();
                                }
                                EndLoop = true;
                                break;
                            }
                        case 4:
                            iFlowCtrl = 4;
                            if (strToken.startsWith("PARENTID:")) {
                                lParentId = Long.parseLong(strToken.substring(9));
                                EndLoop = true;
                                break;
                            }
                        case 5:
                            iFlowCtrl = 5;
                            if (strToken.startsWith("PREVFOLDERID:")) {
                                try {
                                    // An unparsable previous id falls back to 0 instead of
                                    // aborting the parse.
                                    lPrevFolderId = Long.parseLong(strToken.substring(13));
                                } catch (NumberFormatException nfe) {
                                    lPrevFolderId = 0;
                                }
                                EndLoop = true;
                                break;
                            }
                        case 6:
                            iFlowCtrl = 6;
                            if (strToken.startsWith("EXPANDED:")) {
                                // Only the first character after the prefix is checked, so "true",
                                // "t" and "1" all give true; an empty value throws
                                // StringIndexOutOfBoundsException.
                                expanded = (  ( strToken.substring(9).charAt(0) == 't' )
                                        || ( strToken.substring(9).charAt(0) == '1'  )
                                );
                                EndLoop = true;
                                break;
                            }
                        case 7:
                            iFlowCtrl = 7;
                            if (strToken.startsWith("TIMESTAMP:")) {
                                timestamp = Long.parseLong(strToken.substring(10));
                                EndLoop = true;
                                break;
                            }
                        case 8:
                            if (strToken.startsWith("END:VFOLDER")) {
                                EndLoop = true;
                                break;
                            }
                        // Reached when no case from the current position onward matches. The first
                        // time, the scan restarts from case 0, so a known key is found even when
                        // it is out of order. On the second miss, control ends in this branch with
                        // iFlowCtrl at 7.
                        default:
                            // retry once from the beginning, then ignore unknown tokens (allows enhancing the format)
                            if (!Retry) {
                                Retry = true;
                                iFlowCtrl = 0;
                            } else {
                                EndLoop = true;
                                // DELETED and CODE lines written by getDatasetAsVFolder end up
                                // here, since no case reads them.
                                System.out.println(
                                        "Warning in FolderDataset(String): Ignoring unknown element " + '\"' + strToken + '\"');
                            }
                    }
                } while (!EndLoop);
            }
        }

    /**
     * Konstruktor 3 um aus String mit XML zu lesen
     * @param strDataset String mit enkodierten Dataset
     * @param version version des XML-Formats
     */
    public FolderDataset (String strDataset, double version) {
        try {
            ByteArrayInputStream in;
            Document doc = DOMHelper.parse (in = new ByteArrayInputStream(strDataset.getBytes("UTF-8")));

            // Index 0 takes the first element of each tag name.
            short i=0;
            // A missing tag makes item() return null, and the resulting NullPointerException is
            // caught below. Fields read before it keep their values, and later ones keep their
            // defaults.
            lFolderId = Long.parseLong(doc.getElementsByTagName("uid").item(i).getTextContent());
            if (lFolderId > maxFolderId) {
                maxFolderId = lFolderId;
            }
            // getTextContent returns the unescaped text, reversing escapeXml in toXML.
            strFolder = doc.getElementsByTagName("foldername").item(i).getTextContent();
            lParentId = Long.parseLong(doc.getElementsByTagName("parentid").item(i).getTextContent());
            lPrevFolderId = Long.parseLong(doc.getElementsByTagName("prevfolderid").item(i).getTextContent());
            expanded = Util.toBoolean(doc.getElementsByTagName("expanded").item(i).getTextContent());
            timestamp = Long.parseLong(doc.getElementsByTagName("timestamp").item(i).getTextContent());
        } catch (Exception e) {
            // The object is still constructed, possibly only partly filled, so callers cannot tell
            // from the result that parsing failed.
            System.err.println (e.getMessage() + " in: " + strDataset);
        }
    }


        /**
         * Erzeugen der Ordner-Datensatz im vFolder-Format
         * @return Container für Ordner-Info als vFolder
         */
        public String getDatasetAsVFolder() {
            Coder coder = new Coder ();
            // Kompression abschalten
            coder.setZip (false);

            // ******* Ordner als vFolder im Buffer ablegen *******
            String strFolderEnc=strFolder;
            try {
                // URL encoding keeps a name containing a newline from splitting the line-based
                // record; spaces become '+'.
                strFolderEnc = URLEncoder.encode(strFolder, "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace ();
            }

            // The timestamp is not part of this form, so a record read back from it has timestamp
            // 0. The DELETED value is written but the vFolder constructor does not read it back.
            return  "BEGIN:VFOLDER\n"
                    + "VERSION:1.0\n"
                    + "UID:" + lFolderId + "\n"
                    + "FOLDERNAME:" + strFolderEnc + "\n"
                    + "PARENTID:" + lParentId + "\n"
                    + "PREVFOLDERID:" + lPrevFolderId + "\n"
                    + "EXPANDED:" + expanded + "\n"
                    + "DELETED:" + fDeleted + "\n"
                    + "CODE:0\n"
                    + "END:VFOLDER\n";
        }


        public boolean isExpanded() {
            return expanded;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setExpanded (boolean expanded) {
            this.expanded= expanded;
        }

    public long getFolderId() {
        return lFolderId;
    }

    public long getParentId() {
        return lParentId;
    }

    public void setParentId (long lInParentId) {
        lParentId = lInParentId;
    }

    public long getPrevFolderId() {
        return lPrevFolderId;
    }

    public void setPrevFolderId (long lInPrevFolderId) {
        lPrevFolderId = lInPrevFolderId;
    }

    /**
     * create buffer in XML format of folder contents
     * @return enkoded content of folder
     */
    public String toXML () {
        // Produces sibling elements with no enclosing root; the XML constructor finds each one by
        // tag name.
        StringBuffer xml = new StringBuffer ();
        String EOL = "\n";

        // convert content
        xml.append("<uid>").append(lFolderId).append("</uid>").append(EOL);
        xml.append("<foldername>").append(escapeXml(strFolder)).append("</foldername>").append(EOL);
        xml.append("<parentid>").append(lParentId).append("</parentid>").append(EOL);
        xml.append("<prevfolderid>").append(lPrevFolderId).append("</prevfolderid>").append(EOL);
        // Written as "true" or "false", which the XML constructor turns back into a boolean
        // through Util.toBoolean.
        xml.append("<expanded>").append(expanded).append("</expanded>").append(EOL);
        xml.append("<timestamp>").append(timestamp).append("</timestamp>").append(EOL);

        return xml.toString();
    }

    /**
     * escape XML special characters in text content
     * @param text text to escape (may be null)
     * @return escaped text
     */
    private static String escapeXml (String text) {
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again; e.g. "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

}
