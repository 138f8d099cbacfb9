/*
 * Reads the canvas's mtPlayer and beaPlayer fields by reflection and compares their MMAPI Player
 * state with STARTED. With sound on, play starts the music, and death starts the die tune and
 * stops the music.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Music in play and the die tune with sound on, nothing with sound off.
 */
public class SoundTest {

	private int state(Game game, String player) {
		return ((Player) Game.get(game.canvas, player)).getState();
	}

	@Test
	public void musicLoopsInPlayAndTheDieTunePlays() throws Exception {
		Game game = new Game();
		game.play(1);
		assertEquals(Player.STARTED, state(game, "mtPlayer"));
		game.beamIn();
		game.canvas.damagePlayer(100);
		game.frames(2);
		assertEquals(Player.STARTED, state(game, "beaPlayer"));
		assertTrue(state(game, "mtPlayer") != Player.STARTED);
	}

	@Test
	public void soundOffStartsNothing() throws Exception {
		Game game = new Game();
		// soundIndex 0 is sound off, and it is set before play starts.
		Game.set(game.canvas, "soundIndex", new Integer(0));
		game.play(1);
		assertTrue(state(game, "mtPlayer") != Player.STARTED);
	}
}
