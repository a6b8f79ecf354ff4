/*
 * Builds an editing panel around a JTextPane whose document is either a plain styled document or
 * an HTML document, chosen once by the content type given to the constructor. The document reports
 * undoable edits to a handler that holds this panel, and the undo manager and two state trackers
 * are also created with the panel. Key and caret events go to listener objects that likewise
 * receive the panel. In HTML mode a fixed toolbar with a colour button and bold, italic and
 * underline toggles sits above the scrolling text area. The main method shows the HTML mode in a
 * small frame.
 */
package com.galvavo.lib.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.undo.UndoManager;

public class HTMLEditorPanel extends JPanel
{
	public static final int TEXT = 1;
	public static final int HTML = 2;
	
	JTextPane textPane;

	StyledDocument document;

	/**
	 * These helpers are built by field initializers, which run before the constructor body calls
	 * initialize, so they receive the panel while textPane is still null.
	 */
	private UndoableEditListener undoListener = new UndoEditHandler(this);
	UndoManager undoManager = new UndoManager();
	
	UndoStateTracker undoStateTracker = new UndoStateTracker(this);
	EditStateTracker editStateTracker = new EditStateTracker(this);
	
	JButton colorButton;
	JToggleButton boldButton, italicButton, underlineButton;

	Color defaultTextColor;
	
	int contentType;
	
	public HTMLEditorPanel(int contentType) {
		super();

		this.contentType = contentType;

		initialize();
	}
	
	private void initialize() {
		setLayout(new BorderLayout());

		if(contentType == TEXT)
			document = (StyledDocument) new StyledEditorKit().createDefaultDocument();
		else
			document = (HTMLDocument) new HTMLEditorKit().createDefaultDocument();
			
		textPane = new JTextPane();
		textPane.addKeyListener(new EditorKeyListener(this));
		
		textPane.addCaretListener(
			new EditorCaretListener(this)
		);
   
		// setContentType installs an editor kit that brings its own new document, so the document
		// built above is set afterwards and the undo listener is attached to the document actually
		// shown.
		textPane.setContentType((contentType == HTML) ? "text/html" : "text/plain");
		
		textPane.setDocument(document);
		document.addUndoableEditListener(undoListener);
			
		add(new JScrollPane(textPane), BorderLayout.CENTER);
		
		if(contentType == HTML)
			addToolBar();
	}
	
	public void addToolBar() {
		JToolBarEx toolBar = new JToolBarEx();
		toolBar.setFloatable(false);
		// Keeps the toolbar's natural width but fixes its height at 27 pixels.
		toolBar.setPreferredSize(new Dimension((int) toolBar.getPreferredSize().getWidth(), 27));
		
		colorButton = new JButton(new CycleForegroundAction(this));
		colorButton.setText("A");
		colorButton.setToolTipText("Textfarbe");
		colorButton.setMinimumSize(new Dimension(21,21));
		colorButton.setMaximumSize(new Dimension(21,21));
		// Records the button's initial foreground before any colour change, to serve as the
		// default text colour.
		defaultTextColor = colorButton.getForeground();
		toolBar.add(colorButton);
		
		toolBar.addSeparator();
		
		boldButton = new JToggleButton(new BoldAction(this));
		// Button text beginning with <html> is rendered as HTML, so the letter is drawn in bold.
		boldButton.setText("<html><b>F</b></html>");
		boldButton.setToolTipText("Fett");
		boldButton.setMinimumSize(new Dimension(21,21));
		boldButton.setMaximumSize(new Dimension(21,21));
		toolBar.add(boldButton);
		
		italicButton = new JToggleButton(new FocusingItalicAction(this));
		italicButton.setText("<html><i>K</i></html>");
		italicButton.setToolTipText("Kursiv");
		italicButton.setMinimumSize(new Dimension(21,21));
		italicButton.setMaximumSize(new Dimension(21,21));
		toolBar.add(italicButton);
		
		underlineButton = new JToggleButton(new UnderlineAction(this));
		underlineButton.setText("<html><u>U</u></html>");
		underlineButton.setToolTipText("Unterstrichen");
		underlineButton.setMinimumSize(new Dimension(21,21));
		underlineButton.setMaximumSize(new Dimension(21,21));
		toolBar.add(underlineButton);
		
		add(toolBar, BorderLayout.NORTH);
	}
	
	/**
	 * The undo listener has to be attached to each new document, and the old undo history is
	 * discarded because its edits belong to the previous document; the trackers are then refreshed
	 * to match the empty history.
	 */
	public void setDocument(Document document) {
		textPane.setDocument(document);
		textPane.getDocument().addUndoableEditListener(undoListener);
		resetUndoManager();
	}
	
	protected void resetUndoManager() {
		undoManager.discardAllEdits();
		undoStateTracker.updateState();
		editStateTracker.updateState();
	}
	
	public String getText() {
		return textPane.getText();
	}
	
	public void setText(String text) {
		textPane.setText(text);
	}
	
	public JTextPane getTextPane() {
		return textPane;
	}
	
	public static void main(String args[]) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		HTMLEditorPanel editor = new HTMLEditorPanel(HTML);
		frame.add(editor);
		
		frame.setSize(320, 240);
		frame.setVisible(true);
		frame.addWindowListener(new WindowCloseListener(editor));
	}
}
