/*
 * Holds sprite definitions by id in one lazily created shared instance; registering an id again
 * replaces its sprite, and an id never registered gives null.
 */
import java.util.Hashtable;

/**
 * Every sprite definition that LevelLoader.loadAll read, by id.
 */
public class SpriteRegistry {

	private static SpriteRegistry instance;
	private Hashtable sprites = new Hashtable();

	public static SpriteRegistry getInstance() {
		if (instance == null) {
			instance = new SpriteRegistry();
		}
		return instance;
	}

	public void register(int id, Sprite sprite) {
		sprites.put(new Integer(id), sprite);
	}

	public Sprite getSprite(int id) {
		return (Sprite) sprites.get(new Integer(id));
	}

	public void clearAll() {
		sprites.clear();
	}
}
