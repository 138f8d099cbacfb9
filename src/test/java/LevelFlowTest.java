/*
 * Each test builds a fresh Game, sets maxUnlocked by reflection so the play menu can reach the
 * wanted level, and then steps frames by hand. It reads private canvas fields through Game.get to
 * check scores, stored records, popups and screen states. The tally at a level's end is awaited by
 * polling m_drawPhase until it reaches 1002, for at most 400 frames.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The level end, the bosses, game over and the high-score name, and the ending after level 18.
 */
public class LevelFlowTest {

	/**
	 * Overwrites the unlocked level count before the menu is used, so that play(level) can step
	 * RIGHT to that level in Select level.
	 */
	private Game game(int unlocked) throws Exception {
		Game game = new Game();
		Game.set(game.canvas, "maxUnlocked", new Integer(unlocked));
		return game;
	}

	@Test
	public void theExitEndsTheLevelWithATallyAndUnlocksTheNext() throws Exception {
		Game game = game(1);
		game.play(1);
		game.beamIn();
		// Robot 25 is put at x 200 facing the hero at x 140, so the single shot fired right hits
		// it.
		Body robot = game.body(25);
		robot.x = 200;
		Game.set(robot, "facingLeft", Boolean.TRUE);
		game.hero().x = 140;
		game.hero().setFacingLeft(false);
		game.key(Canvas.FIRE);
		game.frames(10);
		// Standing the hero on tile column 47, row 9 must end the level within 20 frames.
		game.put(47, 9);
		assertTrue("beamed out", game.until(AlphamanGameCanvas.STATE_LEVEL_END, 20));
		assertEquals("shots hit", 1, game.stage().getKillCount());
		for (int i = 0; i < 400 && game.value("m_drawPhase") != 1002; i++) {
			game.frames(1);
		}
		assertEquals("shots fired", 1, game.value("killCount"));
		// One shot fired and one hit give 1000 + 500.
		assertEquals("100 % x 10 and three stars", 1000 + 500, game.value("score"));
		// Finishing level 1 stores 2 as the first record of the level store.
		assertEquals("2", game.canvas.loadRecords("level", 1)[0]);
		// Key '5' leaves the tally and starts level 2, whose stage must hold a body of sprite 39.
		game.press('5');
		game.frames(3);
		assertEquals(AlphamanGameCanvas.STATE_GAME, game.canvas.screenState);
		assertEquals(2, game.value("currentLevel"));
		assertNotNull(game.body(39));
	}

	@Test
	public void aBossFallsBelowThirtyDiesAndItsPopupEndsTheLevel() throws Exception {
		Game game = game(4);
		game.play(4);
		assertTrue(game.until(AlphamanGameCanvas.STATE_POPUP, 100));
		assertEquals(40, game.value("popupId"));
		game.beamIn();
		Body boss = game.stage().getBoss();
		assertEquals(250, boss.getMaxHealth());
		int bar[] = new int[1];
		// The pixel at 165, 28 lies in the boss health bar and has this colour while health is
		// full.
		game.image.getRGB(bar, 0, 1, 165, 28, 1, 1);
		assertEquals("a full bar", 0xf7d260, bar[0] & 0xffffff);

		// At 45 of 250 health, two hits must leave the boss dying.
		boss.health = 45;
		boss.x = 150;
		Game.set(boss, "facingLeft", Boolean.TRUE);
		game.hero().x = 60;
		game.hero().setFacingLeft(false);
		for (int i = 0; i < 2; i++) {
			game.key(Canvas.FIRE);
			game.frames(8);
		}
		assertTrue(boss.dying);
		game.image.getRGB(bar, 0, 1, 165, 28, 1, 1);
		assertTrue("the bar fell", (bar[0] & 0xffffff) != 0xf7d260);
		assertTrue(game.until(AlphamanGameCanvas.STATE_POPUP, 20));
		// Popup 41 follows the boss's death, as popup 40 opened the level; closing it goes
		// straight to the level end.
		assertEquals(41, game.value("popupId"));
		game.key(Canvas.FIRE);
		assertEquals(AlphamanGameCanvas.STATE_LEVEL_END, game.canvas.screenState);
		for (int i = 0; i < 400 && game.value("m_drawPhase") != 1002; i++) {
			game.frames(1);
		}
		assertEquals(5, game.value("currentLevel"));
	}

	@Test
	public void gameOverAsksARankingNameAndStoresIt() throws Exception {
		Game game = game(1);
		game.play(1);
		game.beamIn();
		// 5000 is above the default table's top row of 4000, so the score must be ranked.
		Game.set(game.canvas, "score", new Integer(5000));
		game.canvas.setLives(1);
		game.canvas.damagePlayer(100);
		assertTrue(game.until(AlphamanGameCanvas.STATE_GAME_OVER, 30));
		// Waits until m_drawPhase reaches 72, for at most 100 frames, before the name entry is
		// given keys.
		for (int i = 0; i < 100 && game.value("m_drawPhase") < 72; i++) {
			game.frames(1);
		}
		// This key sequence must enter the name AB and confirm it, returning to the menu within
		// five frames.
		game.key(Canvas.FIRE);
		game.key(Canvas.RIGHT);
		game.key(Canvas.FIRE);
		for (int i = 0; i < 3; i++) {
			game.key(Canvas.DOWN);
		}
		game.key(Canvas.RIGHT);
		game.key(Canvas.FIRE);
		assertTrue(game.until(AlphamanGameCanvas.STATE_MENU, 5));
		// A second Game reads the stored table back, and a third reads the changed row saved by
		// the second.
		Game next = new Game();
		assertEquals("AB|5000|0", next.canvas.highScores[0]);
		next.canvas.highScores[0] = "CD|6000|0";
		next.canvas.saveHighScores();
		assertEquals("the start left no store open", "CD|6000|0", new Game().canvas.highScores[0]);
	}

	@Test
	public void afterLevelEighteenTheUfoEndingLeadsToGameOver() throws Exception {
		Game game = game(18);
		// With cheat mode on, key '0' must lead from level 18 to the UFO state within 400 frames.
		Game.set(game.canvas, "cheatEnabled", Boolean.TRUE);
		game.play(18);
		game.beamIn();
		game.press('0');
		for (int i = 0; i < 400 && game.canvas.screenState != AlphamanGameCanvas.STATE_UFO; i++) {
			game.frames(1);
		}
		assertEquals(AlphamanGameCanvas.STATE_UFO, game.canvas.screenState);
		// After 100 frames of the ending, FIRE goes straight to game over.
		game.frames(100);
		game.key(Canvas.FIRE);
		assertEquals(AlphamanGameCanvas.STATE_GAME_OVER, game.canvas.screenState);
	}
}
