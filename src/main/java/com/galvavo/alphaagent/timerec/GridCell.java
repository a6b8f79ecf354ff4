package com.galvavo.alphaagent.timerec;

import java.awt.Graphics;

final class GridCell {
	Graphics graphics;
	java.awt.Rectangle bounds;

	public GridCell(Graphics graphics, java.awt.Rectangle bounds) {
		this.graphics = graphics;
		this.bounds = bounds;
	}
}
