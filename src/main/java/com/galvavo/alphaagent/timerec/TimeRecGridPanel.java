/*
 * Draws a fixed timetable grid of 366 columns by 30 rows of white cells on a gray background,
 * whose height is derived from the size of the TimeRecData it is given. The grid is painted once
 * into an offscreen image on the first paint, and later paints only copy that image.
 */
package com.galvavo.alphaagent.timerec;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

final class TimeRecGridPanel extends JPanel
   {
    
	/**
	 * Refilled on every row of the first paint, so afterwards it holds only the 366 cells of the
	 * last row (m = 29).
	 */
	private GridCell[] cells = new GridCell[366];
	private Image buffer = null;
	/**
	 * 366 columns at a 9-pixel pitch gives 3294 pixels.
	 */
	private int width = 366 * 9;
	private int height;

	//------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------
	//
	//   Konstruktor ...
	//
	//-------------

	public TimeRecGridPanel(TimeRecData timerecData)
		{
		// Uses 13 pixels per row for the data entries plus 30 more; with 5 entries the height is
		// (5 + 30) * 13 = 455, while the grid itself covers only 30 * 13 = 390, so the bottom 65
		// stay gray.
		height = (timerecData.size() + 30) * 13;
		}

	//------------------------------------------------------------------------------------------------
	//   Zeichnet das Raster einmalig in ein Offscreen-Bild und kopiert es danach nur noch

	public final void paintComponent(Graphics g)
		{
		// Built only once, so the size fixed in the constructor holds for the component's whole
		// life.
		if (buffer == null)
			{
			Image image = this.createImage(width, height);
			Graphics offscreen = image.getGraphics();
			offscreen.setColor(Color.GRAY);
			offscreen.fillRect(0, 0, width, height);

			for (int m = 0; m < 30; m++)
				{
				for (int t = 0; t < 366; t++)
					{
					// Cells are 8x12 on a 9x13 pitch, leaving a 1-pixel gray line between
					// neighbours; cell (t = 2, m = 1) starts at x 18, y 13.
					cells[t] = new GridCell(offscreen, new java.awt.Rectangle(t * 9, m * 13, 8, 12));
					cells[t].graphics.setColor(Color.WHITE);
					cells[t].graphics.fillRect(cells[t].bounds.x, cells[t].bounds.y, cells[t].bounds.width, cells[t].bounds.height);
					}
				}
			buffer = image;
			}

		g.drawImage(buffer, 0, 0, width, height, 0, 0, width, height, this);
		g.setColor(Color.LIGHT_GRAY);
		// Fills everything below the drawn image with light gray when the viewport is taller than
		// the grid.
		g.fillRect(0, height, width, getHeight());
        }

	//------------------------------------------------------------------------------------------------
	//
	//   Layout-Manager: Bevorzugte Größe
	//
	//----------------------------------
	/**
	 * Liefert die bevorzugte Größe der Komponente
	 *
	 * @return der Größe der Komponente
	 */

	public final java.awt.Dimension getPreferredSize()
		{
		return new Dimension(width, height);
		}

    }
