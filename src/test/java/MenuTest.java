/*
 * Each test starts from the main menu of a fresh Game and drives it with key(), which presses,
 * releases and draws one frame, so each index and state is checked right after the frame that
 * handled the key. Menu items are reached by counting DOWN presses from the top: one for options,
 * two for help, three for high scores and four for credits. Settings and scores stored by one Game
 * are read back by a second Game, which shares the MIDlet and its in-memory record store.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The menu screens: main menu, options, help, high scores, credits and the play menu.
 */
public class MenuTest {

	@Test
	public void mainMenuWrapsAndOpensThePlayMenu() throws Exception {
		Game game = new Game();
		// UP from the first item wraps to the last, index 5, and DOWN wraps back to 0.
		game.key(Canvas.UP);
		assertEquals(5, game.canvas.menuIndex);
		game.key(Canvas.DOWN);
		assertEquals(0, game.canvas.menuIndex);
		game.key(Canvas.FIRE);
		assertSame(Game.get(game.canvas, "playMenu"), Game.get(game.canvas, "currentMenu"));
		// In the play menu, UP wraps to the last item, and FIRE there returns to the main menu.
		game.key(Canvas.UP);
		game.key(Canvas.FIRE);
		assertSame(Game.get(game.canvas, "mainMenu"), Game.get(game.canvas, "currentMenu"));
	}

	@Test
	public void optionsAreStoredOnBackAndReadAtTheNextStart() throws Exception {
		Game game = new Game();
		game.key(Canvas.DOWN);
		game.key(Canvas.FIRE);
		// In options, LEFT on the first row sets sound off, and DOWN then RIGHT sets auto-select
		// off; DOWN and FIRE then go back, which stores both.
		game.key(Canvas.LEFT);
		game.key(Canvas.DOWN);
		game.key(Canvas.RIGHT);
		game.key(Canvas.DOWN);
		game.key(Canvas.FIRE);
		Game next = new Game();
		assertEquals("sound off", 0, next.value("soundIndex"));
		assertEquals("auto-select off", 1, next.value("autoIndex"));
	}

	@Test
	public void helpTurnsThirteenPagesWithPictureAndText() throws Exception {
		Game game = new Game();
		game.key(Canvas.DOWN);
		game.key(Canvas.DOWN);
		game.key(Canvas.FIRE);
		assertEquals(AlphamanGameCanvas.STATE_HELP, game.canvas.screenState);
		for (int page = 0; page < 13; page++) {
			String lines[] = game.canvas.helpLines;
			// helpLines holds two entries per page: a sprite id as text, then the page's text.
			// Character sprites are checked for their UP_LEFT piece and all others for their
			// COLLECTABLE piece.
			Sprite sprite = SpriteRegistry.getInstance().getSprite(Integer.parseInt(lines[page * 2]));
			assertNotNull(sprite.getPiece(0, sprite.isCharacter() ? Action.UP_LEFT : Action.COLLECTABLE));
			assertNotNull(lines[page * 2 + 1]);
			game.key(Canvas.DOWN);
			// DOWN scrolls by one line only when the page has more than four lines.
			assertEquals("scrolls while lines are left", ((Integer) Game.get(game.canvas, "listSize")).intValue() > 4 ? 1 : 0,
					game.value("scrollOffset"));
			game.key(Canvas.RIGHT);
		}
		// helpPage steps by two, from 0 to 24 for thirteen pages, and RIGHT on the last page
		// leaves it at 24. LEFT then goes back to 22.
		assertEquals(24, game.value("helpPage"));
		game.key(Canvas.LEFT);
		assertEquals(22, game.value("helpPage"));
		game.key(Canvas.FIRE);
		assertEquals(AlphamanGameCanvas.STATE_MENU, game.canvas.screenState);
	}

	/**
	 * The timeout ends the test if wrapping a word wider than the screen never finishes.
	 */
	@Test(timeout = 20000)
	public void helpPutsAWordWiderThanTheScreenOnALineOfItsOwn() throws Exception {
		Game game = new Game();
		((Hashtable) Game.get(ResourceStore.getInstance(), "texts")).put("HP1", "see www.alphaman-in-eighteen-sectors.com now");
		game.key(Canvas.DOWN);
		game.key(Canvas.DOWN);
		game.key(Canvas.FIRE);
		assertEquals(3, game.value("listSize"));
	}

	@Test
	public void highScoresShowTenDefaultRowsAndScroll() throws Exception {
		Game game = new Game();
		for (int i = 0; i < 3; i++) {
			game.key(Canvas.DOWN);
		}
		game.key(Canvas.FIRE);
		assertEquals(AlphamanGameCanvas.STATE_HIGHSCORE, game.canvas.screenState);
		// Rows are stored as name|score|third field, and the default table runs from 4000 in row 0
		// down to 100 in row 9.
		assertEquals("pixelw|4000|0", game.canvas.highScores[0]);
		assertEquals("pixelw|100|0", game.canvas.highScores[9]);
		for (int i = 0; i < 10; i++) {
			game.key(Canvas.DOWN);
		}
		// Ten DOWN presses stop at offset 6, since 10 rows minus 6 leaves the four rows that fit
		// the view.
		assertEquals(6, game.value("scrollOffset"));
		game.key(Canvas.FIRE);
		assertEquals(AlphamanGameCanvas.STATE_MENU, game.canvas.screenState);
	}

	@Test
	public void typingTheCodeOnTheCreditsTogglesCheatMode() throws Exception {
		Game game = new Game();
		for (int i = 0; i < 4; i++) {
			game.key(Canvas.DOWN);
		}
		game.key(Canvas.FIRE);
		assertEquals(AlphamanGameCanvas.STATE_CREDITS, game.canvas.screenState);
		// keys() only presses, without a release or a frame, so keyPressed alone must read the
		// whole code. Turning cheat mode on also unlocks all 18 levels.
		game.keys("*7474#");
		assertEquals(AlphamanGameCanvas.STATE_MENU, game.canvas.screenState);
		assertEquals(Boolean.TRUE, Game.get(game.canvas, "cheatEnabled"));
		assertEquals(18, game.value("maxUnlocked"));
		for (int i = 0; i < 4; i++) {
			game.key(Canvas.DOWN);
		}
		game.key(Canvas.FIRE);
		// Typing the same code on the credits again turns cheat mode off.
		game.keys("*7474#");
		assertEquals(Boolean.FALSE, Game.get(game.canvas, "cheatEnabled"));
	}

	@Test
	public void playMenuContinuesSelectsAndAsksBeforeANewGame() throws Exception {
		Game game = new Game();
		Game.set(game.canvas, "maxUnlocked", new Integer(3));
		game.key(Canvas.FIRE);
		game.key(Canvas.DOWN);
		game.key(Canvas.DOWN);
		game.key(Canvas.FIRE);
		assertEquals("levels 1 to 3", 3, ((String[]) Game.get(game.canvas, "levelNames")).length);
		game.key(Canvas.LEFT);
		game.key(Canvas.DOWN);
		game.key(Canvas.FIRE);
		game.key(Canvas.FIRE);
		game.key(Canvas.FIRE);
		// Continue loads the highest unlocked level, 3.
		assertEquals(AlphamanGameCanvas.STATE_LOADING, game.canvas.screenState);
		assertEquals("continue takes the highest", 3, game.value("loadingLevel"));
		// setState returns to the menu without finishing the load, and DOWN then FIRE must ask for
		// confirmation before a new game.
		game.canvas.setState(AlphamanGameCanvas.STATE_MENU);
		game.key(Canvas.DOWN);
		game.key(Canvas.FIRE);
		assertEquals(AlphamanGameCanvas.STATE_CONFIRM, game.canvas.screenState);
		// LEFT then FIRE confirms, resetting maxUnlocked to 1 and loading level 1 within 60
		// frames.
		game.key(Canvas.LEFT);
		game.key(Canvas.FIRE);
		assertEquals(1, game.value("maxUnlocked"));
		assertTrue(game.until(AlphamanGameCanvas.STATE_GAME, 60));
		assertEquals(1, game.value("currentLevel"));
		assertNotNull(game.stage());
		game.canvas.setState(AlphamanGameCanvas.STATE_MENU);
		// Puts the play menu back and picks item 2, Select level. After the reset it offers level
		// 1 alone, so loadingLevel is 1.
		Game.set(game.canvas, "currentMenu", Game.get(game.canvas, "playMenu"));
		game.canvas.menuIndex = 2;
		game.key(Canvas.FIRE);
		game.key(Canvas.FIRE);
		assertEquals("the list after the reset", 1, game.value("loadingLevel"));
	}
}
