/*
 * Both tests start on level 1 after beam-in and keep a reference to the hero, so assertSame shows
 * that resuming kept the same stage.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The pause menu, and the MIDlet's pauseApp and startApp during play.
 */
public class PauseTest {

	@Test
	public void pauseMenuResumesWhereItWasOrEndsTheGame() throws Exception {
		Game game = Game.level1();
		Body hero = game.hero();
		// Key code -7 opens the pause menu here, and its first item resumes play.
		game.press(-7);
		game.frames(10);
		assertEquals(AlphamanGameCanvas.STATE_MENU, game.canvas.screenState);
		assertSame(Game.get(game.canvas, "pauseMenu"), Game.get(game.canvas, "currentMenu"));
		game.key(Canvas.FIRE);
		assertEquals(AlphamanGameCanvas.STATE_GAME, game.canvas.screenState);
		assertSame("the same level goes on", hero, game.hero());

		game.press(-7);
		// The second item ends the game and drops the stage. A new game then starts again with 5
		// lives.
		game.key(Canvas.DOWN);
		game.key(Canvas.FIRE);
		assertEquals(AlphamanGameCanvas.STATE_MENU, game.canvas.screenState);
		assertNull(game.stage());
		game.play(1);
		assertEquals(AlphamanGameCanvas.STATE_GAME, game.canvas.screenState);
		assertEquals(5, game.value("lives"));
	}

	@Test
	public void pauseAppStopsInputInPlayAndStartAppKeepsTheState() throws Exception {
		Game game = Game.level1();
		Body hero = game.hero();
		game.press(game.canvas.getKeyCode(Canvas.RIGHT));
		game.frames(5);
		int x = hero.x;
		// pauseApp and startApp act on the MIDlet's canvas field, so the test's own canvas is put
		// there first. RIGHT stays held through the pause, so an unchanged x shows the input was
		// dropped.
		Game.midlet.canvas = game.canvas;
		Game.midlet.pauseApp();
		game.frames(5);
		assertEquals("input dropped", x, hero.x);
		Game.midlet.startApp();
		game.frames(1);
		assertEquals(AlphamanGameCanvas.STATE_GAME, game.canvas.screenState);
		assertSame(hero, game.hero());
	}
}
