import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * In a level: moving (job 9), pickups (12), enemies (14), info terminals (15) and death (16), on
 * level 1, which holds one of each kind of thing.
 */
public class PlayTest {

	private Game level1() throws Exception {
		Game game = new Game();
		game.play(1);
		return game;
	}

	@Test
	public void heroBeamsInAndWalksJumpsDucksAndClimbs() throws Exception {
		Game game = level1();
		assertTrue("the level 1 popup opens", game.until(AlphamanGameCanvas.STATE_POPUP, 100));
		assertEquals(666, game.value("popupId"));
		game.key(Canvas.FIRE);
		assertEquals(AlphamanGameCanvas.STATE_GAME, game.canvas.screenState);
		Body hero = game.hero();
		game.frames(30);
		assertEquals("fell to the floor", 160, hero.y + hero.getHitboxH());
		assertTrue("a message types along the bottom", ((Boolean) Game.get(game.canvas, "messageActive")).booleanValue());

		game.press(game.canvas.getKeyCode(Canvas.RIGHT));
		game.frames(45);
		game.canvas.keyReleased(game.canvas.getKeyCode(Canvas.RIGHT));
		assertTrue("blocked by the step at column 7", hero.x + hero.getHitboxW() == 7 * 16);
		game.press(game.canvas.getKeyCode(Canvas.UP));
		game.press(game.canvas.getKeyCode(Canvas.RIGHT));
		game.frames(20);
		assertTrue("jumped over the step", hero.x > 8 * 16);
		game.canvas.keyReleased(game.canvas.getKeyCode(Canvas.RIGHT));
		game.frames(15);
		assertEquals("landed", Action.UP_RIGHT, hero.getAction());

		game.press(game.canvas.getKeyCode(Canvas.DOWN));
		game.frames(10);
		assertEquals("ducks", Action.DOWN_RIGHT, hero.getAction());
		game.canvas.keyReleased(game.canvas.getKeyCode(Canvas.DOWN));
		game.frames(10);
		assertEquals("stands up", Action.UP_RIGHT, hero.getAction());

		game.put(15, 9);
		game.press(game.canvas.getKeyCode(Canvas.UP));
		game.frames(40);
		assertEquals("climbed onto the platform", 7 * 16, hero.y + hero.getHitboxH());
		game.frames(10);
		assertEquals("and stands on the ladder's top", 7 * 16, hero.y + hero.getHitboxH());
		game.press(game.canvas.getKeyCode(Canvas.DOWN));
		game.frames(40);
		assertEquals("climbed down", 160, hero.y + hero.getHitboxH());

		game.put(40, 9);
		game.frames(1);
		// the view follows the hero: he is drawn in the middle of the screen
		int column[] = new int[183];
		game.image.getRGB(column, 0, 1, 88, 25, 1, 183);
		boolean drawn = false;
		for (int y = 0; y < column.length; y++) {
			drawn |= (column[y] & 0xffffff) == 0x3c8cff;
		}
		assertTrue(drawn);
	}
}
