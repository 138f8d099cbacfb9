/*
 * Runs the game as a MIDlet. The first start builds the canvas and shows the intro, later starts
 * resume it, and quit releases the sprites before ending.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Alphaman extends MIDlet {

	protected AlphamanGameCanvas canvas;

	public void startApp() {
		if (canvas == null) {
			canvas = new AlphamanGameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.setState(AlphamanGameCanvas.STATE_INTRO);
			canvas.repaint();
		} else {
			canvas.onResume();
		}
	}

	public void pauseApp() {
		canvas.onPause();
	}

	public void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.requestExit();
		}
	}

	public void quit() {
		SpriteRegistry.getInstance().clearAll();
		canvas = null;
		System.gc();
		notifyDestroyed();
	}

}
