import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The world's rules that moving and fighting rest on: walls, ladder tops, enemy turns and
 * shots that miss.
 */
public class StageTest {

	@Test
	public void wallsStopTheHeroAndShotsThatMissCountNoHit() throws Exception {
		Game game = Game.level1();
		game.put(1, 9);
		game.hero().setFacingLeft(true);
		game.press(game.canvas.getKeyCode(Canvas.LEFT));
		game.frames(10);
		assertEquals("the left wall", 16, game.hero().x);
		game.key(Canvas.FIRE);
		game.frames(5);
		assertEquals("the shot burst on the wall", 0, game.stage().getKillCount());
	}

	@Test
	public void anEnemyTurnsAtTheEdgeOfItsFloor() throws Exception {
		Game game = Game.level1();
		Body robot = game.body(25);
		// on the platform of columns 10 to 14, walking right towards its ladder end
		robot.x = 13 * 16;
		robot.y = 7 * 16 - robot.getHitboxH();
		Game.set(robot, "facingLeft", Boolean.FALSE);
		game.frames(40);
		assertTrue("turned back", robot.isFacingLeft());
		assertEquals("still on the platform", 7 * 16, robot.y + robot.getHitboxH());
	}

	@Test
	public void aLadderTopHoldsTheHeroUntilHeClimbsDown() throws Exception {
		Game game = Game.level1();
		game.put(15, 6);
		game.frames(10);
		assertEquals("stands on the ladder's top", 7 * 16, game.hero().y + game.hero().getHitboxH());
		game.press(game.canvas.getKeyCode(Canvas.DOWN));
		game.frames(4);
		assertEquals(Action.CLIMB, game.hero().getAction());
		assertTrue(game.hero().y + game.hero().getHitboxH() > 7 * 16);
	}
}
