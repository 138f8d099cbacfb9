/*
 * Each test runs on level 1, places the hero or bodies by writing x and y directly, steps a few
 * frames and checks the outcome with tile arithmetic. A tile is 16 pixels, and the floor of row 9
 * is at y 160, which is the hero's y plus his hitbox height. Bodies are found by sprite id with
 * Game.body, which returns null once a pickup or a dead enemy has left the stage.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * In a level: moving, pickups, enemies, info terminals and death, on level 1, which holds one of
 * each kind of thing.
 */
public class PlayTest {

	@Test
	public void heroBeamsInAndWalksJumpsDucksAndClimbs() throws Exception {
		Game game = new Game();
		game.play(1);
		// Level 1 opens popup 666 before play, and FIRE closes it.
		assertTrue("the level 1 popup opens", game.until(AlphamanGameCanvas.STATE_POPUP, 100));
		assertEquals(666, game.value("popupId"));
		game.key(Canvas.FIRE);
		assertEquals(AlphamanGameCanvas.STATE_GAME, game.canvas.screenState);
		Body hero = game.hero();
		game.frames(30);
		// With his feet on the floor of row 9, (9 + 1) * 16 = 160.
		assertEquals("fell to the floor", 160, hero.y + hero.getHitboxH());
		assertTrue("a message types along the bottom", ((Boolean) Game.get(game.canvas, "messageActive")).booleanValue());

		game.press(game.canvas.getKeyCode(Canvas.RIGHT));
		game.frames(45);
		game.canvas.keyReleased(game.canvas.getKeyCode(Canvas.RIGHT));
		// Walking right for 45 frames must stop with the hitbox's right edge at 112, the left side
		// of column 7.
		assertTrue("blocked by the step at column 7", hero.x + hero.getHitboxW() == 7 * 16);
		game.press(game.canvas.getKeyCode(Canvas.UP));
		game.press(game.canvas.getKeyCode(Canvas.RIGHT));
		game.frames(20);
		// UP with RIGHT jumps, and an x past 128, the left edge of column 8, puts him beyond the
		// step.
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

		// Column 15 holds a ladder up to a platform whose floor is at y 112. Holding UP climbs
		// onto it, and with UP still held he stays on its top.
		game.put(15, 9);
		game.press(game.canvas.getKeyCode(Canvas.UP));
		game.frames(40);
		assertEquals("climbed onto the platform", 7 * 16, hero.y + hero.getHitboxH());
		game.frames(10);
		assertEquals("and stands on the ladder's top", 7 * 16, hero.y + hero.getHitboxH());
		// DOWN from the ladder's top climbs back to the floor at 160.
		game.press(game.canvas.getKeyCode(Canvas.DOWN));
		game.frames(40);
		assertEquals("climbed down", 160, hero.y + hero.getHitboxH());

		game.put(40, 9);
		game.frames(1);
		// the view follows the hero: he is drawn in the middle of the screen
		int column[] = new int[183];
		// Reads screen column x 88, half of the 176-pixel width, from y 25 down to 207; one pixel
		// of this colour is enough.
		game.image.getRGB(column, 0, 1, 88, 25, 1, 183);
		boolean drawn = false;
		for (int y = 0; y < column.length; y++) {
			drawn |= (column[y] & 0xffffff) == 0x3c8cff;
		}
		assertTrue(drawn);
	}

	@Test
	public void pickupsGivePointsHealthLivesWeaponsAndSpecials() throws Exception {
		Game game = Game.level1();
		Game.set(game.canvas, "health", new Integer(90));
		int score = game.value("score");
		int lives = game.value("lives");
		// Each of sprites 13, 10, 14, 6 and 38 is picked up by moving the hero onto it with his
		// feet level with its bottom. Together they must add 250 points, cap health at 100 from
		// 90, add a life, select the machine gun with 50 rounds and raise specials to 3.
		int ids[] = {13, 10, 14, 6, 38};
		for (int i = 0; i < ids.length; i++) {
			Body item = game.body(ids[i]);
			game.hero().x = item.x;
			game.hero().y = item.y + item.getHitboxH() - game.hero().getHitboxH();
			game.frames(1);
			assertNull("picked up", game.body(ids[i]));
		}
		assertEquals(score + 250, game.value("score"));
		assertEquals("capped", 100, game.value("health"));
		assertEquals(lives + 1, game.value("lives"));
		assertEquals("the machine gun, auto-selected", 50, game.canvas.getAmmo());
		assertEquals("specials", 3, game.canvas.getSpecialCount());

		// autoIndex 1 turns auto-select off, so picking up sprite 5 adds a third weapon to the
		// list but keeps the current one.
		Game.set(game.canvas, "autoIndex", new Integer(1));
		Body rockets = game.body(5);
		game.hero().x = rockets.x;
		game.frames(1);
		assertEquals("auto-select off keeps the machine gun", 50, game.canvas.getAmmo());
		assertEquals(3, ((ObjectList) Game.get(game.canvas, "weaponList")).count());
	}

	@Test
	public void enemiesHurtOnTouchAndScoreWhenShot() throws Exception {
		Game game = Game.level1();
		Body robot = game.body(25);
		robot.x = 150;
		game.hero().x = 150;
		// One touch of robot 25 costs 10 health and sets the hero's paused flag, which marks the
		// blinking; a second touch while blinking does nothing.
		game.frames(1);
		assertEquals(90, game.value("health"));
		assertTrue("blinks", ((Boolean) Game.get(game.hero(), "paused")).booleanValue());
		game.frames(5);
		assertEquals("no second hit while blinking", 90, game.value("health"));

		// Three shots from 40 pixels left, with the robot facing him, must kill it for 150 points
		// and three counted hits.
		game.hero().x = robot.x - 40;
		game.hero().setFacingLeft(false);
		Game.set(robot, "facingLeft", Boolean.TRUE);
		int score = game.value("score");
		for (int shot = 0; shot < 3; shot++) {
			game.key(Canvas.FIRE);
			game.frames(8);
		}
		assertTrue(robot.dying);
		assertEquals(score + 150, game.value("score"));
		assertEquals(3, game.stage().getKillCount());
		// Twenty more frames let the dying robot leave the stage.
		game.frames(20);
		assertNull("gone after its death", game.body(25));
	}

	@Test
	public void aTerminalOpensItsPopupOnceWithAPreview() throws Exception {
		Game game = Game.level1();
		// Terminal 39 opens popup 1, with sprite 6's collectable piece as the preview icon.
		Body terminal = game.body(39);
		game.hero().x = terminal.x;
		game.frames(1);
		assertEquals(AlphamanGameCanvas.STATE_POPUP, game.canvas.screenState);
		assertEquals(1, game.value("popupId"));
		assertSame(SpriteRegistry.getInstance().getSprite(6).getPiece(0, Action.COLLECTABLE), Game.get(game.canvas, "iconRegion"));
		game.key(Canvas.FIRE);
		// After it is closed, walking away and back must not open it again.
		game.hero().x = terminal.x - 40;
		game.frames(2);
		game.hero().x = terminal.x;
		game.frames(2);
		assertEquals(AlphamanGameCanvas.STATE_GAME, game.canvas.screenState);
	}

	@Test
	public void deathTakesALifeAndRestartsTheLevelUntilGameOver() throws Exception {
		Game game = Game.level1();
		Body robot = game.body(25);
		// Moving the robot 30 pixels lets the check below tell its reloaded body from this old
		// one.
		robot.x += 30;
		Body hero = game.hero();
		// 100 damage shows the DIE action within 2 frames; 10 frames later the level restarts with
		// a new hero at x 23, 4 lives and full health.
		game.canvas.damagePlayer(100);
		game.frames(2);
		assertEquals(Action.DIE, hero.getAction());
		game.frames(10);
		assertEquals(4, game.value("lives"));
		assertEquals("health back", 100, game.value("health"));
		assertNotSame(hero, game.hero());
		assertEquals("beamed in at the spawn", 23, game.hero().x);
		assertTrue("the robot back where it was loaded", game.body(25).x < robot.x);

		// With one life left, the next death leads to game over.
		game.canvas.setLives(1);
		game.beamIn();
		game.canvas.damagePlayer(100);
		game.frames(12);
		assertEquals(AlphamanGameCanvas.STATE_GAME_OVER, game.canvas.screenState);
	}
}
