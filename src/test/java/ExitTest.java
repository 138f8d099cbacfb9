import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Exit from the main menu ends the MIDlet; in its own JVM, since the MIDlet is gone after.
 */
public class ExitTest {

	@Test
	public void exitFromTheMenuDestroysTheMidlet() throws Exception {
		Game.midlet();
		AlphamanGameCanvas shown = Game.shown();
		for (int i = 0; i < 3000 && shown.screenState != AlphamanGameCanvas.STATE_MENU; i++) {
			Thread.sleep(10);
		}
		for (int i = 0; i < 5; i++) {
			shown.keyPressed(shown.getKeyCode(Canvas.DOWN));
		}
		shown.keyPressed(shown.getKeyCode(Canvas.FIRE));
		for (int i = 0; i < 300 && Game.midlet.canvas != null; i++) {
			Thread.sleep(20);
		}
		assertNull("quit ran", Game.midlet.canvas);
		assertNull(SpriteRegistry.getInstance().getSprite(0));
	}
}
