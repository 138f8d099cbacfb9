import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet once per JVM in MicroEmulator's Headless mode, and steps a
 * canvas of its own, off the display, one paint a frame.
 */
class Game {

	static Alphaman midlet;
	final AlphamanGameCanvas canvas;
	final Image image;
	final Graphics graphics;

	static synchronized Alphaman midlet() throws InterruptedException {
		if (midlet == null) {
			new Thread() {
				public void run() {
					Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "176", "208", "--appclassloader", "system", "Alphaman"});
				}
			}.start();
			for (int i = 0; i < 300 && !(MIDletBridge.getCurrentMIDlet() instanceof Alphaman && shown() != null); i++) {
				Thread.sleep(100);
			}
			midlet = (Alphaman) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	static AlphamanGameCanvas shown() {
		return (AlphamanGameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** A new canvas on the MIDlet, with the sprites loaded and its menu open. */
	Game() throws Exception {
		canvas = new AlphamanGameCanvas(midlet());
		image = Image.createImage(176, 208);
		graphics = image.getGraphics();
		// frames come from the test alone, not from callSerially on the MIDlet's event thread
		set(canvas, "running", Boolean.FALSE);
		canvas.loadSprites();
		canvas.setState(4);
		frames(1);
	}

	/** A new game on level 1, the hero beamed in and landed. */
	static Game level1() throws Exception {
		Game game = new Game();
		game.play(1);
		game.beamIn();
		return game;
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			canvas.paint(graphics);
		}
	}

	/** Presses and releases the key of a game action, then draws a frame. */
	void key(int action) {
		press(canvas.getKeyCode(action));
		canvas.keyReleased(canvas.getKeyCode(action));
		frames(1);
	}

	void press(int keyCode) {
		canvas.keyPressed(keyCode);
	}

	void keys(String typed) {
		for (int i = 0; i < typed.length(); i++) {
			press(typed.charAt(i));
		}
	}

	/** Runs frames until the canvas is in that state, at most limit of them. */
	boolean until(int state, int limit) {
		for (int i = 0; i < limit && canvas.screenState != state; i++) {
			frames(1);
		}
		return canvas.screenState == state;
	}

	/** From the main menu: Play game, then New game (no saved progress) or Select level. */
	void play(int level) {
		key(Canvas.FIRE);
		if (level == 1) {
			key(Canvas.DOWN);
		} else {
			key(Canvas.DOWN);
			key(Canvas.DOWN);
			key(Canvas.FIRE);
			for (int i = 1; i < level; i++) {
				key(Canvas.RIGHT);
			}
		}
		key(Canvas.FIRE);
		until(AlphamanGameCanvas.STATE_GAME, 100);
	}

	/** Plays until the hero has beamed in and landed, closing the popup that may open. */
	void beamIn() {
		frames(60);
		if (canvas.screenState == AlphamanGameCanvas.STATE_POPUP) {
			key(Canvas.FIRE);
		}
		frames(30);
	}

	Stage stage() {
		return (Stage) get(canvas, "stage");
	}

	Body hero() {
		return (Body) get(stage(), "hero");
	}

	/** The first body of that sprite in the stage, null if there is none. */
	Body body(int spriteId) {
		ObjectList bodies = (ObjectList) get(stage(), "bodies");
		for (int i = 0; i < bodies.count(); i++) {
			Body body = (Body) bodies.get(i);
			if (body.getSprite() == SpriteRegistry.getInstance().getSprite(spriteId) && body.getOwner() == null) {
				return body;
			}
		}
		return null;
	}

	/** Puts the hero on the floor of tile column col, row row (feet at the row's bottom). */
	void put(int col, int row) {
		hero().x = col * 16 + 1;
		hero().y = (row + 1) * 16 - hero().getHitboxH();
	}

	int value(String field) {
		return ((Integer) get(canvas, field)).intValue();
	}

	static Object get(Object owner, String name) {
		try {
			return field(owner, name).get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			field(owner, name).set(owner, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object owner, String name) throws NoSuchFieldException {
		for (Class type = owner.getClass();; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}
}
