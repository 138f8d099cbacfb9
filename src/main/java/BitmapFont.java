/*
 * Draws text from a grid image of fixed-size glyph cells, one cell per character, with a gap
 * between characters and left, right or centred alignment.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {

	private Image image;
	private int cellWidth;
	private int cellHeight;
	private int spacing;
	private int columns;
	private int[] charMap;
	public static final int ALIGN_LEFT=0,ALIGN_RIGHT=1,ALIGN_CENTER=2;
	private int charOffset=0;
	private int clipLimit = 0;
	
	
	public BitmapFont(Image image, int cellWidth, int cellHeight, int spacing, int charOffset) {
		this.image = image;
		this.charOffset = charOffset;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.spacing = spacing;
		this.columns = image.getWidth()/cellWidth;
	}
	
	public BitmapFont(Image image, int cellWidth, int cellHeight, int spacing) {
		this(image, cellWidth, cellHeight, spacing, 0);
	}
	
	public void dispose() {
		image = null;
	}
	
	public void setCharMap(int[] charMap) {
		this.charMap = charMap;
	}
	
	public void setSpacing(int space) {
		spacing = space;
	}
	
	public void setCharOffset(int offset) {
		this.charOffset = offset;
	}
	
	public int getCellHeight() {
		return this.cellHeight;
	}
	
	public int getSpacing() {
		return spacing;
	}
	
	public int getCellWidth() {
		return cellWidth;
	}
	
	public void setClipLimit(int limit) {
		clipLimit = limit;
	}
	
	public void drawText(int x, int y, String text, Graphics g, int align) {
		if(align == ALIGN_RIGHT) {
			 x -= measureText(text);
		} else
		if(align == ALIGN_CENTER) {
			x -= measureText(text)/2;
		}
		if(text.equals("")) {
			return;
		}
		int ln = text.length();
		int charIdx=0;
		int cl_width = g.getClipWidth();
		int cl_height = g.getClipHeight();
		int cl_x = g.getClipX();
		int cl_y = g.getClipY();
		int ctrl_x = 0;
		int ctrl_y = 0;
		for(int i=0;i<ln;i++) {
			char c = text.toUpperCase().charAt(i);
			charIdx = 0;
			// Only this lookup uses the raw character. charMap holds pairs of (character, cell
			// index); a later match wins, and an unmatched character uses cell 0.
			if(c > 127 || c == '.') {
				// characters outside ASCII are looked up in the char map
				charIdx = 0;
				c = text.charAt(i);
				for(int j=0;j<charMap.length;j+=2) {
					if(charMap[j] == c) {
						charIdx = charMap[j+1];
					}	
				}	
			} else {
				// Example: with charOffset 0 and an 80-pixel-wide image of 8-pixel cells, 'a'
				// upper-cases to 65, giving cell 33, row 3 and column 3.
				charIdx = c - 32 - charOffset;	
			}

			ctrl_y = charIdx / (this.image.getWidth()/cellWidth);
			ctrl_x = charIdx - (ctrl_y * columns);
			
			// Each character is clipped to its own cell, and the image is shifted left and up so
			// that cell lands at the target. A nonzero clipLimit also cuts the drawing at x =
			// clipLimit.
			g.setClip(x+(i*cellWidth)+(spacing*i),y,cellWidth,cellHeight);
			if(clipLimit != 0) {
				g.clipRect(0,0,clipLimit,200);
			}
			g.drawImage(this.image, x + (i*cellWidth) + (spacing*i) + (-1*(cellWidth*ctrl_x)),y-(ctrl_y*cellHeight), Graphics.LEFT|Graphics.TOP);
		}
		g.setClip(cl_x,cl_y,cl_width,cl_height);
	}
	
	public void drawTextAligned(int y, String caption, int width, int aOffset, Graphics g, int align) {
		// Centres the caption within width starting from aOffset, then passes align on, so right
		// or centre alignment shifts x again in drawText.
		int x = aOffset + ((width-(this.measureText(caption))) / 2);
		drawText(x, y, caption, g, align);
	}
	
	public int measureText(String str) {
		// n characters take n cells and n - 1 gaps: three characters with cell width 8 and spacing
		// 1 measure 26.
		return ((str.length() * this.cellWidth) + (str.length()-1)*spacing);
	}
	
}
