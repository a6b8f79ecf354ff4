package com.galvavo.lib.swing;

import com.galvavo.libsi.util.OS;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;
import javax.swing.JComponent;

public class HighLightButton extends JComponent	implements MouseListener, MouseMotionListener {

	public static final int MODE_DEFAULT        = 0;
	public static final int MODE_MENU           = 1;
	public static final int MODE_MENU_RIGHT     = 2;

	public static final int EVT_BUTTON_RELEASED           = 0;
	public static final int EVT_LEFT_BUTTON_PRESSED       = 1;
	public static final int EVT_RIGHT_BUTTON_PRESSED      = 2;
	
	public static final int RIGHT = 1;
	public static final int BOTTOM = 2;
	
	public static final int POS_SEPARATOR		 = 13;

	protected ActionListener				actionListener = null;
	protected Icon 					icon = null;

	private Color 					background = SystemColor.control;
	private String 					text = null;
	private int 					baseHeight;
	private boolean 				pressed = false;
	private boolean 				hovered = false;
	private boolean 				skipBackground = false;
	private int 					textPos = RIGHT;
	private Insets 					margin = new Insets(2, 3, 2, 2);
	private int 					iconTextGap = 2;
	private boolean 				textVisible = true;
	private int						fixedWidth = 0;
	private int						buttonMode = MODE_DEFAULT;
	private int						mouseX = 0;
	
	public HighLightButton(Icon icon) {
		this.icon = icon;
		
		init();
	}

	public HighLightButton(String text) {
		this.text = text;
		
		init();
	}

	public HighLightButton(String text, Icon icon) {
		this.text = text;
		this.icon = icon;
		
		init();
	}
	
	public HighLightButton(Icon icon, String text, int fixedWidth) {
		this.text = text;
		this.icon = icon;
		this.fixedWidth = fixedWidth;
		
		init();
	}
	
	public HighLightButton(String text, Icon icon, int textPosition, String toolTip) {
		this.text = text;
		this.icon = icon;
		this.textPos = textPosition;

		setToolTipText(toolTip);
		
		init();
	}
		
	public HighLightButton(String text, Icon icon, int textPosition, String toolTip, int mode) {
		this.text = text;
		this.icon = icon;
		this.textPos = textPosition;

		setToolTipText(toolTip);
		this.buttonMode = mode;
		
		init();
	}
	
	private void init() {
		addMouseListener(this);
		addMouseMotionListener(this);
		baseHeight = 12;
		setBackground(Color.LIGHT_GRAY);
	}
	
	public void setBackground(Color pColor) {
		background = pColor;
	}
	
	public void addActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.add(actionListener, l);
	} 

	public void removeActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	} 

	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}


	public void mouseEntered(MouseEvent e) {
		if(!isEnabled())
			return;
	  		
		hovered = true;
		skipBackground = true;

		repaint();
		
		mouseX = e.getX();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		if(!isEnabled())
			return;
		
		pressed = false;
		hovered = false;
		
		skipBackground = true;
		repaint();
	}

 	public void mousePressed(MouseEvent e) 	{
		if(!isEnabled())
			return;
  
		if(buttonMode != MODE_DEFAULT) {
			int separatorX = getSeparatorX();
			
			ActionEvent ev = null;
			if(e.getX() >= separatorX && e.getX() < getSize().width)
				ev = new ActionEvent(e.getComponent(),EVT_RIGHT_BUTTON_PRESSED, (getText() != null) ? getText() : "");
			else
				ev = new ActionEvent(e.getComponent(),EVT_LEFT_BUTTON_PRESSED, (getText() != null) ? getText() : "");
			
			if(actionListener != null)
				actionListener.actionPerformed(ev);
		}
		
		pressed = true;
		skipBackground = true;
		
		repaint();
	}
 
 	public void mouseReleased(MouseEvent e) {
		if(!isEnabled())
			return;
  			
		pressed = false;
		
		repaint();
		
		int separatorX = getSeparatorX();	
	
		if(buttonMode == MODE_MENU || (buttonMode == MODE_MENU_RIGHT && e.getX() >= separatorX))
			return;
		
		
		if(e.getX() >= 0 && e.getX() < getSize().width && e.getY() >= 0 && e.getY() < getSize().height) {
			ActionEvent ev = new ActionEvent(e.getComponent(),EVT_BUTTON_RELEASED, (getText() != null) ? getText() : "");
	
			if(actionListener != null)
				actionListener.actionPerformed(ev);
		}
	}
 
 	public void mouseDragged(MouseEvent e) {
 		
 	}
 	
 	public void mouseMoved(MouseEvent e) {
 		mouseX = e.getX();
 		 		
 		repaint();
 	}

	
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public Dimension getPreferredSize() {
		int _width = 0;
		int _height = 0;
		
		FontMetrics fm = null;
		
		if(getFont() != null)
			fm = getFontMetrics(getFont());
		else
			fm = getFontMetrics(new Font("Sans Serif", Font.PLAIN, 12));

		if(fixedWidth > 0)
			return new Dimension(fixedWidth, icon.getIconHeight() + 2);


		if(text != null && textVisible) {
			_width = 12 * fm.stringWidth(text) / 10 + getIconTextGap();
			_height = fm.getHeight() + getIconTextGap();
		}

		if(icon != null) {
			if(textPos == BOTTOM) {
				int maxwidth = (_width > icon.getIconWidth()) ? _width : icon.getIconWidth();
				int iconheight = icon.getIconHeight();
				int textgap = (_height > 0) ? getIconTextGap() - 3 : 0;
				return new Dimension(margin.left + maxwidth + margin.right, margin.top + iconheight + textgap + _height + margin.bottom); 
			} else {
				return new Dimension(margin.left + icon.getIconWidth() + _width + margin.right, icon.getIconHeight() + 4); 
			}
		} else {
			if(text == null) {
				text = "Null";
				_width = fm.stringWidth(text);
			}
			return new Dimension(margin.left + _width + margin.right, baseHeight + 10);
		}
	}

	public void update(Graphics g) {
		if(!skipBackground) {
			g.setColor(background);
			g.fillRect(0, 0, getSize().width, getSize().height);
		}
		paint(g);
	}

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		Insets margin = getMargin();
		int width = getSize().width ;
		int height = getSize().height;
	
		int dis = pressed ? 1 : 0;
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// OS flag 4 selects the orange gradient highlight, otherwise a darkening background gradient
		if((OS.getOS() & 4) == 4) {
			if(hovered) {
				int x0 = 0;
				int x1 = width;
				if(buttonMode == MODE_MENU_RIGHT) {
					if(mouseX >= getSeparatorX())
						x0 = getSeparatorX();
					else
						x1 = getSeparatorX();
				}
				double d = 0;
				
				for(int i = 1; i < height; i++) {
					g2.setColor(new Color(255, (int) (222.0 - d), (int) (128.0 - d)));
					
					g2.drawLine(0, i, 2, i);
					g2.drawLine(width - 3, i, width - 1, i);
					
					if(i >= 3 && i <= height - 3 && i <= 34)
						g2.drawLine(x0, i, x1, i);
					else
						g2.drawLine(0, i, width, i);
					
					d += 1.0;
				}
			}
		} else {
			if(hovered) {
				int r = background.getRed();
				int gr = background.getGreen();
				int b = background.getBlue();
				
				int scaledown = (height > 40) ? 1 : 2;
				
				for(int i = 1; i < height; i++) {
					g2.setColor(new Color(r, gr, b));
	
					g2.drawLine(0, i, width, i);
					r = (r - scaledown >= 0) ? r - scaledown : 0;
					gr = (gr - scaledown >= 0) ? gr - scaledown : 0;
					b = (b - scaledown >= 0) ? b - scaledown : 0;
				}
			}
		}
		
		if(isEnabled())
			g2.setColor(Color.BLACK);
		else
			g2.setColor(Color.GRAY);

		FontMetrics fm = getFontMetrics(getFont());
		
		if(icon != null && text != null) {
			if(textPos == BOTTOM) {
				icon.paintIcon(null, g2, (width - icon.getIconWidth()) / 2 + dis, margin.top + dis);
				if(textVisible) 
					g2.drawString(text, (width - fm.stringWidth(text)) / 2 + dis, height - 6 + getIconTextGap() + dis);
			} else if(textPos == RIGHT) {
				icon.paintIcon(null, g2, margin.left + dis, (height - icon.getIconHeight()) / 2 + dis);
				if(textVisible)
					g2.drawString(text, margin.left + icon.getIconWidth() + getIconTextGap() + dis, 
						height / 2 + fm.getHeight() / 2 - 1 + dis);
			} else {
				icon.paintIcon(null, g2, margin.left + dis, (height - icon.getIconHeight()) / 2 + dis);
				if(textVisible)
					g2.drawString(text, margin.left + icon.getIconWidth() + getIconTextGap() + dis, height - 7 + dis);
			}
		} else if(icon != null) {
				icon.paintIcon(null, g2, (width - icon.getIconWidth()) / 2 + dis, (height - icon.getIconHeight()) / 2 + dis);
		} else if(text != null) {
			g2.drawString(text, margin.left + dis, height - 7 + dis);
		} else {
			g2.drawString("Null", margin.left, height - 7);
		}
		
		if(buttonMode == MODE_MENU_RIGHT) {
			g2.setColor(Color.LIGHT_GRAY);
			int separatorX = getSeparatorX();
			
			g2.drawLine(separatorX + dis, margin.top + dis + 1, separatorX + dis, margin.top + dis + 30);
		}

		if(hovered) {
			g2.setColor(Color.white);
			if(pressed) {
				g2.setColor(Color.black);
				g2.drawLine(0, 0, width - 1, 0);
				g2.drawLine(0, 0, 0, height - 1);
				
				g2.setColor(Color.white);
				g2.drawLine(width - 1, 0, width - 1, height - 1);
				g2.drawLine(0, height - 1, width - 1, height - 1);
			} else {
				g2.drawLine(0, 0, width - 1, 0);
				g2.drawLine(0, 0, 0, height - 1);
			
				g2.setColor(Color.black);
				g2.drawLine(width - 1, 0, width - 1, height - 1);
				g2.drawLine(0, height - 1, width - 1, height - 1);
			}
		}

		skipBackground = false;
	}
	
	public void setTextPos(int pos) {
		textPos = pos;
	}
	
	public int getIconTextGap() {
		return iconTextGap;
	}
	
	public void setIconTextGap(int iconTextGap) {
		this.iconTextGap = iconTextGap;
	}
	
	public Insets getMargin() {
		return margin;
	}
	
	public void setMargin(Insets margin) {
		this.margin = margin;
	}
	
	public void setTextVisible(boolean b) {
		textVisible = b;
	}
	
	private int getSeparatorX() {
		int iconWidth = 0;
		if(icon != null)
			iconWidth = icon.getIconWidth();
		
		return (getWidth() + iconWidth) / 2 - POS_SEPARATOR;
	}
}
