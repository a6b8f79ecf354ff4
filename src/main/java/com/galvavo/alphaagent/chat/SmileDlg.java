package com.galvavo.alphaagent.chat;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;

public class SmileDlg extends JDialog implements ActionListener,
                                                 WindowListener	{


	private int posX = -1, posY = -1;

	private RoomPanel	roomPanel;

	private JButton		smileButton, jokeButton, grinButton,
						sadButton, boredButton, tiredButton,
						tongueButton, mopedButton, scepticButton,
						devilButton, cryingButton, amazedButton;

	private ImageIcon 	smileIcon, jokeIcon, grinIcon,
				  		sadIcon, boredIcon, tiredIcon,
				  		tongueIcon, mopedIcon, scepticIcon,
				  		devilIcon, cryingIcon, amazedIcon;


	public SmileDlg(RoomPanel roomPanel){
	    super(roomPanel.getChatPanel().mainPane.getMainFrame(), "Smiles", true);

		this.roomPanel = roomPanel;

		try{
			smileIcon = new ImageIcon(new URL(getPanelBaseDir()+"images/smilies/smile.gif"));
			jokeIcon = new ImageIcon(new URL(getPanelBaseDir()+"images/smilies/joke.gif"));
			grinIcon = new ImageIcon(new URL(getPanelBaseDir()+"images/smilies/grin.gif"));
			sadIcon = new ImageIcon(new URL(getPanelBaseDir()+"images/smilies/sad.gif"));
			boredIcon = new ImageIcon(new URL(getPanelBaseDir()+"images/smilies/bore1.gif"));
			tiredIcon = new ImageIcon(new URL(getPanelBaseDir()+"images/smilies/tired.gif"));
			tongueIcon = new ImageIcon(new URL(getPanelBaseDir()+"images/smilies/tongue.gif"));
			mopedIcon = new ImageIcon(new URL(getPanelBaseDir()+"images/smilies/moped.gif"));
			scepticIcon = new ImageIcon(new URL(getPanelBaseDir()+"images/smilies/sceptic.gif"));
			devilIcon = new ImageIcon(new URL(getPanelBaseDir()+"images/smilies/devil.gif"));
			cryingIcon = new ImageIcon(new URL(getPanelBaseDir()+"images/smilies/crying.gif"));
			amazedIcon = new ImageIcon(new URL(getPanelBaseDir()+"images/smilies/amazed.gif"));
		} catch (Exception e) { e.printStackTrace();}


	    addWindowListener(this);

	    Container cont;
	    Label label;


	    cont = getContentPane();
	    GridBagLayout gl = new GridBagLayout();
	    cont.setLayout(gl);
	    GridBagConstraints constraints = new GridBagConstraints();

	    constraints.gridx = 0;
	    constraints.gridy = 0;
	    constraints.gridwidth = 1;
	    constraints.insets = new Insets(2, 2, 2, 2); //oben, links, unten, rechts

		smileButton = new JButton(smileIcon);
	    smileButton.setIcon(smileIcon);
		smileButton.addActionListener(this);
		gl.setConstraints(smileButton, constraints);
		cont.add(smileButton);
		smileButton.setToolTipText("lustig, freundlich");

	    constraints.gridx = constraints.gridx + 1;
	    constraints.gridwidth = 1;
		label = new Label("  :-) ");
		gl.setConstraints(label, constraints);
		cont.add(label);

	    constraints.gridx = 0;
	    constraints.gridy = constraints.gridy + 1;
	    constraints.gridwidth = 1;
		jokeButton= new JButton(jokeIcon);
		jokeButton.addActionListener(this);
		gl.setConstraints(jokeButton, constraints);
		cont.add(jokeButton);
		jokeButton.setToolTipText("witzig, unernst");

		label = new Label(" ;-)");

	    constraints.gridx = constraints.gridx + 1;
	    constraints.gridwidth = 1;
		gl.setConstraints(label, constraints);
		cont.add(label);

	    constraints.gridx = 0;
	    constraints.gridy = constraints.gridy + 1;
	    constraints.gridwidth = 1;
		grinButton= new JButton(grinIcon);
		grinButton.addActionListener(this);
		gl.setConstraints(grinButton, constraints);
		cont.add(grinButton);
		grinButton.setToolTipText("grinsend, auslachen ");

		label = new Label(":-D ");

	    constraints.gridx = constraints.gridx + 1;
	    constraints.gridwidth = 1;
		gl.setConstraints(label, constraints);
		cont.add(label);

		constraints.insets = new Insets(2, 2, 2, 2); //oben, links, unten, rechts
	    constraints.gridx = 0;
	    constraints.gridy = constraints.gridy + 1;
	    constraints.gridwidth = 1;
		sadButton = new JButton(sadIcon);
		sadButton.addActionListener(this);
		gl.setConstraints(sadButton, constraints);
		cont.add(sadButton);
		sadButton.setToolTipText("traurig, schlechte Laune ");
		label = new Label(" :-(");

	    constraints.gridx = constraints.gridx + 1;
	    constraints.gridwidth = 1;
		gl.setConstraints(label, constraints);
		cont.add(label);

		constraints.insets = new Insets(2, 2, 2, 2); //oben, links, unten, rechts
	    constraints.gridx = 0;
	    constraints.gridy = constraints.gridy + 1;
	    constraints.gridwidth = 1;
		boredButton = new JButton(boredIcon);
		boredButton.addActionListener(this);
		gl.setConstraints(boredButton, constraints);
		cont.add(boredButton);
		boredButton.setToolTipText("langweilig, unlustig");
		label = new Label(":-| ");

	    constraints.gridx = constraints.gridx + 1;
	    constraints.gridwidth = 1;
		gl.setConstraints(label, constraints);
		cont.add(label);


		constraints.insets = new Insets(2, 4, 2, 2); //oben, links, unten, rechts
	    constraints.gridx = 0;
	    constraints.gridy = constraints.gridy + 1;
	    constraints.gridwidth = 1;
		tiredButton = new JButton(tiredIcon);
		tiredButton.addActionListener(this);
		gl.setConstraints(tiredButton, constraints);
		cont.add(tiredButton);
		tiredButton.setToolTipText("müde, fix und fertig");
		label = new Label(":-C ");

	    constraints.gridx = constraints.gridx + 1;
	    constraints.gridwidth = 1;
		gl.setConstraints(label, constraints);
		cont.add(label);



	    constraints.gridx = 2;
	    constraints.gridy = 0;
	    constraints.gridwidth = 1;
	    constraints.insets = new Insets(2, 2, 2, 2); //oben, links, unten, rechts
		tongueButton = new JButton(tongueIcon);
	    tongueButton.setIcon(tongueIcon);
		tongueButton.addActionListener(this);
		gl.setConstraints(tongueButton, constraints);
		cont.add(tongueButton);
		tongueButton.setToolTipText("die Zunge rausstecken");



		constraints.gridx = constraints.gridx + 1;
		constraints.gridwidth = 1;
		label = new Label(":-P ");
		gl.setConstraints(label, constraints);
		cont.add(label);

		constraints.gridx = 2;
		constraints.gridy = constraints.gridy + 1;
		constraints.gridwidth = 1;
		mopedButton = new JButton(mopedIcon);
		mopedButton.addActionListener(this);
		gl.setConstraints(mopedButton, constraints);
		cont.add(mopedButton);
		mopedButton.setToolTipText("sauer, ärgerlich");
		label = new Label(">:-< ");

	    constraints.gridx = constraints.gridx + 1;
	    constraints.gridwidth = 1;
		gl.setConstraints(label, constraints);
		cont.add(label);


		constraints.insets = new Insets(2, 4, 2, 2); //oben, links, unten, rechts
	    constraints.gridx = 2;
	    constraints.gridy = constraints.gridy + 1;
	    constraints.gridwidth = 1;
		scepticButton = new JButton(scepticIcon);
		scepticButton.addActionListener(this);
		gl.setConstraints(scepticButton, constraints);
		cont.add(scepticButton);
		scepticButton.setToolTipText("skeptisch");
		label = new Label(":-/ ");

	    constraints.gridx = constraints.gridx + 1;
	    constraints.gridwidth = 1;
		gl.setConstraints(label, constraints);
		cont.add(label);


		constraints.insets = new Insets(2, 4, 2, 2); //oben, links, unten, rechts
	    constraints.gridx = 2;
	    constraints.gridy = constraints.gridy + 1;
	    constraints.gridwidth = 1;
		devilButton = new JButton(devilIcon);
		devilButton.addActionListener(this);
		gl.setConstraints(devilButton, constraints);
		cont.add(devilButton);
		devilButton.setToolTipText("teuflisch");
		label = new Label(">:->");

	    constraints.gridx = constraints.gridx + 1;
	    constraints.gridwidth = 1;
		gl.setConstraints(label, constraints);
		cont.add(label);


		constraints.insets = new Insets(2, 4, 2, 2); //oben, links, unten, rechts
	    constraints.gridx = 2;
	    constraints.gridy = constraints.gridy + 1;
	    constraints.gridwidth = 1;
		cryingButton = new JButton(cryingIcon);
		cryingButton.addActionListener(this);
		gl.setConstraints(cryingButton, constraints);
		cont.add(cryingButton);
		cryingButton.setToolTipText("weinend");
		label = new Label(":'-( ");

	    constraints.gridx = constraints.gridx + 1;
	    constraints.gridwidth = 1;
		gl.setConstraints(label, constraints);
		cont.add(label);


		constraints.insets = new Insets(2, 4, 2, 2); //oben, links, unten, rechts
	    constraints.gridx = 2;
	    constraints.gridy = constraints.gridy + 1;
	    constraints.gridwidth = 1;
		amazedButton = new JButton(amazedIcon);
		amazedButton.addActionListener(this);
		gl.setConstraints(amazedButton, constraints);
		cont.add(amazedButton);
		amazedButton.setToolTipText("erstaunt");
		label = new Label(":-O ");

	    constraints.gridx = constraints.gridx + 1;
	    constraints.gridwidth = 1;
		gl.setConstraints(label, constraints);
		cont.add(label);


	    pack();

	    addWindowListener(this);

	    if (posX == -1)
		posX = (getToolkit().getScreenSize().width - getSize().width) / 2;

	    if (posY == -1)
		posY = (getToolkit().getScreenSize().height - getSize().height) / 2;

	    setLocation(posX, posY);

	}

	public String getPanelBaseDir(){
		return roomPanel.getChatPanel().getPluginBaseDir();
	}


	public void actionPerformed(ActionEvent e){
		String text="";

		if (e.getSource() == smileButton){
			text = ":-)";
		}
		if (e.getSource() == jokeButton){
			text = ";-)";
		}
		if (e.getSource() == grinButton){
			text = ":-D";
		}
		if (e.getSource() == sadButton){
			text = ":-(";
		}
		if (e.getSource() == boredButton){
			text = ":-|";
		}
		if (e.getSource() == tiredButton){
			text = ":-C";
		}
		if (e.getSource() == tongueButton){
			text = ":-P";
		}
		if (e.getSource() == mopedButton){
			text = ">:-<";
		}
		if (e.getSource() == scepticButton){
			text = ":-/";
		}
		if (e.getSource() == devilButton){
			text = ">:->";
		}
		if (e.getSource() == cryingButton){
			text = ":'-(";
		}
		if (e.getSource() == amazedButton){
			text = ":-O";
		}

		text = " " + text + " ";

		roomPanel.appendSmile(text);

		dispose();

	}

	public void windowActivated(WindowEvent e) {}
	public void windowClosed   (WindowEvent e) {}
	public void windowClosing  (WindowEvent e) {
	    dispose();
	}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified  (WindowEvent e) {}
	public void windowOpened     (WindowEvent e) {}
}
