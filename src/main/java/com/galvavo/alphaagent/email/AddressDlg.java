/*
 * Modal dialog for picking mail recipients. The constructor sorts and prunes the address Vector
 * from the mail panel and builds one source list from it. It also builds three target lists (To,
 * Cc, Bcc), filled by the arrow buttons, by double-click, or by the set*Addresses methods. Callers
 * read the targets back as ';'-joined strings through the get*Addresses methods, and read
 * getResult after the modal dialog closes. The row index in the source list is used directly as an
 * index into the Vector, so both must keep the same order.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.alphaagent._main.data.AddressPassDataset;
import com.galvavo.lib.swing.JListbox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class AddressDlg extends JDialog implements ActionListener, MouseListener, WindowListener {

	/**
	 * Values returned by getResult; result starts as CANCEL and only the Ok button changes it.
	 */
	public static final int OK = 1;
	public static final int CANCEL = 0;
	public static final String BUTTON_TO = "An ->";
	public static final String BUTTON_CARBONCOPY = "Cc ->";
	public static final String BUTTON_BLINDCOPY = "Bcc ->";

	private int result = CANCEL;

	private JButton okButton;
	private JButton cancelButton;
	private JButton ccButton;
	private JButton bccButton;
	private JButton toButton;
	/**
	 * Rows are added in the same order as the addresses Vector, so a selected row index doubles as
	 * a Vector index.
	 */
	private JListbox addressList;
	/**
	 * The target list last clicked or right-clicked; the delete menu item removes the selected row
	 * from this list.
	 */
	private JListbox selectedListbox;
	private JListbox toList;
	private JListbox ccList;
	private JListbox bccList;
	/**
	 * A single menu item is reused for every popup, which is why mouseClicked re-registers its
	 * listener each time.
	 */
	private JMenuItem deleteMenuItem=new JMenuItem("L\u00f6schen");

	/**
	 * The sorted and pruned address data; position i here corresponds to row i of addressList.
	 */
	private Vector addresses;
	private boolean modified = false;

	public AddressDlg(JFrame owner, EMailPanel mailPanel) {
		super(owner, "Adressaten w\u00e4hlen", true); // create the dialog in modal
											// mode

		Object addresshandle = mailPanel.getAddressList();
		String message = "Keine Adressliste verf\u00fcgbar!";
		// With no address list the error is shown and an empty Vector is used instead, so the rest
		// of the constructor still runs without a null check.
		if (addresshandle == null) {
			// no address list available
			JOptionPane.showMessageDialog(this, message, "Achtung!",
					JOptionPane.ERROR_MESSAGE);
			this.dispose();
			addresshandle = new Vector();
		}
		addresses = (java.util.Vector) addresshandle;
		// The sort must run before the list is built, because list rows are indexed against this
		// Vector's order.
		Collections.sort(addresses, new AddressComparator(this));
		// Walks backwards so that removing an element does not shift the indices still to be
		// visited.
		for(int i=addresses.size()-1;i>0;i--){
			AddressPassDataset addDat=(AddressPassDataset)addresses.elementAt(i);
			if(addDat.getSortableNameEMail().length()==0){
				addresses.removeElementAt(i);
			}
		}
		addWindowListener(this);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// add main content to CENTER of dialog
		JPanel helpPanel = new JPanel();
		GridBagLayout helpGridbag = new GridBagLayout();
		helpPanel.setLayout(helpGridbag);
		GridBagConstraints helpConstraints = new GridBagConstraints();

		// Addresslist
		addressList = new JListbox();
		addressList.addMouseListener(this);

		for (int i = 0; i < addresses.size(); i++) {
			AddressPassDataset adp = (AddressPassDataset) addresses.elementAt(i);
			addressList.add(adp.getSortableNameEMail());
		}

		// Layout grid: the address list fills column 0 across rows 0-3, the buttons sit in column
		// 2 at rows 1-3, and each target list sits beside its button in column 3.
		helpConstraints.gridx = 0;
		helpConstraints.gridy = 0;
		helpConstraints.gridwidth = 1;
		helpConstraints.gridheight = 4;
		helpConstraints.weightx = 0.33;
		helpConstraints.weighty = 1;
		helpConstraints.insets = new Insets(2, 2, 2, 2);
		helpConstraints.fill = GridBagConstraints.BOTH;
		helpConstraints.anchor = GridBagConstraints.NORTHWEST;
		addressList.setSelectedIndex(0);
		JScrollPane sp = new JScrollPane(addressList);
		helpGridbag.setConstraints(sp, helpConstraints);
		helpPanel.add(sp);

		// To-Button
		helpConstraints.gridx = 2;
		helpConstraints.gridy = 1;
		helpConstraints.gridwidth = 1;
		helpConstraints.gridheight = 1;
		// A zero x-weight keeps the buttons at their natural width, so extra width goes to the
		// source list (0.33) and the target lists (0.5).
		helpConstraints.weightx = 0D;
		helpConstraints.weighty = .5D;
		helpConstraints.insets = new Insets(2, 2, 2, 2);
		helpConstraints.fill = GridBagConstraints.HORIZONTAL;
		toButton = new JButton(BUTTON_TO);
		toButton.addActionListener(this);
		helpGridbag.setConstraints(toButton, helpConstraints);
		helpPanel.add(toButton);
		// CarbonCopy-Button
		helpConstraints.gridx = 2;
		helpConstraints.gridy = 2;
		helpConstraints.gridwidth = 1;
		helpConstraints.gridheight = 1;
		helpConstraints.weightx = 0D;
		helpConstraints.weighty = .5D;
		helpConstraints.insets = new Insets(2, 2, 2, 2);
		helpConstraints.fill = GridBagConstraints.HORIZONTAL;
		ccButton = new JButton(BUTTON_CARBONCOPY);
		ccButton.addActionListener(this);
		helpGridbag.setConstraints(ccButton, helpConstraints);
		helpPanel.add(ccButton);

		//	BlindCopy-Button
		helpConstraints.gridx = 2;
		helpConstraints.gridy = 3;
		helpConstraints.gridwidth = 1;
		helpConstraints.gridheight = 1;
		helpConstraints.weightx = 0D;
		helpConstraints.weighty = .5D;
		helpConstraints.insets = new Insets(2, 2, 2, 2);
		helpConstraints.fill = GridBagConstraints.HORIZONTAL;
		bccButton = new JButton(BUTTON_BLINDCOPY);
		bccButton.addActionListener(this);
		helpGridbag.setConstraints(bccButton, helpConstraints);
		helpPanel.add(bccButton);
		
		
		// To-List
		toList=new JListbox();
		toList.addMouseListener(this);
		
		helpConstraints.gridx = 3;
		helpConstraints.gridy = 1;
		helpConstraints.gridwidth = 1;
		helpConstraints.gridheight = 1;
		helpConstraints.weightx = 0.5;
		helpConstraints.weighty = 0.33;
		helpConstraints.insets = new Insets(2, 2, 2, 2);
		helpConstraints.fill = GridBagConstraints.BOTH;
		helpConstraints.anchor = GridBagConstraints.NORTHWEST;
		JScrollPane sp2 = new JScrollPane(toList);
		helpGridbag.setConstraints(sp2, helpConstraints);
		helpPanel.add(sp2);
		
		// CarbonCopy-List
		ccList=new JListbox();
		ccList.addMouseListener(this);
		
		helpConstraints.gridx = 3;
		helpConstraints.gridy = 2;
		helpConstraints.gridwidth = 1;
		helpConstraints.gridheight = 1;
		helpConstraints.weightx = 0.5;
		helpConstraints.weighty = 0.33;
		helpConstraints.insets = new Insets(2, 2, 2, 2);
		helpConstraints.fill = GridBagConstraints.BOTH;
		helpConstraints.anchor = GridBagConstraints.NORTHWEST;
		JScrollPane sp3 = new JScrollPane(ccList);
		helpGridbag.setConstraints(sp3, helpConstraints);
		helpPanel.add(sp3);

		//	Blind Carbon copy-list
		bccList=new JListbox();
		bccList.addMouseListener(this);
		
		helpConstraints.gridx = 3;
		helpConstraints.gridy = 3;
		helpConstraints.gridwidth = 1;
		helpConstraints.gridheight = 1;
		helpConstraints.weightx = 0.5;
		helpConstraints.weighty = 0.33;
		helpConstraints.insets = new Insets(2, 2, 2, 2);
		helpConstraints.fill = GridBagConstraints.BOTH;
		helpConstraints.anchor = GridBagConstraints.NORTHWEST;
		JScrollPane sp4 = new JScrollPane(bccList);
		helpGridbag.setConstraints(sp4, helpConstraints);
		helpPanel.add(sp4);
		
		contentPane.add(helpPanel, BorderLayout.CENTER);

		// add OK/Cancel to SOUTH
		final int southRows = 1;
		final int minGap = 2;
		JPanel helpPanel2 = new JPanel();
		// Because rows is nonzero, GridLayout derives the column count from the number of
		// components, so Ok and Abbrechen each take half the width.
		helpPanel2.setLayout(new GridLayout(southRows, minGap * 2 + 1));
		okButton = new JButton("Ok");
		okButton.addActionListener(this);
		okButton.setEnabled(true);
		helpPanel2.add(okButton);

		cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(this);
		helpPanel2.add(cancelButton);

		contentPane.add(helpPanel2, BorderLayout.SOUTH);

		this.getToolkit().getScreenSize();

		// place dialog in center of the owner frame
		Point deskLocation = owner.getLocation();
		Dimension deskSize = owner.getSize();
		// Centres a fixed 440x336 box on the owner. For an owner at (100,50) sized 800x600, the
		// dialog is placed at x=100+(800-440)/2=280 and y=50+(600-336)/2=182.
		int width = 440;
		int height = 336;
		this.setLocation(deskLocation.x + (deskSize.width - width) / 2,
				deskLocation.y + (deskSize.height - height) / 2);
		// pack sets the preferred size but keeps the top-left corner computed above, so centring
		// is based on 440x336 rather than the packed size.
		this.pack();
	}

	/**
	 * Gets Adress container for To
	 * @return String The content of the toList
	 */
	public String getToAddresses(){
		// Every item gets a leading ';', and the first character is cut off only if at least one
		// item was added. Items "a" and "b" give ";a;b", which becomes "a;b"; an empty list gives
		// "".
		String toAddress="";
		boolean one=false;
		for(int i=0;i<toList.getItemCount();i++){
			toAddress=toAddress+";"+toList.getItem(i);
			one=true;
		}
		toAddress=toAddress.substring(one?1:0);
		return toAddress;
	}
	/**
	 * Gets Adress container for Carbon Copy
	 * @return String The content of the cc-List
	 */
	public String getCcAddresses(){
		String toAddress="";
		boolean one=false;
		for(int i=0;i<ccList.getItemCount();i++){
			toAddress=toAddress+";"+ccList.getItem(i);
			one=true;
		}
		toAddress=toAddress.substring(one?1:0);
		return toAddress;
	}
	/**
	 * Gets Adress container for Blind Carbon Copy
	 * @return String The content of the bcc-List
	 */
	public String getBccAddresses(){
		String toAddress="";
		boolean one=false;
		for(int i=0;i<bccList.getItemCount();i++){
			toAddress=toAddress+";"+bccList.getItem(i);
			one=true;
		}
		toAddress=toAddress.substring(one?1:0);
		return toAddress;
	}
	/**
	 * Sets Addresses in To-List..
	 * @param toAdd	String A string of addresses to be added
	 */
	public void setToAddresses(String toAdd){
		// StringTokenizer skips empty tokens, so "a;;b" adds two rows. Rows are appended to what
		// the list already holds.
		StringTokenizer st=new StringTokenizer(toAdd,";");
		while(st.hasMoreElements()){
			toList.add(st.nextToken());
		}
		if(toList.getItemCount()>0) toList.setSelectedIndex(0);
	}
	/**
	 * Sets Addresses in Cc-List..
	 * @param toAdd	String A string of addresses to be added
	 */
	public void setCcAddresses(String toAdd){
		StringTokenizer st=new StringTokenizer(toAdd,";");
		while(st.hasMoreElements()){
			ccList.add(st.nextToken());
		}
		if(ccList.getItemCount()>0) ccList.setSelectedIndex(0);
	}
	/**
	 * Sets Addresses in Bcc-List..
	 * @param toAdd	String A string of addresses to be added
	 */
	public void setBccAddresses(String toAdd){
		StringTokenizer st=new StringTokenizer(toAdd,";");
		while(st.hasMoreElements()){
			bccList.add(st.nextToken());
		}
		if(bccList.getItemCount()>0) bccList.setSelectedIndex(0);
	}
	/**
	 * Gets result of dialog
	 * 
	 * @return int Result from dialog - 0 for Cancel, 1 for Ok
	 */
	public int getResult() {
		// Read after the modal dialog has closed: 1 only if Ok was pressed, 0 for Abbrechen or
		// closing the window.
		return result;
	}

	//
	// Implementation of MouseListener interface
	//

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		// Compares the whole modifier set for equality, so a click made while a key such as Shift
		// is held matches neither case and is ignored.
		switch (e.getModifiers()) {
		case InputEvent.BUTTON1_MASK:
			// A double-click in the source list sends every selected entry to To. This path adds
			// getEMail together with the UId, while the arrow buttons add getNameEMail.
			if (e.getSource().equals(addressList) && e.getClickCount() == 2) {
				// DoubleClick im Adressenfenster
				if(addressList.getSelectedItem()==null){
					break;
				}
				int[] selected = addressList.getSelectedIndices();
				for (int i = 0; i < selected.length; i++) {
					// Relies on addressList rows and the addresses Vector sharing the same order.
					AddressPassDataset adp=(AddressPassDataset) addresses.elementAt(selected[i]);
					toList.add(adp.getEMail(),new Long(adp.getUId()));
				}
				if(toList.getItemCount()>0){
					toList.setSelectedIndex(0);
				}
			} else if (e.getClickCount() == 1) {
				// A single click on any list records it as the current list for a later delete.
				selectedListbox = (JListbox) e.getSource();
			}
			break;
		case InputEvent.BUTTON3_MASK:
			// The popup is skipped for the source list and for a target list with no selection.
			// This guarantees a selection exists when the delete item fires.
			if(((JListbox)e.getSource()).getSelectedItem()==null || e.getSource().equals(addressList)){
				break;
			}
			selectedListbox = (JListbox) e.getSource();
			
			JPopupMenu ownPopup=new JPopupMenu();
			// Removing the listener before adding it keeps exactly one registration, even though
			// the same item is placed in a new popup on every right-click.
			deleteMenuItem.removeActionListener(this);
			deleteMenuItem.addActionListener(this);
			ownPopup.add(deleteMenuItem);
			add(ownPopup);
			ownPopup.show((JListbox) e.getSource(),e.getX(),e.getY());
			break;
		}
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	//
	// Implementation of ActionListener
	//
	public void actionPerformed(ActionEvent evt) {
		// Each arrow button copies all selected source rows to its list. Existing entries are not
		// checked, so the same address can appear twice.
		if (evt.getSource() == toButton) {
			int[] selected = addressList.getSelectedIndices();
			for (int i = 0; i < selected.length; i++) {
				AddressPassDataset adp=(AddressPassDataset) addresses.elementAt(selected[i]);
				toList.add(adp.getNameEMail());
			}
			if(toList.getItemCount()>0){
				toList.setSelectedIndex(0);
			}
		} else if(evt.getSource() == ccButton) {
			int[] selected = addressList.getSelectedIndices();
			for (int i = 0; i < selected.length; i++) {
				AddressPassDataset adp=(AddressPassDataset) addresses.elementAt(selected[i]);
				ccList.add(adp.getNameEMail());
			}
			if(ccList.getItemCount()>0){
				ccList.setSelectedIndex(0);
			}			
		} else if(evt.getSource() == bccButton) {
			int[] selected = addressList.getSelectedIndices();
			for (int i = 0; i < selected.length; i++) {
				AddressPassDataset adp=(AddressPassDataset) addresses.elementAt(selected[i]);
				bccList.add(adp.getNameEMail());
			}
			if(bccList.getItemCount()>0){
				bccList.setSelectedIndex(0);
			}			
		} else if(evt.getSource() == deleteMenuItem){
			// selectedListbox was set by the right-click that opened the popup, and that handler
			// confirmed a row was selected.
			selectedListbox.remove(selectedListbox.getSelectedIndex());
		} else if (evt.getSource() == okButton) {
			// The result is set before dispose, so the caller sees OK once the modal show call
			// returns.
			result = OK;
			this.dispose();
			return;
		} else if (evt.getSource() == cancelButton) {
			this.dispose();
			return;
		}
	}

	public void windowActivated(WindowEvent arg0) {
	}

	public void windowClosed(WindowEvent arg0) {
	}

	public void windowClosing(WindowEvent arg0) {
		// Disposes without touching result, so closing the window counts as cancel.
		this.dispose();
	}

	public void windowDeactivated(WindowEvent arg0) {
	}

	public void windowDeiconified(WindowEvent arg0) {
	}

	public void windowIconified(WindowEvent arg0) {
	}

	public void windowOpened(WindowEvent arg0) {
	}

}
