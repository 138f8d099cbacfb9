/*
 * Drives level 1 through keys and frames and checks what the canvas and stage report: ammo, the
 * heat meter, repeat fire, switching weapons, the weapon panel and a thrown special's blast.
 * Private fields are read and set by name through Game.get and Game.set.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Firing and the heat meter, the weapon panel and throwing a special.
 */
public class FireTest {

	/**
	 * Facing right makes shots fly with vx 6 and specials with vx 4, so each test knows where they
	 * go.
	 */
	private Game armed() throws Exception {
		Game game = Game.level1();
		game.hero().setFacingLeft(false);
		return game;
	}

	/**
	 * Owned bodies are shots and specials not yet removed, bursting ones included.
	 */
	private int shots(Game game) {
		ObjectList bodies = (ObjectList) Game.get(game.stage(), "bodies");
		int count = 0;
		for (int i = 0; i < bodies.count(); i++) {
			count += ((Body) bodies.get(i)).getOwner() != null ? 1 : 0;
		}
		return count;
	}

	@Test
	public void eachShotUsesARoundAndHeatsTheMeterUntilItOverheats() throws Exception {
		Game game = armed();
		int ammo = game.canvas.getAmmo();
		game.key(Canvas.FIRE);
		assertEquals(ammo - 1, game.canvas.getAmmo());
		assertEquals(4, game.value("bonusMeter"));
		assertEquals(1, shots(game));
		((Counter) Game.get(game.canvas, "currentWeapon")).add(30);
		// At most 30 tries, so the loop ends even if the meter never fills.
		for (int i = 0; i < 30 && !game.canvas.isOverheated(); i++) {
			game.key(Canvas.FIRE);
		}
		assertTrue("overheated", game.canvas.isOverheated());
		ammo = game.canvas.getAmmo();
		game.key(Canvas.FIRE);
		assertEquals("no shot while overheated", ammo, game.canvas.getAmmo());
		game.frames(120);
		assertFalse("cooled below 80", game.canvas.isOverheated());
		assertTrue(game.canvas.getAmmo() > ammo);
	}

	@Test
	public void groupOneRepeatsWhileFireIsHeldAndAnEmptyWeaponSwitches() throws Exception {
		Game game = armed();
		Actor gun = new Actor(Actor.TYPE_ITEM, SpriteRegistry.getInstance().getSprite(6), null);
		gun.setScale(12);
		game.canvas.onWeapon(gun, true);
		assertEquals(12, game.canvas.getAmmo());
		// Fire on a group 1 weapon sets REPEAT with a delay of 4, so moveHero shoots again every
		// fourth frame while the key is held.
		game.press(game.canvas.getKeyCode(Canvas.FIRE));
		game.frames(20);
		assertTrue("fired again and again", game.canvas.getAmmo() < 8);
		game.canvas.keyReleased(game.canvas.getKeyCode(Canvas.FIRE));
		int ammo = game.canvas.getAmmo();
		game.frames(20);
		assertEquals("stopped on release", ammo, game.canvas.getAmmo());

		game.press(game.canvas.getKeyCode(Canvas.FIRE));
		game.frames(40);
		assertEquals("empty", 0, game.canvas.getAmmo());
		assertEquals("W_MG", ((Counter) Game.get(game.canvas, "currentWeapon")).getSprite().getName());
		// An empty weapon makes fire ask the canvas for the best weapon left before shooting.
		game.key(Canvas.FIRE);
		assertEquals("switched to the best one left", "W_PL", ((Counter) Game.get(game.canvas, "currentWeapon")).getSprite().getName());
	}

	@Test
	public void theWeaponPanelSelectsAWeapon() throws Exception {
		Game game = armed();
		Actor rockets = new Actor(Actor.TYPE_ITEM, SpriteRegistry.getInstance().getSprite(5), null);
		rockets.setScale(5);
		Game.set(game.canvas, "autoIndex", new Integer(1));
		game.canvas.onWeapon(rockets, true);
		assertEquals("W_PL", ((Counter) Game.get(game.canvas, "currentWeapon")).getSprite().getName());
		game.press('*');
		game.frames(1);
		game.key(Canvas.DOWN);
		game.key(Canvas.FIRE);
		assertEquals(5, game.canvas.getAmmo());
		assertSame(rockets, game.stage().getActors().getPlayerActor());
		game.key(Canvas.FIRE);
		assertEquals(4, game.canvas.getAmmo());
	}

	@Test
	public void aThrownSpecialBurstsAndHurtsTheEnemiesNearIt() throws Exception {
		Game game = armed();
		Body grenade = game.body(38);
		game.hero().x = grenade.x;
		game.frames(1);
		assertEquals(3, game.canvas.getSpecialCount());
		Body drone = game.body(37);
		// The special leaves the hero's spot rising with vy -6; on bursting it hurts every enemy
		// within its 40-pixel margin by 50, and that one burst raises the kill count to 1.
		Game.set(drone, "facingLeft", Boolean.TRUE);
		game.hero().x = drone.x - 50;
		game.press('#');
		assertEquals(2, game.canvas.getSpecialCount());
		assertEquals(1, shots(game));
		game.frames(20);
		assertTrue("the drone took the blast", drone.dying);
		assertEquals(1, game.stage().getKillCount());
	}
}
