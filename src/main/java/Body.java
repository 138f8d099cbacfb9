/**
 * An actor placed in a Stage's world: its position and motion in pixels, its health, and for an
 * info terminal the popup it opens and the sprite it previews. Its hitbox is its frame's size.
 */
public class Body extends Actor {

	int x;
	int y;
	int vx;
	int vy;
	int health;
	int maxHealth;
	int popup = -1;
	int preview = -1;
	boolean dying;

	/**
	 * A character starts in UP_LEFT, anything else in COLLECTABLE; the sprite's amount is its
	 * health and its amount (scale).
	 */
	public Body(Sprite sprite, int x, int y) {
		super(sprite.isCharacter() ? TYPE_CHARACTER : TYPE_ITEM, sprite, null);
		this.x = x;
		this.y = y;
		health = maxHealth = sprite.getAmount();
		setScale(sprite.getAmount());
		fit();
	}

	void fit() {
		setHitbox(currentFrame().getImageWidth(), currentFrame().getHeight());
	}

	public int getHealth() {
		return health;
	}

	public int getMaxHealth() {
		return maxHealth;
	}

	/**
	 * Works once: DIE plays, and after it the stage takes the body away.
	 */
	public void die() {
		if (!dying) {
			dying = true;
			setAction(Action.DIE, Action.DIE);
		}
	}
}
