import javax.microedition.lcdui.Image;

/**
 * One frame: a horizontal band of a vertical strip image, from its top row to its bottom row.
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

	public int getTop() {
		return top;
	}

	public int getBottom() {
		return bottom;
	}

	public int getHeight() {
		return bottom - top;
	}

	public void releaseImage() {
		image = null;
	}
}
