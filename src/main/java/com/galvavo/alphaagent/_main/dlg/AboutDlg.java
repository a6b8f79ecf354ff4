package com.galvavo.alphaagent._main.dlg;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.data.LicenceData;
import com.galvavo.alphaagent._main.util.ImagePanel;
import com.galvavo.lib.swing.ColorGradientPanel;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libsi.util.OS;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *  Dialog mit Info zum Programm.
 */
public class AboutDlg extends JDialog implements Constants,ActionListener,WindowListener {
	/**
	 * Only used to log, at fine level, the URL the logo is loaded from.
	 */
	private static final Logger logger = Logger.getLogger(AboutDlg.class.getName());
	
	/** Farben für den Hintergrund-Farbverlauf */
	public final static Color COLOR_TOP_GRADIENT = new Color(27, 46, 139);
	/**
	 * Start and end colours handed to the gradient panel that forms the dialog's background.
	 */
	public final static Color COLOR_BOTTOM_GRADIENT = new Color(160, 160, 255);
	
	
	/**
	 * Both start at -1 and nothing else sets them before the constructor checks them, so the
	 * dialog is always centred on the screen.
	 */
	private int locationX = -1, locationY = -1;
	private MainPane mainPane;
	private JButton closeButton, orderButton, configInfoButton;
	private Color textColor;
	private ImageIcon logoIcon;
	/**
	 * Set once in the constructor. It decides whether the trial notice and the order button
	 * appear.
	 */
	private boolean licensed;

	
	/**
	 * A null textColor leaves every label in its default foreground colour, because each
	 * setForeground call is guarded by a null check.
	 */
	public AboutDlg(JFrame owner, Color textColor) {
		super(owner, "Info...", true);
		
		mainPane = AlphaAgent.getMainPane();
		this.textColor = textColor;
		// Counts as licensed if a licence number exists or the property AlphaAgent.OfflineDemo
		// equals "true" in any letter case (default "false"). With the offline demo alone the
		// serial row below still shows "-".
		licensed = (AlphaAgent.getLicenceNo() != null) || AlphaAgent.getProperties().getProperty("AlphaAgent.OfflineDemo", "false").equalsIgnoreCase("true");
		
		// Logo-Bild laden
		try {
			String s = AlphaAgent.getProperties().getProperty("Customize.About.Logo", "/images/logo-transparent.png");
			logger.fine("Loading logo from: "+mainPane.getBaseURL()+s);
			URL logoURL = new URL(mainPane.getBaseURL()+s);
			logoIcon = new ImageIcon(logoURL);
		}
		catch(Exception e) {
			// If the URL or image cannot be created the error is only printed, logoIcon stays
			// null, and that null is still passed to ImagePanel.
			e.printStackTrace();
		}

		
		Container w = getContentPane();

		// Hintergrund als Farbverlauf
		ColorGradientPanel about = new ColorGradientPanel(new BorderLayout());
		about.setColors(COLOR_TOP_GRADIENT, COLOR_BOTTOM_GRADIENT, false);

		// Outer grid: row 0 holds the logo in column 0 and the text panel in column 1, an optional
		// trial row follows, and the button row comes last. The single constraints object g is
		// reused, so every outer cell keeps these insets.
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints g = new GridBagConstraints();
		g.fill = GridBagConstraints.NONE;
		about.setLayout(gb);
		
		g.insets = new Insets(6, 6, 8, 10);
		g.gridx = 0;
		g.gridy = 0;
		g.anchor = GridBagConstraints.NORTH;
		g.gridwidth = 1;
		g.gridheight = 1;
		ImagePanel icn = new ImagePanel(logoIcon);
		icn.setOpaque(false);
		gb.setConstraints(icn, g);
		about.add(icn);

		// The text panel keeps gridy 0, so it sits beside the logo.
		g.gridx += 1;
		
		JPanel p = new JPanel();

		// Hintergrundfarbe
		p.setBackground(new Color(34, 68, 136));

		GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    p.setLayout(gridbag);


		// The constraints object c is reused for every label, and each step changes only some
		// fields. The rest carry over, so the order of these assignments decides the layout.
		c.insets = new Insets(5, 0, 0, 5);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		JLabel l = new JLabel("Version 4.0.05.110502");
		
		// Textfarbe
		if(textColor != null)
			l.setForeground(textColor);
		
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		gridbag.setConstraints(l, c);
		p.add(l);

		c.gridy += 1;
		c.insets = new Insets(0, 0, 0, 5);
		String copyright = MainController.getInstance().getAlphaAgentProperties().getProperty("Customize.About.Copyright", "(c) 2005-2011 Example Software");
		l = new JLabel("Copyright "+copyright);
		
		// Textfarbe
		if(textColor != null)
			l.setForeground(textColor);
		
		gridbag.setConstraints(l, c);
		p.add(l);

		// Row 2 splits into two cells, the caption and the link, so the span drops to 1 and fill
		// to NONE to keep both cells at their natural width.
		c.gridy += 1;
		c.gridwidth = 1;
		c.insets = new Insets(0, 0, 0, 5);
		c.fill = GridBagConstraints.NONE;
		l = new JLabel("Internet:");
		
		// Textfarbe
		if(textColor != null)
			l.setForeground(textColor);
		
		gridbag.setConstraints(l, c);
		p.add(l);

		c.gridx += 1;
		String internetURL = MainController.getInstance().getAlphaAgentProperties().getProperty("Customize.About.Internet", "www.vendor.example");
		l = new JLabel("<html><body><a href=\"http://"+internetURL+"\" style=\"color: white;\">"+internetURL+"</a></body></html>");
		
		// Textfarbe
		if(textColor != null)
			l.setForeground(textColor);
		
		l.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		l.addMouseListener(new UrlClickListener(this,internetURL));
		gridbag.setConstraints(l, c);
		p.add(l);

		// Back to column 0 with a span of 2 for the serial and licence rows. The larger top inset
		// separates them from the contact rows.
		c.gridx = 0;
		c.gridy += 1;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 0, 0, 5);
		// Checks only for a licence number, so a licensed offline demo still shows "-" as serial.
		boolean reg = (AlphaAgent.getLicenceNo() != null);
		l = new JLabel("Seriennr.: " + (reg ? AlphaAgent.getLicenceNo() : "-"));
		
		// Textfarbe
		if(textColor != null)
			l.setForeground(textColor);
		
		gridbag.setConstraints(l, c);
		p.add(l);

		c.gridy += 1;
		c.insets = new Insets(0, 0, 0, 5);
		l = new JLabel( LicenceData.getInstance().getLicenceText(false));
		
		// Textfarbe; Für weiß wird gelb verwendet, ansonsten die gewünschte Farbe
		if(textColor != null)
			if(textColor.getRed() == 255 && textColor.getGreen() == 255 && textColor.getBlue() == 255)
				l.setForeground(new Color(255,232,0));
			else
				l.setForeground(textColor);
		
		l.setFont(l.getFont().deriveFont(Font.BOLD));
		gridbag.setConstraints(l, c);
		p.add(l);

		// Non-opaque, so the background colour set above is not painted and the gradient shows
		// through.
		p.setOpaque(false);
		
		gb.setConstraints(p, g);
		about.add(p);

		if(!licensed) {
			// Nur bei eingeschränkter Funktionalität
			g.gridx = 0;
			// The trial notice takes the row below logo and text and spans both columns.
			g.gridy += 1;
			g.gridwidth = 2;

			JPanel p0 = new JPanel();
			p0.setBackground(new Color(34, 68, 136));

    	gridbag = new GridBagLayout();
    	c = new GridBagConstraints();
    	p0.setLayout(gridbag);

			p0.setOpaque(false);

			c.insets = new Insets(1, 4, 0, 5);
			c.fill = GridBagConstraints.HORIZONTAL;
			
			l = new JLabel("Version 4.0.05.110502");
			
			// Textfarbe
			if(textColor != null)
				l.setForeground(textColor);
			
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			
			String s = "<html>Dieses Programm ist eine 30-Tage-Testversion.<br>"
				+"Bis auf diesen Hinweisbildschirm entspricht das Programm der Vollversion.<br>"
				+"Möchten Sie die Software nach Ablauf der 30-Tage-Frist weiterverwenden, so<br>"
				+"müssen Sie eine Vollversion erwerben.<br>"
				+"Preise für Komplettpackete (incl. MwSt.; Preisgarantie bis 30.09.2011):<br>"
				+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;39,- Euro für eine Einzelplatzlizenz<br>"
				+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;99,- Euro für eine 3-Benutzerlizenz<br>"
				+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;159,- Euro für eine 5-Benutzerlizenz<br>"
				+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;299,- Euro für eine 10-Benutzerlizenz<br>"
				+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;499,- Euro für eine 20-Benutzerlizenz<br>"
				+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;999,- Euro für eine 50-Benutzerlizenz<br>"
				+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; ab 1699,- Euro für eine Server-Lizenz (unbegrenzte Anzahl Benutzer)<br>"
				+"Neben den Komplettpacketen k&ouml;nnen Sie auch Lizenzen für einzelne Plugins (9,-/Stk.) erwerben.<br>"
				+"Für den rein privaten Gebrauch ist der AlphaAgent kostenlos!<br><br>"
				+"Die Benutzung des Programms erfolgt auf eigenes Risiko.<br>Es wird keine über den Kaufpreis hinausgehende Garantie gewährt.</html>";
			
			l = new JLabel(s);
			
			// Textfarbe
			if(textColor != null)
				l.setForeground(textColor);
			
			gridbag.setConstraints(l, c);
			p0.add(l);

			gb.setConstraints(p0, g);
			about.add(p0);
		}
		// The button row lands in row 1 when licensed and in row 2 otherwise, because of the extra
		// increment inside the trial branch.
		g.gridx = 0;
		g.gridy += 1;
		g.gridwidth = 2;
		g.anchor = GridBagConstraints.EAST;
		p = new JPanel();
		p.setOpaque(false);
		gb.setConstraints(p, g);
		// With one row, GridLayout puts each added component side by side in equal cells: a
		// placeholder or the order button, the optional config button, then close.
		p.setLayout(new GridLayout(1, 3));
		if(licensed)
			p.add(new JLabel());
		else {
			orderButton = new JButton("Bestellen...");
			orderButton.setBackground(SystemColor.control);
			orderButton.setForeground(Color.black);
			p.add(orderButton);
			orderButton.addActionListener(this);
		}
		
		// The order button's handler also branches on run mode 4, opening the page through the
		// applet context in that case.
		if(AlphaAgent.getRunMode() != 4) {
			// Schaltfläche "Konfigurationsinfos" nur verfügbar, wenn als lokale Applikation ausgeführt
			configInfoButton = new JButton("Konfigurations-Infos...");
			configInfoButton.addActionListener(this);
			configInfoButton.setBackground(SystemColor.control);
			configInfoButton.setForeground(Color.black);
			p.add(configInfoButton);
		}
		
		closeButton = new JButton("Schließen");
		closeButton.setBackground(SystemColor.control);
		closeButton.setForeground(Color.black);
		p.add(closeButton);
		closeButton.addActionListener(this);
		about.add(p);

		w.add(about, BorderLayout.CENTER);

		// The dialog must be packed first so that getSize returns its real size. For example, a
		// screen width of 1920 and a dialog width of 400 give x = (1920-400)/2 = 760.
		pack();
		addWindowListener(this);
		if (locationX == -1)
			locationX = (getToolkit().getScreenSize().width - getSize().width) / 2;
		if (locationY == -1)
			locationY = (getToolkit().getScreenSize().height - getSize().height) / 2;
		setLocation(locationX, locationY);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// orderButton and configInfoButton stay null when not created, so these comparisons fail
		// and only the remaining else can match.
		if (e.getSource() == orderButton) {
			// Bestellen
			if(AlphaAgent.getRunMode() != 4) {
				// Desktop-Applikation
			  try {
					// Outside run mode 4 the order page opens in the desktop browser. Any failure
					// is only printed.
					java.awt.Desktop.getDesktop().browse(new URI("http://www.vendor.example/order/index.html"));
				}
				catch(Exception ee) {
					ee.printStackTrace();
				}
			}
			else {
				try {
					// In run mode 4 the page is opened through the applet context with the target
					// "blank".
					mainPane.getApplet().getAppletContext().showDocument(new URL("http://www.vendor.example/order/index.html"),"blank");
				}
			  catch(MalformedURLException ee) {
			  	ee.printStackTrace();	
			  }
			}
		}
		else if (e.getSource() == configInfoButton) {
			String cp = System.getProperty("java.class.path");
			cp.replace(";","<br>");

			Properties properties = AlphaAgent.getProperties();
			
			DecimalFormat decimalFormat = new DecimalFormat();
			// DecimalFormat() uses the default locale's grouping, so 1048576 bytes shows as
			// "1,048,576" or "1.048.576" depending on the locale.
			String mem = decimalFormat.format(Runtime.getRuntime().totalMemory());
			String memFree = decimalFormat.format(Runtime.getRuntime().freeMemory());
			String memMax = decimalFormat.format(Runtime.getRuntime().maxMemory());
			
			String baseURL = RuntimeInfo.getBaseURL();
			if(baseURL.startsWith("file://")) {
				baseURL = baseURL.substring(7);
				if((OS.getOS() & 6) == 6) {
					// Führenden Slash des Dateinamens entfernen
					baseURL = baseURL.substring(1);
				}
			}
			
			// Stays empty in run mode 4, so the table then has no offline-data row. Otherwise it
			// shows the offline data directory followed by "/" and the current user id.
			String offlineDataDirInfo = "";
			if(AlphaAgent.getRunMode() != 4) // Offline-Daten nur, wenn nicht als Applet ausgeführt
				offlineDataDirInfo = "<tr><td>Verzeichnis für Offline-Daten&nbsp;</td><td> "+AlphaAgent.getOfflineDataDir()+"/"+CurUser.getUserId()+"</td></tr>";	
			
			// The message is an HTML table that JOptionPane renders as a two-column list. Host and
			// port fall back to localhost and 2626 when unset.
			JOptionPane.showMessageDialog(
					this,
					 "<html><body><table border=0 cellpadding=0 cellspacing=0>"
					+"<tr><td>Betriebssystem</td><td>"
					+System.getProperty("os.name") + "</td></tr>"
					+"<tr><td>Betriebssystem-Version&nbsp;&nbsp;&nbsp;</td><td>"
					+System.getProperty("os.version") + "</td></tr>"
					+"<tr><td>Java-Version</td><td>"
					+System.getProperty("java.version") + "</td></tr>"
					+"<tr><td>Java von</td><td>"
					+System.getProperty("java.vendor") + "</td></tr>"
					+"<tr><td>CPU-Kerne</td><td>"
					+Runtime.getRuntime().availableProcessors() + "</td></tr>"
					+"<tr><td>Heap [Byte]</td><td>"+mem+"</td></tr>"
					+"<tr><td>Heap, freier [Byte]</td><td>"+memFree+"</td></tr>"
					+"<tr><td>Heap, maximaler [Byte]</td><td>"+memMax+"</td></tr>"
					+"<tr><td>Programm-Pfad</td><td>"
					+ baseURL + "</td></tr>"
					+"<tr><td>Allgem. Einstellungen</td><td>"
					+ properties.getProperty("AlphaAgentPropPath") + "</td></tr>"
					+"<tr><td>Logging-Einstellungen</td><td>"
					+ properties.getProperty("LoggingPropPath") + "</td></tr>"
					+offlineDataDirInfo
					+"<tr><td>Temp-Verzeichnis</td><td>"
					+ AlphaAgent.getTempDir() + "</td></tr>"
					+"<tr><td>Host:Port</td><td>"
					+ properties.getProperty("Server.Host","localhost") 
					+":"
					+ properties.getProperty("Server.Port","2626") + "</td></tr>"
					+"</table></body></html>"
					,
					"Konfigurations-Infos",
					JOptionPane.INFORMATION_MESSAGE);
		}
		else {
			// Reached by the close button, since the other two sources were handled above.
			dispose();
		}
	}

	@Override
	public void windowActivated(WindowEvent e) { }

	@Override
	public void windowClosed(WindowEvent e) { }

	@Override
	public void windowClosing(WindowEvent e) {
		// Closing the window releases the dialog the same way the close button does. The other
		// window callbacks are empty.
		dispose();
	}

	@Override
	public void windowDeactivated(WindowEvent e) { }

	@Override
	public void windowDeiconified(WindowEvent e) { }

	@Override
	public void windowIconified(WindowEvent e) { }

	@Override
	public void windowOpened(WindowEvent e) { }
	
	
}
