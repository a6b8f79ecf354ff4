/*
 * Builds a panel of labeled text fields for secondary address data: a second company line,
 * department, position, street, building, country/zip/city and a letter salutation. It copies
 * those values to and from an AddrDataset. The constructor sizes every field and lays them out in
 * a GridBagLayout. On screens shorter than 480 pixels it switches to a compact mode with narrower
 * fields and tighter padding. getAddrDataset and setAddrDataset touch only these nine fields, so
 * the same dataset can also be filled by other panels. The zip field gets a focus listener that
 * holds a reference to this panel.
 */
package com.galvavo.alphaagent.address.addressdlg;

import com.galvavo.alphaagent.address.AddrData;
import com.galvavo.alphaagent.address.AddrDataset;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RegisterAddress extends JPanel {
    private JTextField org2Field;
    private JTextField departmentField;
    private JTextField positionField;
    private JTextField streetField;
    private JTextField buildingField;
    private JTextField countryField;
    /**
     * Zip and city fields, and the addrData reference below, are package-visible rather than
     * private, so other classes in this package can reach them.
     */
    JTextField zipcodeField;
    JTextField cityField;
    private JTextField formOfAddressField;
    AddrData addrData;
    /**
     * Decided once in the constructor from the screen height and never changed afterwards.
     */
    private boolean compactMode = false;

    public RegisterAddress(AddrData data) {
        Toolkit tk = getToolkit();
        Dimension screenSize = tk.getScreenSize();
        // Must be checked before any field is created, because every column width below depends on
        // compactMode.
        if (screenSize.height < 480) {
            this.compactMode = true;
        }
        // In compact mode the 40-column fields become 28 and the city field 13. Country and zip
        // lose only 12/6 = 2 columns, giving 7 and 4.
        int cmwidth = this.compactMode ? 12 : 0;
        this.addrData = data;
        this.org2Field = new JTextField(40 - cmwidth);
        this.departmentField = new JTextField(40 - cmwidth);
        this.positionField = new JTextField(40 - cmwidth);
        this.streetField = new JTextField(40 - cmwidth);
        this.buildingField = new JTextField(40 - cmwidth);
        this.countryField = new JTextField(9 - (cmwidth / 6));
        this.zipcodeField = new JTextField(6 - (cmwidth / 6));
        // The focus listener receives this panel itself.
        this.zipcodeField.addFocusListener(new ZipcodeFocusListener(this));
        this.cityField = new JTextField(25 - cmwidth);
        this.formOfAddressField = new JTextField(40 - cmwidth);
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridBagLayout);
        c.fill = GridBagConstraints.HORIZONTAL;
        // The same constraints object is reused for every component, so these settings apply to
        // all cells. Compact mode shrinks internal padding by negative ipadx/ipady, while normal
        // mode adds 2-pixel insets instead.
        if (this.compactMode) {
            c.ipadx = -6;
            c.ipady = -1;
        } else {
            c.insets = new Insets(2, 2, 2, 2);
        }
        // Each row puts its label in column 0 and the field in columns 1 to 6 (gridwidth 6).
        JLabel org2Label = new JLabel("Firma2:");
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(org2Label, c);
        add(org2Label);
        // Adding gridwidth 1 moves to column 1, the same as the gridx++ used in later rows.
        c.gridx += c.gridwidth;
        c.gridwidth = 6;
        gridBagLayout.setConstraints(this.org2Field, c);
        add(this.org2Field);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        JLabel departmentLabel = new JLabel("Abteilung:");
        gridBagLayout.setConstraints(departmentLabel, c);
        add(departmentLabel);
        c.gridx++;
        c.gridwidth = 6;
        gridBagLayout.setConstraints(this.departmentField, c);
        add(this.departmentField);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        JLabel positionLabel = new JLabel("Position:");
        gridBagLayout.setConstraints(positionLabel, c);
        add(positionLabel);
        c.gridx++;
        c.gridwidth = 6;
        gridBagLayout.setConstraints(this.positionField, c);
        add(this.positionField);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        JLabel streetLabel = new JLabel("Straße:");
        gridBagLayout.setConstraints(streetLabel, c);
        add(streetLabel);
        c.gridx++;
        c.gridwidth = 6;
        gridBagLayout.setConstraints(this.streetField, c);
        add(this.streetField);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        JLabel buildingLabel = new JLabel("Gebäude:");
        gridBagLayout.setConstraints(buildingLabel, c);
        add(buildingLabel);
        c.gridx++;
        c.gridwidth = 6;
        gridBagLayout.setConstraints(this.buildingField, c);
        add(this.buildingField);
        // This row splits the six field columns: country at 1, zip at 2, and city at 3 to 6 with
        // width 4, so the row stays as wide as the others.
        JLabel countryLabel = new JLabel("Land/Plz/Ort:");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(countryLabel, c);
        add(countryLabel);
        c.gridx++;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(this.countryField, c);
        add(this.countryField);
        c.gridx++;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(this.zipcodeField, c);
        add(this.zipcodeField);
        c.gridx += c.gridwidth;
        c.gridwidth = 4;
        gridBagLayout.setConstraints(this.cityField, c);
        add(this.cityField);
        JLabel formOfAddressLabel = new JLabel("Brief-Anrede:");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        gridBagLayout.setConstraints(formOfAddressLabel, c);
        add(formOfAddressLabel);
        c.gridx++;
        c.gridwidth = 6;
        gridBagLayout.setConstraints(this.formOfAddressField, c);
        add(this.formOfAddressField);
    }

    /**
     * Writes into the caller's dataset and returns that same object, leaving its other fields
     * unchanged.
     */
    public AddrDataset getAddrDataset(AddrDataset d) {
        d.strOrg2 = this.org2Field.getText();
        d.strDepartment = this.departmentField.getText();
        d.strPosition = this.positionField.getText();
        d.strStreet = this.streetField.getText();
        d.strBuilding = this.buildingField.getText();
        d.strCountry = this.countryField.getText();
        d.strZipcode = this.zipcodeField.getText();
        d.strCity = this.cityField.getText();
        d.strFormOfAddress = this.formOfAddressField.getText();
        return d;
    }

    /**
     * Reverse of getAddrDataset; each dataset string is shown exactly as stored.
     */
    public void setAddrDataset(AddrDataset data) {
        this.org2Field.setText(data.strOrg2);
        this.departmentField.setText(data.strDepartment);
        this.positionField.setText(data.strPosition);
        this.streetField.setText(data.strStreet);
        this.buildingField.setText(data.strBuilding);
        this.countryField.setText(data.strCountry);
        this.zipcodeField.setText(data.strZipcode);
        this.cityField.setText(data.strCity);
        this.formOfAddressField.setText(data.strFormOfAddress);
    }
}
