/*
 * Starts the real MIDlet and polls the shown canvas every 10 ms, up to 3000 times. Each new screen
 * state is added to a comma-separated trail, which must begin with 17 and then 1 before the menu
 * is reached.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Start-up, from the intro to the main menu, on the canvas the MIDlet shows.
 */
public class StartTest {

	@Test
	public void startsThroughIntroTitleAndLoadingToTheMenu() throws Exception {
		Game.midlet();
		AlphamanGameCanvas shown = Game.shown();
		String seen = "";
		for (int i = 0; i < 3000 && shown.screenState != AlphamanGameCanvas.STATE_MENU; i++) {
			if (!seen.endsWith("," + shown.screenState)) {
				seen += "," + shown.screenState;
			}
			Thread.sleep(10);
		}
		assertTrue(seen, seen.startsWith(",17,1"));
		assertEquals(AlphamanGameCanvas.STATE_MENU, shown.screenState);
		assertNotNull("loadAll filled the registry", SpriteRegistry.getInstance().getSprite(39));
		assertEquals("EN", Game.get(shown, "versionSuffix"));
	}
}
