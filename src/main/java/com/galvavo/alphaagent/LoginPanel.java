/*
 * Builds a Swing login form on a gradient background: an optional left column with logo, version
 * and vendor labels, and a center grid with username, password, a security-level selector,
 * OK/Cancel buttons and an info line. The constructor does all the work in one pass. It reads the
 * flag bits and optional touch-mode sizes first, then lays out each row with a GridBagConstraints
 * object whose gridy advances row by row. The touch sizes must be set before any widget is built,
 * because the private apply*Style helpers read them as each widget is added. Callers read the
 * entered values and the chosen security index through the getters once the shared action listener
 * fires.
 */
package com.galvavo.alphaagent;

import com.galvavo.alphaagent._main.L;
import com.galvavo.alphaagent._main.util.ImagePanel;
import com.galvavo.lib.swing.ColorGradientPanel;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.RuntimeInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

@SuppressWarnings("UnusedDeclaration")
public class LoginPanel extends ColorGradientPanel implements Constants {

	public static final Color COLOR_TOP_GRADIENT = new Color(27, 46, 139);
	public static final Color COLOR_BOTTOM_GRADIENT = new Color(160, 160, 255);

	/**
	 * Bit flags that callers OR together; for example 5 = NO_COPYRIGHT | WITH_CANCEL hides the
	 * left column and forces a Cancel button. Each is tested with a bitwise AND in the
	 * constructor.
	 */
	public static final int NO_COPYRIGHT = 1; //kein Copyright-Panel
	public static final int NO_BACKGROUND = 2; //keine Hintergrundfarben
	public static final int WITH_CANCEL = 4; //Anzeige eines Cancel-Buttons
	public static final int WHITE_FONT = 8; //weissen Schriftzug verwenden

	private static final Logger log = Logger.getLogger(LoginPanel.class.getName());

	private int marginLeft = 10;
	private int marginRight = 10;

	private ImageIcon logoIcon;

	/**
	 * Static and package-visible, so one set of values is shared by every instance; all four start
	 * at -1 and are not written anywhere in this class.
	 */
	static int dragOffsetX = -1;
	static int dragOffsetY = -1;
	static int windowX = -1;
	static int windowY = -1;

	JFrame frame;
	private String defaultUser;
	private String defaultPassword;
	private JLabel infoLabel;

	private Properties properties;

	JTextField usernameField;
	JPasswordField passwordField;
	private JComboBox securityCombo;
	private JButton okButton = null;
	private JButton cancelButton = new JButton(L.get(".Button.Cancel"));
	private ActionListener actionListener;
	private int flags;
	/**
	 * All touch sizes stay -1 unless touch mode is on, and the apply*Style helpers act only on
	 * values above 0, so -1 leaves Swing's default sizes and fonts in place.
	 */
	private int labelFontHeight = -1;
	private int touchTextFieldHeight = -1;
	private int touchTextFieldFontHeight = -1;
	private int touchButtonFontHeight = -1;
	private int touchButtonHeight = -1;
	boolean touchMode = false;
	private boolean whiteFont;

	/**
	 * @param okActionListener ActionListener for Ok-Button, can be null
	 * @param flags            NO_COPYRIGHT = 1, NO_BACKGROUND = 2
	 */
	public LoginPanel(final ActionListener okActionListener, final int flags) {
		this(okActionListener, flags, null);
	}

	public LoginPanel(final ActionListener okActionListener, final int flags, final Properties properties) {
		super(new BorderLayout());
		this.actionListener = okActionListener;
		this.flags = flags;
		// whiteFont only recolors labels to white; it does not affect the text fields or buttons.
		whiteFont = (flags & WHITE_FONT) == WHITE_FONT;

		if (properties != null) {
			// Only the text "true", in any letter case, turns touch mode on; a missing key or any
			// other value leaves it off.
			touchMode = properties.getProperty("TouchMode", "false").equalsIgnoreCase("true");
			if (touchMode) {
				// With TouchMode=true and no other keys, fields become 80 px high with 12 pt field
				// and label fonts, while the button defaults of 0 leave buttons unchanged. A
				// non-numeric value makes parseInt throw NumberFormatException out of the
				// constructor.
				touchTextFieldHeight = Integer.parseInt(properties.getProperty("TouchTextFieldHeight", "80"));
				labelFontHeight = Integer.parseInt(properties.getProperty("TouchFontHeightLabel", "12"));
				touchTextFieldFontHeight = Integer.parseInt(properties.getProperty("TouchFontHeightTextField", "12"));
				touchButtonFontHeight = Integer.parseInt(properties.getProperty("TouchButtonFontHeight", "0"));
				touchButtonHeight = Integer.parseInt(properties.getProperty("TouchButtonHeight", "0"));
			}
		}
		frame = AlphaAgent.frame;
		GridBagLayout gbl;
		GridBagConstraints gbc;
		JPanel panel;
		ImagePanel logoLabel;
		JLabel versionLabel;
		JLabel copyrightLabel;
		JLabel companyLabel;
		JLabel homepageLabel;
		JLabel usernameLabel;
		JLabel passwordLabel;
		// The properties parameter only feeds the touch settings above; the doConfiguration and
		// SSL lookups below use this application-wide set instead.
		this.properties = AlphaAgent.getProperties();
		if ((flags & NO_BACKGROUND) != NO_BACKGROUND)
			setColors(COLOR_TOP_GRADIENT, COLOR_BOTTOM_GRADIENT, false); // Hintergrund
		// Logo einladen
		try {
			// If the URL is malformed the stack trace is printed and logoIcon stays null, and
			// construction continues with that null icon.
			URL url = new URL(RuntimeInfo.getBaseURL() + "/images/logo-transparent.png");
			logoIcon = new ImageIcon(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// schmale Displays: andere Ränder
		if (screenSize.width < 320) {
			marginLeft = 60;
			marginRight = 20;
		}

		if (((flags & NO_COPYRIGHT) == 0)) {
			// Copyright/Version etc. darstellen
			panel = new JPanel();
			// opaque, damit Hintergrundfarbe des Applets angezeigt wird:
			panel.setOpaque(false);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			panel.setLayout(gbl);
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.insets = new Insets(0, marginLeft, 2, marginRight); // Top, Left, Bottom, Right
			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.NORTH;

			logoLabel = new ImagePanel(logoIcon);
			gbl.setConstraints(logoLabel, gbc);
			panel.add(logoLabel);

			gbc.gridy++;
			// Rows under the logo use double the left margin, e.g. 20 px with the default margin
			// of 10, so the text sits indented relative to the logo.
			gbc.insets = new Insets(0, marginLeft + marginLeft, 2, marginRight); // Top, Left, Bottom, Right
			gbc.anchor = GridBagConstraints.WEST;
			versionLabel = new JLabel("Version 4.0.05.110502");
			if (whiteFont) versionLabel.setForeground(Color.WHITE);
			gbl.setConstraints(versionLabel, gbc);
			panel.add(versionLabel);

			gbc.gridy++;
			gbc.insets = new Insets(2, marginLeft + marginLeft, 0, marginRight); // Top, Left, Bottom, Right
			copyrightLabel = new JLabel("Copyright 2005-2011");
			if (whiteFont) copyrightLabel.setForeground(Color.WHITE);
			gbl.setConstraints(copyrightLabel, gbc);
			panel.add(copyrightLabel);

			gbc.gridy++;
			gbc.insets = new Insets(0, marginLeft + marginLeft, 2, marginRight); // Top, Left, Bottom, Right
			companyLabel = new JLabel("Example Software");
			if (whiteFont) companyLabel.setForeground(Color.WHITE);
			gbl.setConstraints(companyLabel, gbc);
			panel.add(companyLabel);

			gbc.gridy++;
			gbc.insets = new Insets(0, marginLeft + marginLeft, 2, marginRight); // Top, Left, Bottom, Right
			homepageLabel = new JLabel("<html><body><a href=\"http://www.vendor.example\"\" style=\"color: white;\">www.vendor.example</a></body></html>");
			if (whiteFont) companyLabel.setForeground(Color.WHITE);
			homepageLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			homepageLabel.addMouseListener(new WebsiteClickListener(this));
			gbl.setConstraints(homepageLabel, gbc);
			panel.add(homepageLabel);

			// Westen zuweisen
			this.add(panel, BorderLayout.WEST);
		}

		// CenterPanel
		panel = new JPanel();
		// opaque, damit Hintergrundfarbe des Applets angezeigt wird:
		panel.setOpaque(false);
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		panel.setLayout(gbl);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, marginLeft, 2, 2); // Top, Left, Bottom, Right

		usernameLabel = new JLabel("Username:");
		if (whiteFont) usernameLabel.setForeground(Color.WHITE);
		gbl.setConstraints(usernameLabel, gbc);
		panel.add(usernameLabel);

		// defaultUser becomes "Admin" when the key is missing or set to "yes" in any case; any
		// other value leaves it null, so the field starts empty.
		if (this.properties.getProperty("Server.doConfiguration", "yes").equalsIgnoreCase("yes")) {
			defaultUser = "Admin";
		}

		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(2, 2, 2, marginRight); // Top, Left, Bottom, Right

		// In testing mode the test user from AlphaAgent takes the place of defaultUser.
		usernameField = new JTextField(RuntimeInfo.isTesting() ? AlphaAgent.strTestUser : defaultUser, 26);

		usernameField.addFocusListener(new UsernameFocusListener(this));

		gbl.setConstraints(usernameField, gbc);
		panel.add(usernameField);
		// New text fields are editable, so in touch mode the label receives the label font height.
		applyLabelStyle(usernameLabel,usernameField.isEditable());
		applyTextFieldStyle(usernameField);

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(2, marginLeft, 2, 2); // Top, Left, Bottom, Right

		passwordLabel = new JLabel("Passwort:");
		if (whiteFont) passwordLabel.setForeground(Color.WHITE);
		gbl.setConstraints(passwordLabel, gbc);
		panel.add(passwordLabel);

		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(2, 2, 2, marginRight); // Top, Left, Bottom, Right
		passwordField = new JPasswordField(26);
		passwordField.addFocusListener(new PasswordFocusListener(this));
		if (!RuntimeInfo.isTesting())
			passwordField.setText(defaultPassword);
		else passwordField.setText(AlphaAgent.strTestPassword);
		gbl.setConstraints(passwordField, gbc);
		panel.add(passwordField);
		applyLabelStyle(passwordLabel,passwordField.isEditable());
		applyTextFieldStyle(passwordField);

		// SSL counts as available whenever a truststore password property exists, whatever its
		// value.
		boolean ssl = this.properties.getProperty("ssl.truststorepassword") != null;
		log.info("SSL: " + ssl);

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.weightx = 1.0;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(2, marginLeft, 2, 2); // Top, Left, Bottom, Right
		gbc.anchor = GridBagConstraints.CENTER;

		JLabel sslLabel = new JLabel(L.get("LoginPanel.Security") + ":");
		if (whiteFont) sslLabel.setForeground(Color.WHITE);
		gbl.setConstraints(sslLabel, gbc);
		panel.add(sslLabel);

		gbc.gridx++;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(2, 2, 2, marginRight); // Top, Left, Bottom, Right

		String[] securityOptions = new String[3];
		securityOptions[0] = L.get("LoginPanel.SecurityOption.1");
		securityOptions[1] = L.get("LoginPanel.SecurityOption.2");
		securityOptions[2] = L.get("LoginPanel.SecurityOption.3");
		securityCombo = new JComboBox(securityOptions);
		gbl.setConstraints(securityCombo, gbc);
		panel.add(securityCombo);

		if (ssl) {
			// The stored level must be a valid index into the three options (0 to 2); any other
			// number makes setSelectedIndex throw IllegalArgumentException, and a non-numeric one
			// makes parseInt throw.
			securityCombo.setSelectedIndex(Integer.parseInt(this.properties.getProperty("login.ssllevel", "2")));
		} else {
			// Without SSL the selector is pinned to index 0 and disabled, so getSSLIndex returns 0
			// unless code changes the selection.
			securityCombo.setSelectedIndex(0);
			sslLabel.setEnabled(false);
			securityCombo.setEnabled(false);
			securityCombo.setToolTipText("Nur mit SSL-Keystore/Truststore verfügbar.");
		}
		// The label gets the touch font only if the selector is enabled, so a disabled SSL row
		// keeps the default label font.
		applyLabelStyle(sslLabel,securityCombo.isEnabled());
		if (touchTextFieldHeight > 0) {
			securityCombo.setPreferredSize(new Dimension(20, touchTextFieldHeight));
			securityCombo.setFont(new Font(getFont().getFontName(), Font.PLAIN, touchTextFieldFontHeight));
		}

		add(panel, BorderLayout.CENTER);

		// Ok-Button, Cancel-Button
		gbc.gridx = 0;
		// The button row continues the center grid after the security row, spanning both columns
		// through gridwidth 2.
		gbc.gridy++;
		gbc.weightx = 0.0;
		gbc.gridwidth = 2;
		// With the default margin of 10 this gives 6 px side insets for an OK-only row; adding
		// Cancel widens them to 8 px below.
		gbc.insets = new Insets(6, marginRight - 4, 2, marginRight - 4); // Top, Left, Bottom, Right
		gbc.fill = GridBagConstraints.HORIZONTAL;
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
		buttonPanel.setOpaque(false);
		okButton = new JButton(L.get(".Button.Ok"));
		applyButtonStyle(okButton);

		okButton.setBackground(SystemColor.control);
		if (actionListener != null) {
			// OK and Cancel both get the same listener, so it must tell them apart, e.g. by
			// comparing the event source with getButtonOk().
			okButton.addActionListener(actionListener);
		}
		buttonPanel.add(okButton);

		// A Cancel button appears in standalone mode even without WITH_CANCEL; otherwise it is
		// built but never added, though getButtonCancel still returns it.
		if (AlphaAgent.isStandAlone() || ((flags & WITH_CANCEL) == WITH_CANCEL)) {
			cancelButton.setBackground(SystemColor.control);
			applyButtonStyle(cancelButton);
			if (actionListener != null) cancelButton.addActionListener(actionListener);
			buttonPanel.add(cancelButton);
			gbc.insets = new Insets(2, marginRight - 2, 2, marginRight - 2); // Top, Left, Bottom, Right
		}
		gbl.setConstraints(buttonPanel, gbc);
		panel.add(buttonPanel);

		// Info
		gbc.gridy++;
		gbc.insets = new Insets(6, marginLeft, 2, marginRight); // Top, Left, Bottom, Right
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;

		infoLabel = new JLabel(L.get("LoginPanel.LoginPlease"), SwingConstants.CENTER);
		if (whiteFont) infoLabel.setForeground(Color.WHITE);
		gbl.setConstraints(infoLabel, gbc);
		panel.add(infoLabel);
		applyLabelStyle(infoLabel,true);

		// The drag listeners sit on the outer panel, so only presses on areas not covered by child
		// components reach them.
		addMouseListener(new WindowDragListener(this));
		addMouseMotionListener(new WindowMotionListener(this));
	}

	public JTextField getTextFieldUsername() {
		return usernameField;
	}

	public JPasswordField getTextFieldPassword() {
		return passwordField;
	}

	public JButton getButtonOk() {
		return okButton;
	}

	public JButton getButtonCancel() {
		return cancelButton;
	}

	public JLabel getLabelInfo() {
		return infoLabel;
	}

	/**
	 * Returns the selected position, 0 to 2, in the same order as the LoginPanel.SecurityOption.1
	 * to .3 entries.
	 */
	public int getSSLIndex() {
		return securityCombo.getSelectedIndex();
	}

	private void applyTextFieldStyle(JTextField widget) {
		// Non-editable fields keep their default size and font even in touch mode.
		if (widget.isEditable()) {
			if (touchTextFieldHeight > 0) {
				// Width 20 is only a preferred minimum; the fill setting HORIZONTAL and weight 1.0
				// stretch the field across the column, so only the height takes effect.
				widget.setPreferredSize(new Dimension(20, touchTextFieldHeight));
			}
			if (touchTextFieldFontHeight > 0) {
				widget.setFont(new Font(getFont().getFontName(), Font.PLAIN, touchTextFieldFontHeight));
			}
		}
	}

	private void applyButtonStyle(JButton widget) {
		if (touchButtonHeight > 0) {
			widget.setPreferredSize(new Dimension(20, touchButtonHeight));
		}
		if (touchButtonFontHeight > 0) {
			widget.setFont(new Font(getFont().getFontName(), Font.PLAIN, touchButtonFontHeight));
		}
	}

	/**
	 * hasTextfield carries the companion widget's editable or enabled state, and the font changes
	 * only when that is true and a positive label height was configured.
	 */
	private void applyLabelStyle(JLabel widget, boolean hasTextfield) {
		if (hasTextfield) {
			if (labelFontHeight > 0) {
				widget.setFont(new Font(getFont().getFontName(), Font.PLAIN, labelFontHeight));
			}
		}
	}
}
