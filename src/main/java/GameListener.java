/**
 * Receives game events and input, and answers queries for ammo, health, lives, the special and
 * overheating.
 */
public interface GameListener {

	public void onDeath();

	public void onLevelEnd();

	public void onKey(int action);

	public void onWeapon(Actor actor, boolean collected);

	public void onCollect(Actor actor);

	public void onMessage(String text, boolean replace);

	public void onShot();

	public void onPause();

	public int getSpecialCount();

	public int getHealth();

	public int getAmmo();

	public void onTerminal(Actor actor, int id, int spriteId);

	public void onPopup(int id, boolean showIcon);

	public Actor getSpecial();

	public boolean isOverheated();

	public int getLives();

	public void onResume();

	public boolean selectBestWeapon();

	public void onHit(int points);

	public void onEvent(int evt);

}
