import javax.microedition.lcdui.Image;

/**
 * One frame: a horizontal band of a vertical strip image. Left and right are the band's top and
 * bottom rows, and the region width is its height, as Actor.drawFrame reads them.
 */
public class TileRegion {

	private Image image;
	private int width;
	private int top;
	private int bottom;

	public TileRegion(Image image, int width, int top, int bottom) {
		this.image = image;
		this.width = width;
		this.top = top;
		this.bottom = bottom;
	}

	public Image getImage() {
		return image;
	}

	public int getImageWidth() {
		return width;
	}

	public int getLeft() {
		return top;
	}

	public int getRight() {
		return bottom;
	}

	public int getRegionWidth() {
		return bottom - top;
	}

	public void releaseImage() {
		image = null;
	}
}
