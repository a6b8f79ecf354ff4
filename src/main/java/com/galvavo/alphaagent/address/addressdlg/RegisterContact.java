/*
 * Builds the contact panel: a GridBag form for company, title and degree, last and first name,
 * phone and fax, mobile, e-mail, web address, messenger and a category combo box, plus a photo
 * button beside the first five rows. setAddrDataset fills the widgets from a dataset and remembers
 * its uid and image id. getAddrDataset writes the values back into a dataset the caller supplies.
 * Images come either from a file picked through chooseImage or, for a stored image, from the
 * "Safe" plugin through loadImage. A stored image is loaded by a task queued on the event thread,
 * and scaleImageButton then fits the icon into the button. The E-Mail and Internet buttons are
 * handled in actionPerformed, which either passes the address to the "E-Mail" plugin or opens the
 * URL.
 */
package com.galvavo.alphaagent.address.addressdlg;

import com.galvavo.alphaagent._main.MainGUITools;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent.address.AddrDataset;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libsi.util.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class RegisterContact extends JPanel implements IPropertyCSPConstants, ActionListener {
    private MainPane mainPane;
    private JTextField orgField;
    private JTextField titleField;
    private JTextField degreeField;
    private JTextField lastNameField;
    private JTextField firstNameField;
    private JTextField phoneField;
    private JTextField faxField;
    private JTextField mobileField;
    private JTextField emailField;
    private JTextField urlField;
    private JTextField messengerField;
    /**
     * Holds 64 entries; entry i stands for bit i of the dataset's category mask.
     */
    private JComboBox categoryBox;
    private JButton emailButton;
    private JButton imageButton;
    private JButton internetButton;
    ImageIcon image;
    private PropertyData propertyData = PropertyData.getInstance();
    /**
     * Stays 0 until setAddrDataset copies a dataset's uid. getAddrDataset uses it only when the
     * target dataset has uid 0.
     */
    private long contactId = 0;
    /**
     * -1 means no image. setAddrDataset loads or scales an image only when the id is above 0.
     */
    long imageId = -1;
    private boolean compactMode = false;

    public RegisterContact(MainPane pane) {
        this.mainPane = pane;
        buildLayout();
    }

    private void buildLayout() {
        Toolkit tk = getToolkit();
        Dimension screenSize = tk.getScreenSize();
        if (screenSize.height < 480) {
            this.compactMode = true;
        }
        // With a compact screen, for example, company, mobile, e-mail, URL and messenger shrink
        // from 30 to 18 columns. Title and degree drop from 5 to 2 (12/4 = 3). Name, phone and fax
        // drop from 15 to 9 (12/2 = 6).
        int cmlenDecrease = this.compactMode ? 12 : 0;
        this.orgField = new JTextField(30 - cmlenDecrease);
        // Keeps the company field at least 160 pixels wide when the layout squeezes it.
        this.orgField.setMinimumSize(new Dimension(160, 10));
        this.titleField = new JTextField(5 - (cmlenDecrease / 4));
        this.degreeField = new JTextField(5 - (cmlenDecrease / 4));
        this.lastNameField = new JTextField(15 - (cmlenDecrease / 2));
        this.firstNameField = new JTextField(15 - (cmlenDecrease / 2));
        this.phoneField = new JTextField(15 - (cmlenDecrease / 2));
        this.faxField = new JTextField(15 - (cmlenDecrease / 2));
        this.mobileField = new JTextField(30 - cmlenDecrease);
        this.emailField = new JTextField(30 - cmlenDecrease);
        this.urlField = new JTextField(30 - cmlenDecrease);
        this.messengerField = new JTextField(30 - cmlenDecrease);
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        setLayout(gridBagLayout);
        if (this.compactMode) {
            c.ipadx = -6;
            c.ipady = -1;
        } else {
            c.insets = new Insets(2, 2, 2, 2);
        }
        JLabel orgLabel = new JLabel("Firma:");
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(orgLabel, c);
        add(orgLabel);
        c.gridx += c.gridwidth;
        c.gridwidth = 2;
        gridBagLayout.setConstraints(this.orgField, c);
        add(this.orgField);
        c.gridx += c.gridwidth;
        c.gridwidth = 1;
        // The photo panel sits in column 3, after the label at 0 and the company field at 1 to 2.
        // With gridheight 5 it spans rows 0 to 4 (company, title, name, phone, mobile), and fill
        // BOTH lets the button take the whole area.
        c.gridheight = 5;
        c.fill = GridBagConstraints.BOTH;
        JPanel photoPanel = new JPanel(new BorderLayout());
        photoPanel.setBackground(Color.CYAN);
        this.imageButton = new JButton("Bild einfügen");
        this.imageButton.addActionListener(new ImageChooseListener(this));
        photoPanel.add(this.imageButton, "Center");
        gridBagLayout.setConstraints(photoPanel, c);
        add(photoPanel);
        // Restores single-row height and horizontal fill, which would otherwise carry over to
        // every later component through the shared constraints.
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        JLabel titleLabel = this.compactMode ? new JLabel("T./Akadem.:") : new JLabel("Titel/Akad. Grad:");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(titleLabel, c);
        add(titleLabel);
        c.gridx++;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(this.titleField, c);
        add(this.titleField);
        c.gridx++;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(this.degreeField, c);
        add(this.degreeField);
        // Resetting gridy to 0 and then incrementing twice puts the name row at row 2, directly
        // under the title row at 1.
        c.gridy = 0;
        c.gridy++;
        c.gridwidth = 1;
        JLabel nameLabel = new JLabel("Nach-/Vorname:");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(nameLabel, c);
        add(nameLabel);
        c.gridx += c.gridwidth;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(this.lastNameField, c);
        add(this.lastNameField);
        c.gridx += c.gridwidth;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(this.firstNameField, c);
        add(this.firstNameField);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        JLabel phoneLabel = new JLabel("Telefon/Fax:");
        gridBagLayout.setConstraints(phoneLabel, c);
        add(phoneLabel);
        c.gridx += c.gridwidth;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(this.phoneField, c);
        add(this.phoneField);
        c.gridx += c.gridwidth;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(this.faxField, c);
        add(this.faxField);
        JLabel mobileLabel = new JLabel("MobilTel.:");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(mobileLabel, c);
        add(mobileLabel);
        c.gridx++;
        c.gridwidth = 2;
        gridBagLayout.setConstraints(this.mobileField, c);
        add(this.mobileField);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        // The button keeps its natural size, aligned left, instead of stretching across the label
        // column.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        this.emailButton = new JButton("E-Mail:");
        this.emailButton.addActionListener(this);
        gridBagLayout.setConstraints(this.emailButton, c);
        add(this.emailButton);
        c.gridx++;
        // Width 3 covers columns 1 to 3, including the photo column, which is free again from row
        // 5 on.
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridBagLayout.setConstraints(this.emailField, c);
        add(this.emailField);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        this.internetButton = new JButton("Internet:");
        this.internetButton.addActionListener(this);
        gridBagLayout.setConstraints(this.internetButton, c);
        add(this.internetButton);
        c.gridx++;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridBagLayout.setConstraints(this.urlField, c);
        add(this.urlField);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        JLabel messengerLabel = new JLabel("Messenger:");
        gridBagLayout.setConstraints(messengerLabel, c);
        add(messengerLabel);
        c.gridx++;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridBagLayout.setConstraints(this.messengerField, c);
        add(this.messengerField);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        // The category row gets a 12-pixel top gap. This replaces the compact-mode default of no
        // insets as well. Weight 0 for the label and 1 for the combo lets the combo absorb extra
        // width.
        c.weightx = 0.0d;
        c.insets = new Insets(12, 2, 2, 2);
        JLabel categoryLabel2 = new JLabel("Kategorie:");
        gridBagLayout.setConstraints(categoryLabel2, c);
        add(categoryLabel2);
        c.gridx++;
        c.gridwidth = 3;
        c.weightx = 1.0d;
        String[] categoryNames = new String[64];
        // Keys are zero-padded to two digits. For i = 7 the property "CategoryName07" in section
        // "address" is read, falling back to "Kategorie 07".
        for (int i = 1; i <= 64; i++) {
            String categoryKey = i > 9 ? new StringBuilder().append(i).toString() : new StringBuilder("0").append(i).toString();
            String categoryLabel = new StringBuilder("Kategorie ").append(categoryKey).toString();
            categoryNames[i - 1] = this.propertyData.getProperty("address", new StringBuilder("CategoryName").append(categoryKey).toString(), categoryLabel);
        }
        this.categoryBox = new JComboBox<>(categoryNames);
        gridBagLayout.setConstraints(this.categoryBox, c);
        add(this.categoryBox);
    }

    /**
     * Freezes the button at its current size so the icon cannot enlarge it. The image is fitted
     * into an area 4 pixels smaller in each direction, keeping its aspect ratio. Any exception,
     * such as no image being set, is printed, and the button keeps no icon.
     */
    final void scaleImageButton() {
        this.imageButton.setText("");
        int w = this.imageButton.getWidth();
        int h = this.imageButton.getHeight();
        this.imageButton.setPreferredSize(new Dimension(w, h));
        this.imageButton.setMaximumSize(new Dimension(w, h));
        this.imageButton.getMargin();
        int bw = w - 4;
        int bh = h - 4;
        double buttonRatio = (double) bw / bh;
        try {
            int imageWidth = this.image.getIconWidth();
            int imageHeight = this.image.getIconHeight();
            double imageRatio = (double) imageWidth / imageHeight;
            // Whichever side is relatively too long is shrunk. For example, a 100x80 area (ratio
            // 1.25) and a 400x200 image (ratio 2.0) keep bw = 100 and set bh = 200*100/400 = 50,
            // giving 100x50.
            if (buttonRatio > imageRatio) {
                bw = (int) ((double) imageWidth * bh / imageHeight);
            } else {
                bh = (int) ((double) imageHeight * bw / imageWidth);
            }
            // The field now holds the scaled copy, so getAddrDataset later hands out this scaled
            // icon.
            this.image = new ImageIcon(this.image.getImage().getScaledInstance(bw, bh, 16));
            this.imageButton.setIcon(this.image);
            // Reached only after scaling succeeds; the image then gets a fresh id from
            // Tools.getUniqueId.
            this.imageId = Tools.getUniqueId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AddrDataset getAddrDataset(AddrDataset d) {
        // An existing uid on the target dataset wins. For example, a blank dataset with uid 0
        // receives the contactId loaded earlier, say 42.
        if (d.getUId() == 0) {
            d.setUId(this.contactId);
        }
        d.strOrg = this.orgField.getText();
        d.strTitle = this.titleField.getText();
        d.strLastName = this.lastNameField.getText();
        d.strFirstName = this.firstNameField.getText();
        d.strTel = this.phoneField.getText();
        d.strFax = this.faxField.getText();
        d.strMobile = this.mobileField.getText();
        d.strEMail = this.emailField.getText();
        d.strUrl = this.urlField.getText();
        d.strMessengers = this.messengerField.getText();
        // each category is one bit of the 64-bit mask
        d.lCategory = 1L << this.categoryBox.getSelectedIndex();
        // Passes on the current image id (-1 when none) and the icon as shown, possibly scaled or
        // null.
        d.setImageId(this.imageId);
        d.setImageIcon(this.image);
        return d;
    }

    public void setAddrDataset(AddrDataset data) {
        this.contactId = data.getUId();
        this.orgField.setText(data.strOrg);
        this.titleField.setText(data.strTitle);
        this.lastNameField.setText(data.strLastName);
        this.firstNameField.setText(data.strFirstName);
        this.phoneField.setText(data.strTel);
        this.faxField.setText(data.strFax);
        this.mobileField.setText(data.strMobile);
        this.emailField.setText(data.strEMail);
        this.urlField.setText(data.strUrl);
        this.messengerField.setText(data.strMessengers);
        // Selects the lowest set bit. A mask of 0b1010 selects index 1, and a mask of 0 leaves the
        // previous selection unchanged. Because getAddrDataset stores a single bit, any extra bits
        // are dropped on the next save.
        for (int i = 0; i < 64; i++) {
            if ((data.lCategory & (1L << i)) != 0) {
                this.categoryBox.setSelectedIndex(i);
                break;
            }
        }
        this.imageId = data.getImageId();
        // A positive id with an icon already in the dataset is scaled at once. Without an icon,
        // the button shows a loading text and the load is queued.
        if (this.imageId > 0) {
            this.image = data.getImageIcon();
            if (this.image == null) {
                this.imageButton.setText("Laden...");
                try {
                    // The load is queued on the event thread via invokeLater, so this method
                    // returns before any image arrives and scaling is skipped here.
                    SwingUtilities.invokeLater(new ImageLoadTask(this));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            scaleImageButton();
        }
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.internetButton) {
            // The whole text is lowercased, path included, and an empty field does nothing.
            String strUrl = this.urlField.getText().toLowerCase();
            if (strUrl.length() == 0) {
                return;
            }
            if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://")) {
                strUrl = new StringBuilder("http://").append(strUrl).toString();
            }
            String url = strUrl;
            // In any run mode other than 4 the desktop browser opens the URL. In mode 4 it goes to
            // the applet context in a new window ("_blank"). Failures are only printed.
            if (RuntimeInfo.getRunMode() != 4) {
                try {
                    Desktop.getDesktop().browse(new URI(url));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    this.mainPane.getApplet().getAppletContext().showDocument(new URL(url), "_blank");
                } catch (MalformedURLException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        // Hands the raw e-mail text to the "E-Mail" plugin as a new-item request through
        // MainController. This is a separate if, so each event matches at most one button.
        if (e.getSource() == this.emailButton) {
            PassDataset pd = new PassDataset();
            pd.objFrom = this;
            pd.strPlugin = "E-Mail";
            pd.object = this.emailField.getText();
            pd.nAction = IPassDataListener.PDA_NEW;
            MainController.getInstance().processPassData(pd);
        }
    }

    // lets the user pick an image file; null if the dialog was cancelled
    static ImageIcon chooseImage(RegisterContact contact) {
        // Opens a chooser titled "Bild öffnen" that offers gif, jpg and png files.
        File file = new MainGUITools(contact).openFile("Bild öffnen", new String[]{"gif", "jpg", "png"}, null);
        if (file == null) {
            return null;
        }
        return new ImageIcon(file.getAbsolutePath());
    }

    // fetches the stored image bytes through the "Safe" plugin
    static ImageIcon loadImage(RegisterContact objFrom, long imageId) {
        PassDataset pd = new PassDataset();
        pd.objFrom = objFrom;
        pd.strPlugin = "Safe";
        // The id is boxed into a Long for the request. The controller's result is cast to byte[]
        // and turned directly into an icon.
        pd.object = new Long(imageId);
        pd.nAction = IPassDataListener.PDA_READ;
        byte[] imageData = (byte[]) MainController.getInstance().processPassData(pd);
        return new ImageIcon(imageData);
    }
}
