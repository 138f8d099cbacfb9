package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the phone's Nokia UI API, which no registry serves: DirectGraphics on top of MIDP
 * 2.0 Graphics.
 */
public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {

			public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
				int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
				for (int i = 0; i < n; i++) {
					left = Math.min(left, xs[xOffset + i]);
					right = Math.max(right, xs[xOffset + i]);
					top = Math.min(top, ys[yOffset + i]);
					bottom = Math.max(bottom, ys[yOffset + i]);
				}
				int w = right - left, h = bottom - top;
				if (w <= 0 || h <= 0) {
					return;
				}
				int[] rgb = new int[w * h];
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						// even-odd rule, tested at the pixel centre
						double px = left + x + 0.5, py = top + y + 0.5;
						boolean inside = false;
						for (int i = 0, j = n - 1; i < n; j = i++) {
							int xi = xs[xOffset + i], yi = ys[yOffset + i], xj = xs[xOffset + j], yj = ys[yOffset + j];
							if ((yi > py) != (yj > py) && px < (double) (xj - xi) * (py - yi) / (yj - yi) + xi) {
								inside = !inside;
							}
						}
						rgb[y * w + x] = inside ? argb : 0;
					}
				}
				g.drawRGB(rgb, 0, w, left, top, w, h, true);
			}

			public void setARGBColor(int argb) {
				// Drops the alpha byte, which Nokia's API keeps.
				g.setColor(argb & 0xFFFFFF);
			}

			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				// Other manipulations, such as rotations or vertical flips in Nokia's API, are
				// drawn unchanged here.
				if (manipulation == 8192) {
					g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
				} else {
					g.drawImage(img, x, y, anchor);
				}
			}
		};
	}
}
