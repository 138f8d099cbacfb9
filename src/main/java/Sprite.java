import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A sprite definition from the sprite data: its frames for each action, cut as bands of one
 * vertical strip image, and the values the game reads for it.
 */
public class Sprite {

	private Hashtable properties = new Hashtable();
	private Hashtable offsets = new Hashtable();
	private String name;
	private int group;
	private int priority;
	private int amount;
	private int kind;
	private int extra;
	private int offsetX;
	private int offsetY;
	private int ticks;

	/**
	 * The fields of one line of the sprite data: id, name, image key, group, priority, amount,
	 * kind, extra, draw offset x and y, frame width and height, ticks, then the actions. An action
	 * entry s0-28:2 gives side actions 0 to 28 two frames each, o9-9:1 own action 9 one frame;
	 * frames take the strip's bands in order.
	 */
	public Sprite(String fields[]) {
		name = fields[1];
		Image image = ResourceStore.getInstance().getImage(fields[2]);
		group = Integer.parseInt(fields[3]);
		priority = Integer.parseInt(fields[4]);
		amount = Integer.parseInt(fields[5]);
		kind = Integer.parseInt(fields[6]);
		extra = Integer.parseInt(fields[7]);
		offsetX = Integer.parseInt(fields[8]);
		offsetY = Integer.parseInt(fields[9]);
		int frameWidth = Integer.parseInt(fields[10]);
		int frameHeight = Integer.parseInt(fields[11]);
		ticks = Integer.parseInt(fields[12]);
		int band = 0;
		for (int i = 13; i < fields.length; i++) {
			String entry = fields[i];
			int dash = entry.indexOf('-');
			int colon = entry.indexOf(':');
			int last = Integer.parseInt(entry.substring(dash + 1, colon));
			int count = Integer.parseInt(entry.substring(colon + 1));
			for (int index = Integer.parseInt(entry.substring(1, dash)); index <= last; index++) {
				Action action = entry.charAt(0) == 's' ? Action.findSideByIndex(index) : Action.findOwnByIndex(index);
				TileRegion frames[] = new TileRegion[count];
				offsets.put(action, new Integer(band));
				for (int frame = 0; frame < count; frame++, band++) {
					frames[frame] = new TileRegion(image, frameWidth, band * frameHeight, (band + 1) * frameHeight);
				}
				properties.put(action, frames);
			}
		}
	}

	/**
	 * The animation table: each action's frames.
	 */
	public Hashtable getProperties() {
		return properties;
	}

	public TileRegion getPiece(int frame, Action action) {
		return ((TileRegion[]) properties.get(action))[frame];
	}

	public int countPieces(Action action) {
		return ((TileRegion[]) properties.get(action)).length;
	}

	public int getTicks(Action action) {
		return ticks;
	}

	/**
	 * The strip band where the action's first frame lies.
	 */
	public int getOffset(Action action) {
		return ((Integer) offsets.get(action)).intValue();
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	/**
	 * The key of the sprite's text.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Weapons are groups 0, 1 and 2, a special is 4.
	 */
	public int getGroup() {
		return group;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * The amount an item or pickup gives, or a character's health.
	 */
	public int getAmount() {
		return amount;
	}

	/**
	 * An item's kind: 0 points, 1 health, 2 extra life.
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * The display width of an item's COLLECTABLE picture.
	 */
	public int getExtra() {
		return extra;
	}

	/**
	 * A character, with UP_LEFT and the other side actions, rather than an item.
	 */
	public boolean isCharacter() {
		return properties.get(Action.UP_LEFT) != null;
	}
}
