package com.galvavo.alphaagent.example;

import com.galvavo.alphaagent._main.CaptionPanel;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.folder.FolderItem;
import com.galvavo.alphaagent._main.folder.FolderPanel;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.libalphasi.IAlphaAgentPlugin;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class ExamplePlugin extends JPanel implements IFolderConstants, IAlphaAgentPlugin, IPassDataListener {

        // tool bar functions
        public static final String TI_HELP = "Hilfe";
        public static final String TT_HELP = "Hilfe anzeigen";
        public static final String MENUVIEWNAME = "Beispiel";

        private CaptionPanel captionPanel;
        private ExamplePanel examplePanel = null;
        private MainPane mainPane;
        private ImageIcon helpIcon; // images for tool bar buttons

        /**
         * initialisiert das Plugin mit Start-Argumenten
         */
        @Override
        public void initPlugin(String pluginPath, String language) {
        }

        /**
         * gibt den im Hauptmenu (View) anzuzeigenen Namen zurück
         */
        @Override
        public String getMenuViewName() {
                return "Beispiel";
        }

        /**
         * gibt das grafische Hauptpanel des Plugins zurück
         */
        @Override
        public JPanel getPluginPanel() {
                return this;
        }

        /**
         * gibt das Icon des Ordner Eintrags zurück
         */
        @Override
        public Icon getFolderIcon() {
                return null;
        }

        /**
         * ein Panel welches in der Übersicht die Sub-Ordner, mit den jeweiligen Daten darstellt
         */
        @Override
        public JPanel getOverviewPanel() {
                return null;
        }

        /**
         * start up the plugin
         */
        @Override
        public synchronized void startup(JRootPane jrp, String baseURL) {
                // retrieve main panel
                mainPane = (MainPane) jrp;

                this.setLayout(new BorderLayout());

                this.setBackground(new Color(0xe8e8e8));

                captionPanel = new CaptionPanel("Beispiel");
                this.add(captionPanel, BorderLayout.NORTH);

                examplePanel = new ExamplePanel(mainPane, this);
                this.add(examplePanel, BorderLayout.CENTER);

                // read images from server
                URL urlMenuIcon = null;
                try {
                        urlMenuIcon = new URL(baseURL + "images/ger_example.gif");
                        helpIcon = new ImageIcon(new URL(mainPane.getBaseURL() + "/images/help.gif"));
                } catch (Exception e) {
                        e.printStackTrace();
                }

                // add menu item in std folder tree
                mainPane.addSymbolItem(new ImageIcon(urlMenuIcon), getMenuViewName(), null);

                // add menu item in folder tree
                FolderItem folderItem = new FolderItem(getMenuViewName(), 8L);
                folderItem.setAllowsChildren(false);
                mainPane.addFolderItem(null, folderItem, FolderPanel.NOTEXPANDED, null, false);
        }

        /**
         * shutdown the plugin
         */
        @Override
        public void shutdown() {
        }

        // --- functions ----------------------------------------------------------------------------------------------

        /**
         * das Plugin wird nun vom Benutzer aktiviert
         */
        @Override
        public void activate() {
                examplePanel.activate();

                // add global tool-bar buttons
                mainPane.addToolbarItem(TI_HELP, helpIcon, TT_HELP, examplePanel, true).setTextVisible(false);
        }

        /**
         * das Plugin wird nun nicht mehr vom Benutzer verwendet
         */
        @Override
        public void deactivate() {
                examplePanel.deactivate();

                // remove global tool-bar buttons
                mainPane.removeToolbarItem(TI_HELP);

        }

        /**
         * der Ordner wurde verändert
         */
        @Override
        public void folderChanged() {
        }

        /**
         * erzeugt ein Menu in der Menubar
         */
        @Override
        public JMenuBar buildMenuBar() {
                return null;
        }

        @Override
        public int getLicencePos() {
                return -1;
        }

        /**
         * übergibt dem interface IPassDataListener Daten
         * @param data Nutzer Daten
         * @return Rückgabe an Aufrufer
         */
        @Override
        public Object processPassData(PassDataset data) {
                return null;
        }

}
