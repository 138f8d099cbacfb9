/**
 * Receives game events and input, and answers queries for score, lives, stage, timer, player and
 * game end.
 */
public interface GameListener {

	public void onInit();

	public void onShow();

	public void onKey(int action);

	public void onSpawn(Actor al, boolean enemy);

	public void onRemove(Actor al);

	public void onMessage(String msg, boolean wait);

	public void onStart();

	public void onPause();

	public int getScore();

	public int getLives();

	public int getStage();

	public void onMove(Actor al, int action, int direction);

	public void onToggle(int action, boolean enabled);

	public Actor getPlayer();

	public boolean isOver();

	public int getTimer();

	public void onResume();

	public boolean isWon();

	public void onHit(int basemanColor);

	public void onEvent(int playerEvent);

}
