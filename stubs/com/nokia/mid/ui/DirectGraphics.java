package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the phone's Nokia UI API, which no registry serves: the drawing calls the game
 * makes beyond Graphics.
 */
public interface DirectGraphics {

	/** Fills the polygon in an ARGB colour, blended by its alpha. */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

	public void setARGBColor(int argbColor);

	/** Manipulation 0 draws the image as it is, 8192 (FLIP_HORIZONTAL) mirrors it. */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
