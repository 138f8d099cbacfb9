import java.io.IOException;

/**
 * Reads the sprite data into the SpriteRegistry, and each level's file into a Stage.
 */
public class LevelLoader {

	private AlphamanGameCanvas canvas;

	public LevelLoader(AlphamanGameCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * One sprite a line of sprites.dat (see Sprite for the fields); lines starting with # are
	 * comments.
	 */
	public void loadAll() throws IOException {
		String lines[] = ResourceStore.readLines("/sprites.dat");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].length() > 0 && lines[i].charAt(0) != '#') {
				String fields[] = split(lines[i], ' ');
				SpriteRegistry.getInstance().register(Integer.parseInt(fields[0]), new Sprite(fields));
			}
		}
	}

	/**
	 * A level file is its tile grid, one row a line, then an empty line and one object a line:
	 * sprite id, column and row, and for an info terminal its popup id and preview sprite id. On a
	 * boss level the line "boss" and a sprite id names the boss. The old stage is destroyed.
	 */
	public Stage loadMap(Stage old, int level, int width, int height) throws IOException {
		if (old != null) {
			old.destroy();
		}
		String lines[] = ResourceStore.readLines("/level" + level + ".txt");
		int rows = 0;
		while (lines[rows].length() > 0) {
			rows++;
		}
		char map[][] = new char[rows][];
		for (int row = 0; row < rows; row++) {
			map[row] = lines[row].toCharArray();
		}
		ObjectList spawns = new ObjectList();
		int boss = -1;
		for (int i = rows + 1; i < lines.length; i++) {
			String fields[] = split(lines[i], ' ');
			if (fields[0].equals("boss")) {
				boss = Integer.parseInt(fields[1]);
			} else if (fields.length >= 3) {
				int spawn[] = {-1, 0, 0, -1, -1};
				for (int field = 0; field < fields.length; field++) {
					spawn[field] = Integer.parseInt(fields[field]);
				}
				spawns.add(spawn);
			}
		}
		return new Stage(canvas, map, spawns, boss, width, height);
	}

	public void release() {
		canvas = null;
	}

	/**
	 * The parts of text between separators, each trimmed.
	 */
	public static String[] split(String text, char separator) {
		ObjectList parts = new ObjectList();
		int start = 0;
		for (int end; (end = text.indexOf(separator, start)) != -1; start = end + 1) {
			parts.add(text.substring(start, end).trim());
		}
		parts.add(text.substring(start).trim());
		String result[] = new String[parts.count()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) parts.get(i);
		}
		return result;
	}
}
