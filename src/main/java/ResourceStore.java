import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The game's texts and images, from a plain-text export file: its first line is the header, each
 * other line KEY=value. An image key's value is the path of its PNG. Images are loaded once, so a
 * key always gives the same instance.
 */
public class ResourceStore {

	private static ResourceStore instance;
	private String header;
	private Hashtable texts = new Hashtable();
	private Hashtable images = new Hashtable();

	public static ResourceStore getInstance() {
		if (instance == null) {
			instance = new ResourceStore();
		}
		return instance;
	}

	public void load(String name) throws IOException {
		String lines[] = readLines("/" + name);
		header = lines[0];
		for (int i = 1; i < lines.length; i++) {
			int separator = lines[i].indexOf('=');
			if (separator > 0) {
				texts.put(lines[i].substring(0, separator), lines[i].substring(separator + 1));
			}
		}
	}

	public String getHeader() {
		return header;
	}

	public String getText(String key) {
		return (String) texts.get(key);
	}

	/**
	 * A PNG that cannot be read is printed and gives null.
	 */
	public Image getImage(String key) {
		Image image = (Image) images.get(key);
		if (image == null) {
			try {
				image = Image.createImage(getText(key));
				images.put(key, image);
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		return image;
	}

	public void clear() {
		texts.clear();
		images.clear();
	}

	/**
	 * A UTF-8 text resource, one entry a line, each trimmed.
	 */
	public static String[] readLines(String name) throws IOException {
		InputStream in = ResourceStore.class.getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buffer[] = new byte[1024];
		for (int read; (read = in.read(buffer)) != -1;) {
			out.write(buffer, 0, read);
		}
		in.close();
		return LevelLoader.split(new String(out.toByteArray(), "UTF-8"), '\n');
	}
}
