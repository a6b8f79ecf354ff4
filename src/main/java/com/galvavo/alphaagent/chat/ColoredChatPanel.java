/*
 * Draws the lines of a chat as coloured text, with wrapping, inside a Swing panel, and replaces
 * known emoticon codes with icons loaded from a web location. Each line is stored with a user id,
 * its text and a colour. paintComponent does two jobs: with real graphics it paints, and with null
 * graphics it only measures, to update the content height that getPreferredSize and getMinimumSize
 * report. addLine relies on that measuring pass before the layout is invalidated. setNewColor
 * recolours one user's lines and saves the colour in the shared property store.
 */
package com.galvavo.alphaagent.chat;

import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ColoredChatPanel extends JPanel implements IPropertyCSPConstants {
	/*
	   values / Attribute
	*/
	public static final int MAXNUMSMILIES = 20;

	/**
	 * Every entry added through addLine, in display order; paintComponent walks it top to bottom.
	 */
	private UserInfoList lines = new UserInfoList();
	private PropertyData properties = PropertyData.getInstance();

	/**
	 * Cached from the last real paint; until then every character is taken as 6 pixels wide.
	 */
	private FontMetrics fontMetrics = null;

	private String baseUrl;
	/**
	 * Icons cached per slot of the smileFiles table; a slot stays null until its image is first
	 * requested, or while loading it keeps failing.
	 */
	private ImageIcon smileIcons[] = new ImageIcon[MAXNUMSMILIES];
	private String smileFiles[] = null;
	/**
	 * Starts at 14 and is replaced by the font height on each real paint; used as the step between
	 * baselines.
	 */
	private int lineHeight = 14;
	/**
	 * Bottom of the last painted line plus 4, written at the end of every paintComponent pass.
	 */
	private int contentHeight = 0;

	/*
	 * Konstruktor
	 */

	/**
	 * Creates new ColoredChatPanel
	 *
	 * @param pBaseUrl   URL
	 */
	public ColoredChatPanel (String pBaseUrl) {
		baseUrl = pBaseUrl;
		setBackground (Color.white);
	}

	/**
	 * Zusatzlicher Text im Farbigen ChatPanel
	 *
	 * @param pUserId   User
	 * @param pLine     Textzeile
	 * @param pColor    Farbe der Zeile
	 */

	public void addLine (long pUserId, String pLine, Color pColor) {
		lines.addElement (new UserInfo (pUserId, pLine, pColor));

		// A measuring pass with null graphics, so contentHeight already counts the new line before
		// invalidate() asks the layout for a new preferred size.
		paintComponent (null);
		invalidate();

		try {
			// The real repaint is queued for the Swing event thread rather than run on the calling
			// thread.
			SwingUtilities.invokeLater (new RepaintTask (this));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Zeichnet das ColoredChatPanel
	 *
	 * @param pG   Graphics
	 */
	@Override
	public void paintComponent (Graphics pG) {
		int w;
		int x, y = 0;

		w = getSize().width;

		// With null graphics nothing is drawn, and the font metrics from the last real paint stay
		// in use for measuring.
		if (pG != null) {
			pG.setColor (Color.white);
			pG.fillRect (0, 0, getSize().width, getSize().height);

			fontMetrics = pG.getFontMetrics();
			lineHeight = fontMetrics.getHeight();
		}

		for (int row = 0; row < lines.size(); row++) {

			UserInfo lInfo = lines.getEntry (row);

			if (pG != null) {
				pG.setColor (lInfo.color);
			}

			StringTokenizer t = new StringTokenizer (lInfo.name);

			x = 4;
			// y is the text baseline; it moves down one line height before the first character of
			// each entry is drawn.
			y += lineHeight;

			String word = "";
			int wordWidth = 0;
			char c;

			// Zeichen fuer Zeichen
			// - wir bauen das Wort zsf,
			// - und pruefen die uebrigen Zeichen auf Smilies.
			for (int col = 0, len = lInfo.name.length(); col < len; col++) {
				c = lInfo.name.charAt (col);

				// Letters and digits build up the current word, and its width is summed one
				// character at a time so the whole word can be wrapped as a unit.
				if ( (c >= 'a' && c <= 'z') // kein Smilie
								 || (c >= 'A' && c <= 'Z')
								 || (c >= '0' && c <= '9')) {
					word += c;

					if (fontMetrics != null) {
						wordWidth += fontMetrics.stringWidth ("" + c);
					} else {
						wordWidth += 6;
					}
				} else {
					if (wordWidth > 0) {
						// Zeilenumbruch?
						if (x + wordWidth >= (w - 10)) {
							// Continuation lines of a word start at a fixed indent of 92, not at
							// the starting x of 4.
							x = 92;
							y += lineHeight;
						}

						if (pG != null) {
							pG.drawString (word, x, y);
						}
						word = "";
						x += wordWidth;
						wordWidth = 0;
					}

					String smilie = null;

					// Smilie ab dem aktuellen Zeichen erkennen
					switch (c) {
							// Codes are matched by looking up to three characters ahead, each step
							// checked against the text length; the longest recognised form sets
							// the smilie string, and its length is later used to skip the matched
							// characters.
							case ':':
								if ( (col + 1) < len) {
									switch (lInfo.name.charAt (col + 1)) {
											case ')':
												// A ")" right after ":" counts only as the last
												// characters of the text, stored as ":-)", or before
												// "Ok"/"ok", giving ":)Ok"; elsewhere in the text
												// ":)" is drawn as plain characters.
												if ( (col + 2) >= len) {
													smilie = ":-)";

													break;
												}

												switch (lInfo.name.charAt (col + 2)) {
														case 'O':
														case 'o':
															if ( (col + 3) < len) {
																if (lInfo.name.charAt (col + 3) ==
																				'k') {
																	smilie = ":)Ok";
																}
															}

														default:
															break;
												}

												break;

											case '(':
												smilie = ":(";

												break;

											case 'D':
												smilie = ":D";

												break;

											case 'C':
												smilie = ":C";

												break;

											case '|':
												smilie = ":|";

												break;

											case '-':
												if ( (col + 2) < len) {
													switch (lInfo.name.charAt (col + 2)) {
															case ')':
																smilie = ":-)";

																break;

															case '(':
																smilie = ":-(";

																break;

															case 'D':
																smilie = ":-D";

																break;

															case 'P':
																smilie = ":-P";

																break;

															case 'O':
																smilie = ":-O";

																break;

															case 'C':
																smilie = ":-C";

																break;

															case '8':
																smilie = ":-8";

																break;

															case '/':
																smilie = ":-/";

																break;

															case '|':
																smilie = ":-|";

																break;

															case '-':
																smilie = ":--";

																break;
													}
												}

												break;

											case '\'':
												smilie = ":'-(";

												break;

											default:
												break;
									}
								}

								break;

							case ';':
								if ( (col + 1) < len) {
									switch (lInfo.name.charAt (col + 1)) {
											case ')':
												smilie = ";)";

												break;

											case '-':
												if ( (col + 2) < len) {
													switch (lInfo.name.charAt (col + 2)) {
															case ')':
																smilie = ";-)";

																break;

															case 'D':
																smilie = ";-D";

																break;

															default:
																break;
													}
												}

											default:
												break;
									}
								}

								break;

							case '$':
								if ( (col + 1) < len) {
									switch (lInfo.name.charAt (col + 1)) {
											case '-':
												if ( (col + 2) < len) {
													switch (lInfo.name.charAt (col + 2)) {
															case ')':
																smilie = "$-)";

																break;

															default:
																break;
													}
												}

											default:
												break;
									}
								}

								break;

							case '%':
								if ( (col + 1) < len) {
									switch (lInfo.name.charAt (col + 1)) {
											case '-':
												if ( (col + 2) < len) {
													switch (lInfo.name.charAt (col + 2)) {
															case ')':
																smilie = "%-)";

																break;

															default:
																break;
													}
												}

											default:
												break;
									}
								}

								break;

							case '>':
								if ( (col + 1) < len) {
									switch (lInfo.name.charAt (col + 1)) {
											case ':':
												if ( (col + 2) < len) {
													switch (lInfo.name.charAt (col + 2)) {
															case '-':
																if ( (col + 3) < len) {
																	switch (lInfo.name.charAt (col + 3)) {
																			case '>':
																				smilie = ">:->";

																				break;

																			case '<':
																				smilie = ">:-<";

																				break;

																			default:
																				break;
																	}
																}

															default:
																break;
													}
												}

											default:
												break;
									}
								}

								break;

							case '!':
								if ( (col + 1) < len) {
									switch (lInfo.name.charAt (col + 1)) {
											case ':':
												if ( (col + 2) < len) {
													switch (lInfo.name.charAt (col + 2)) {
															case '-':
																smilie = "!:-)";

																break;

															default:
																break;
													}
												}

											default:
												break;
									}
								}

								break;

							default:

								break;
					}

					// A non-word character that starts no code is drawn on its own and moves x
					// right without any wrap check.
					if (smilie == null) {
						if (pG != null) {
							pG.drawString ( "" + c, x, y);
						}

						if (fontMetrics != null) {
							x += fontMetrics.stringWidth ("" + c);
						} else {
							x += 6;
						}

						wordWidth = 0;

						continue;
					}

					// Example: for "hi :-)" the space draws "hi", then ":" followed by "-" and ")"
					// yields ":-)", which maps to slot 1.
					ImageIcon smileIcon = getSmileIcon (smilie);

					// If the icon could not be loaded, the code is drawn as text in the line
					// colour.
					if (smileIcon == null) {
						if (pG != null) {
							pG.drawString (smilie, x, y);
						}

						if (fontMetrics != null) {
							x += fontMetrics.stringWidth (smilie);
						} else {
							x += (6 * smilie.length());
						}
					} else {
						// Smili anmalen ...

						// Zeilenumbruch?
						if ( (x + 14) > w) {
							// An icon wraps to the next line when it would cross the right edge,
							// assuming it is 14 wide; continuation starts at an indent of 24.
							x = 24;
							y += lineHeight;
						}
						if (pG != null) {
							// The icon's bottom is placed 2 pixels below the text baseline.
							smileIcon.paintIcon (this, pG, x, y + 2 -
							 smileIcon.getIconHeight());
						}

						x += smileIcon.getIconWidth();
					}

					// Skips the rest of the code; the loop's own increment covers the first
					// character. For ":-)" col moves on by 2.
					col += (smilie.length() - 1);
				}
			}

			// The word left over at the end of the text is drawn here; in a measuring pass nothing
			// is drawn, and its height is already counted in y.
			if (wordWidth > 0 && pG != null) {
				pG.drawString (word, x, y);
			}
		}

		// Example: two lines, each 14 high and unwrapped, give y = 28, contentHeight = 32 and a
		// preferred height of 36.
		contentHeight = y + 4;
	}

	/**
	 * Sucht Smiley-Icons
	 *
	 * @param smilie
	 * @return ImageIcon
	 */

	public ImageIcon getSmileIcon (String smilie) {
		int i = 0;

		// The file table is filled on first use; slot 0 and slot 1 name the same image, so any
		// code not matched below uses slot 0 and looks like ":-)".
		if (smileFiles == null) {
			smileFiles = new String[20];
			smileFiles[0] = "smile2.gif"; // Vorgabe
			smileFiles[1] = "smile2.gif"; // :-) und :)
			smileFiles[2] = "joke2.gif"; // ;) und ;-)
			smileFiles[3] = "grin2.gif"; // :-D
			smileFiles[4] = "sad2.gif"; // :-(
			smileFiles[5] = "bore12.gif"; // :-|
			smileFiles[6] = "tired2.gif"; // :-C
			smileFiles[7] = "tongue2.gif"; // :-P
			smileFiles[8] = "moped2.gif"; // >:-<
			smileFiles[9] = "scpeptic2.gif"; // :-/
			smileFiles[10] = "devil2.gif"; // >:->
			smileFiles[11] = "crying2.gif"; // :'-(
			smileFiles[12] = "amazed2.gif"; // :-O
			smileFiles[13] = "thank2.gif"; // ;-D
			smileFiles[14] = "opposition2.gif"; // :-8
			smileFiles[15] = "ok2.gif"; // !:-)
			smileFiles[16] = "crazy2.gif"; // %-)
			smileFiles[17] = "cool2.gif"; // $-)
			smileFiles[18] = "pinoccio.gif"; // :--
			smileFiles[19] = "ok.gif"; // :)Ok
		}

		// Checked top to bottom, so the first matching test picks the slot; some tests ignore
		// case, so ":-d" and ":-p" also match.
		if (smilie.equals (":-)") || smilie.equals (":)")) {
			i = 1;
		} else if (smilie.equals (";)") || smilie.equals (";-)")) {
			i = 2;
		} else if (smilie.equalsIgnoreCase (":-D") || smilie.equals (":D")) {
			i = 3;
		} else if (smilie.equals (":-(") || smilie.equals (":(")) {
			i = 4;
		} else if (smilie.equals (":-|") || smilie.equals (":|")) {
			i = 5;
		} else if (smilie.equalsIgnoreCase (":-C") || smilie.equals (":C")) {
			i = 6;
		} else if (smilie.equalsIgnoreCase (":-P")) {
			i = 7;
		} else if (smilie.equals (">:-<")) {
			i = 8;
		} else if (smilie.equals (":-/")) {
			i = 9;
		} else if (smilie.equals (">:->")) {
			i = 10;
		} else if (smilie.equalsIgnoreCase (":'-(")) {
			i = 11;
		} else if (smilie.equalsIgnoreCase (":-O")) {
			i = 12;
		} else if (smilie.equalsIgnoreCase (";-D")) {
			i = 13;
		} else if (smilie.equalsIgnoreCase (":-8")) {
			i = 14;
		} else if (smilie.equalsIgnoreCase ("!:-)")) {
			i = 15;
		} else if (smilie.equals ("%-)")) {
			i = 16;
		} else if (smilie.equals ("$-)")) {
			i = 17;
		} else if (smilie.equals (":--")) {
			i = 18;
		} else if (smilie.equalsIgnoreCase (":)Ok")) {
			i = 19;
		}

		// Built from baseUrl plus "/images/smilies/" plus the file name; a failure prints the
		// stack trace and leaves the slot null, so the next request tries again.
		if (smileIcons[i] == null) {
			try {
				smileIcons[i] = new ImageIcon (new URL (baseUrl + "/images/smilies/" +
				 smileFiles[i]));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Can be null, which paintComponent handles by drawing the code as text.
		return smileIcons[i];
	}

	/**
	 * Setzt die neue Farbe
	 *
	 * @param userId,     User
	 * @param newColor,   Farbe
	 */
	public void setNewColor (long userId, Color newColor) {
		// Every stored line with this user id gets the colour, including lines added before the
		// change.
		for (int i = 0; i < lines.size(); i++) {
			if (lines.getEntry (i).userId == userId) {
				lines.getEntry (i).color = newColor;
			}
		}

		// The colour is kept under the "chat" group with key "ColorUser" followed by the user id,
		// as an RGB integer.
		repaint();

		// Merken fr spter!!
		properties.setPropertyColorInt ("chat", "ColorUser" + userId,
		 newColor.getRGB());
	}

	/**
	 * Zeigt die Bevorzugte Gre
	 *
	 * @return Dimension
	 */
	@Override
	public Dimension getPreferredSize() {
		// The height comes from the last paint or measuring pass, so it is only current after
		// addLine or a paint; the width is left to the superclass.
		return new Dimension(super.getPreferredSize().width, contentHeight + 4);
	}

	/**
	 * Zeigt die mindest gre an
	 *
	 * @return Dimension
	 */
	@Override
	public Dimension getMinimumSize() {
		// Gives the same size as getPreferredSize, so the panel never reports it can shrink below
		// its content.
		return new Dimension(super.getPreferredSize().width, contentHeight + 4);
	}
}
