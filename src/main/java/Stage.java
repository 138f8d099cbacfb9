import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One level's world: a grid of 16-pixel tiles ('#' solid, 'H' ladder, 'E' exit, anything else
 * open), the hero, and the enemies, items, weapons, specials and info terminals placed on it, the
 * shots and the boss. drawStage steps it one frame and draws the view below the HUD. What happens
 * goes to the canvas through GameListener and its damagePlayer, useSpecial and endBossFight.
 */
public class Stage {

	private static final int TILE = 16, HUD = 25, LADDER = 'H', EXIT = 'E';
	private static final int WAITING = 0, BEAMING_IN = 1, PLAYING = 2, DYING = 3, LEAVING = 4;
	private static final int SINGLE_SHOT = 0, REPEAT = 1;
	// a shot's damage by weapon group, and a special's blast
	private static final int DAMAGE[] = {10, 5, 40}, BLAST = 50;

	private AlphamanGameCanvas listener;
	private char map[][];
	private ObjectList spawns;
	private int bossSprite;
	private int width;
	private int height;
	private Image tiles;
	private Image background;
	private ObjectList bodies = new ObjectList();
	private ActorList actors = new ActorList();
	private Hashtable shown = new Hashtable();
	private Body hero;
	private Body boss;
	private int bossCol, bossRow, bossHealth;
	private int spawnX, spawnY, state, walk, climb, fireMode, fireDelay, hurt, hits;
	private int popupId = -1;
	private boolean rendering = true, climbing, ducking;

	/**
	 * spawns holds {sprite, column, row, popup, preview} for each object; bossSprite is -1 on a
	 * level without a boss.
	 */
	public Stage(AlphamanGameCanvas listener, char map[][], ObjectList spawns, int bossSprite, int width, int height) {
		this.listener = listener;
		this.map = map;
		this.spawns = spawns;
		this.bossSprite = bossSprite;
		this.width = width;
		this.height = height;
		tiles = ResourceStore.getInstance().getImage("TILES");
		restartLevel();
	}

	public void setSpawn(int x, int y) {
		spawnX = x;
		spawnY = y;
	}

	public void setTransition(Image image) {
		background = image;
	}

	public void setRendering(boolean rendering) {
		this.rendering = rendering;
	}

	/**
	 * Despite its name, id is a popup: it opens once, when the hero has beamed in.
	 */
	public void setTimeLimit(int id) {
		popupId = id;
	}

	/**
	 * Popup id has been shown: its terminal does not open it again.
	 */
	public void setAction(int id) {
		shown.put(new Integer(id), this);
	}

	/**
	 * Adding an actor makes it the one the player holds, the weapon that fire shoots.
	 */
	public ActorList getActors() {
		return actors;
	}

	public Body getBoss() {
		return boss;
	}

	/**
	 * Shots and blasts that hit something since the level (re)started.
	 */
	public int getKillCount() {
		return hits;
	}

	public void selectMode(int mode) {
		fireMode = mode;
	}

	public int getFireMode() {
		return SINGLE_SHOT;
	}

	/**
	 * The boss, at that tile, with that health.
	 */
	public void addTimedEvent(int col, int row, int health) {
		bossCol = col;
		bossRow = row;
		bossHealth = health;
		restartLevel();
	}

	/**
	 * Enemies, the boss and items back as loaded.
	 */
	public void restartLevel() {
		bodies.clear();
		hits = 0;
		for (Enumeration e = spawns.elements(); e.hasMoreElements();) {
			int spawn[] = (int[]) e.nextElement();
			Body body = place(spawn[0], spawn[1], spawn[2]);
			body.popup = spawn[3];
			body.preview = spawn[4];
		}
		if (bossHealth > 0) {
			boss = place(bossSprite, bossCol, bossRow);
			boss.health = boss.maxHealth = bossHealth;
		}
	}

	private Body place(int sprite, int col, int row) {
		Body body = new Body(SpriteRegistry.getInstance().getSprite(sprite), col * TILE, 0);
		body.y = (row + 1) * TILE - body.getHitboxH();
		bodies.add(body);
		return body;
	}

	/**
	 * The level begins: the hero beams in at the spawn point.
	 */
	public void start() {
		hero = new Body(SpriteRegistry.getInstance().getSprite(0), spawnX, spawnY);
		hero.setAction(Action.BEAM_IN, Action.UP_RIGHT);
		state = BEAMING_IN;
		climbing = false;
		ducking = false;
		hurt = 0;
		freezeInput();
	}

	public void pause() {
		freezeInput();
	}

	public void suspend() {
		freezeInput();
	}

	public void freezeInput() {
		walk = 0;
		climb = 0;
		fireMode = getFireMode();
	}

	public void moveLeft(boolean held) {
		walk = held ? -1 : 0;
		hero.setFacingLeft(true);
	}

	public void moveRight(boolean held) {
		walk = held ? 1 : 0;
		hero.setFacingLeft(false);
	}

	/**
	 * A direction key was released: walking and climbing stop, and a ducking hero stands up.
	 */
	public void resumeInput() {
		walk = 0;
		climb = 0;
		if (ducking) {
			ducking = false;
			hero.setAction(turned(hero, Action.DOWN_UP_LEFT), turned(hero, Action.UP_LEFT));
		}
	}

	/**
	 * On or in front of a ladder this climbs up.
	 */
	public void jump() {
		if (state != PLAYING) {
			return;
		}
		if (climbing || onLadder(hero)) {
			startClimb(-1);
		} else if (onGround(hero)) {
			ducking = false;
			hero.vy = -8;
		}
	}

	/**
	 * On or above a ladder this climbs down, elsewhere the hero ducks.
	 */
	public void moveDown() {
		if (state != PLAYING) {
			return;
		}
		if (climbing || tileAt(hero, hero.y + hero.getHitboxH()) == LADDER) {
			startClimb(1);
		} else if (onGround(hero) && !ducking) {
			ducking = true;
			hero.setAction(turned(hero, Action.UP_DOWN_LEFT), turned(hero, Action.DOWN_LEFT));
		}
	}

	private void startClimb(int direction) {
		climbing = true;
		ducking = false;
		climb = direction;
		hero.vy = 0;
		hero.x = (hero.x + hero.getHitboxW() / 2) / TILE * TILE + (TILE - hero.getHitboxW()) / 2;
	}

	/**
	 * Shoots the held weapon the way the hero faces, low when he ducks. An empty weapon first asks
	 * for the best one left; a group 1 weapon goes on firing until the mode falls back.
	 */
	public void fire() {
		if (state != PLAYING || listener.isOverheated() || listener.getAmmo() <= 0 && (!listener.selectBestWeapon() || listener.getAmmo() <= 0)) {
			return;
		}
		Sprite weapon = actors.getPlayerActor().getSprite();
		boolean left = hero.isFacingLeft();
		Body shot = new Body(weapon, 0, 0);
		shot.setAction(left ? Action.SHOOT_ONE_LEFT : Action.SHOOT_ONE_RIGHT, null);
		shot.fit();
		shot.x = left ? hero.x - shot.getHitboxW() : hero.x + hero.getHitboxW();
		shot.y = hero.y + hero.getHitboxH() * (ducking ? 3 : 1) / 4;
		shot.vx = left ? -6 : 6;
		shot.setOwner(hero);
		bodies.add(shot);
		if (ducking) {
			hero.setAction(turned(hero, Action.SHOOT_DOWN_LEFT), turned(hero, Action.DOWN_LEFT));
		} else {
			hero.setAction(turned(hero, Action.SHOOT_UP_LEFT), turned(hero, Action.UP_LEFT));
		}
		if (weapon.getGroup() == 1) {
			fireMode = REPEAT;
			fireDelay = 4;
		}
		listener.onShot();
	}

	/**
	 * Throws the special the player holds, if any is left.
	 */
	public void cheatAction() {
		if (state != PLAYING || listener.getSpecialCount() <= 0) {
			return;
		}
		Body special = new Body(listener.getSpecial().getSprite(), hero.x, hero.y);
		special.vx = hero.isFacingLeft() ? -4 : 4;
		special.vy = -6;
		special.setOwner(hero);
		bodies.add(special);
		hero.setAction(turned(hero, Action.THROW_LEFT), turned(hero, Action.UP_LEFT));
		listener.useSpecial();
	}

	/**
	 * Steps the world one frame unless rendering is off, then draws the background, the tiles and
	 * the actors below the HUD, leaving bottom pixels free at the foot.
	 */
	public void drawStage(Graphics g, int bottom) {
		if (rendering) {
			step();
		}
		int view = height - HUD - bottom;
		int left = Math.max(0, Math.min(hero.x + hero.getHitboxW() / 2 - width / 2, map[0].length * TILE - width));
		int top = Math.max(0, Math.min(hero.y + hero.getHitboxH() / 2 - view / 2, map.length * TILE - view));
		g.setClip(0, HUD, width, view);
		g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
		for (int row = top / TILE; row <= (top + view) / TILE; row++) {
			for (int col = left / TILE; col <= (left + width) / TILE; col++) {
				// the strip's bands are solid, ladder and exit; a ladder shows as its middle half
				int band = "#HE".indexOf(tile(col, row));
				if (band >= 0) {
					int x = col * TILE - left;
					int y = row * TILE - top + HUD;
					g.setClip(0, HUD, width, view);
					g.clipRect(band == 1 ? x + TILE / 4 : x, y, band == 1 ? TILE / 2 : TILE, TILE);
					g.drawImage(tiles, x, y - band * TILE, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		for (int i = 0; i < bodies.count(); i++) {
			draw(g, (Body) bodies.get(i), left, top, view);
		}
		draw(g, hero, left, top, view);
	}

	private void draw(Graphics g, Body body, int left, int top, int view) {
		g.setClip(0, HUD, width, view);
		body.drawAt(body.x - left, body.y - top + HUD, g, width, HUD + view, 2);
	}

	private void step() {
		if (state == BEAMING_IN && !hero.hasQueued()) {
			state = PLAYING;
			if (popupId >= 0) {
				int id = popupId;
				popupId = -1;
				listener.onPopup(id, true);
			}
		} else if (state == DYING && !hero.hasQueued()) {
			state = WAITING;
			listener.onDeath();
			return;
		} else if (state == LEAVING && !hero.hasQueued()) {
			state = WAITING;
			listener.onLevelEnd();
			return;
		} else if (state == PLAYING) {
			moveHero();
		}
		hero.advanceFrame();
		for (int i = bodies.count() - 1; i >= 0; i--) {
			stepBody(i);
		}
	}

	private void moveHero() {
		if (listener.getHealth() <= 0) {
			state = DYING;
			hero.setPaused(false);
			hero.setAction(Action.DIE, Action.DIE);
			listener.onEvent(2);
			return;
		}
		if (hurt > 0 && --hurt == 0) {
			hero.setPaused(false);
		}
		if (climbing) {
			if (!move(hero, 0, climb * 2) && climb > 0 || !onLadder(hero)) {
				climbing = false;
			}
		} else {
			if (!ducking) {
				move(hero, walk * 2, 0);
			}
			if (hero.vy < 0 || !onGround(hero)) {
				if (!move(hero, 0, hero.vy)) {
					hero.vy = 0;
				}
				hero.vy = Math.min(hero.vy + 1, 6);
			} else {
				hero.vy = 0;
			}
		}
		face(hero, climbing ? Action.CLIMB : ducking ? Action.DOWN_LEFT : onGround(hero) ? Action.UP_LEFT : Action.JUMP_LEFT);
		if (fireMode == REPEAT && --fireDelay <= 0) {
			fire();
		}
		if (tileAt(hero, hero.y + hero.getHitboxH() / 2) == EXIT) {
			state = LEAVING;
			freezeInput();
			hero.setAction(Action.BEAM_OUT, Action.BEAM_OUT);
		}
	}

	private void stepBody(int index) {
		Body body = (Body) bodies.get(index);
		body.advanceFrame();
		if (body.dying) {
			if (!body.hasQueued()) {
				bodies.removeAt(index);
				if (body == boss) {
					listener.onHit(boss.getSprite().getPriority());
					listener.endBossFight();
				}
			}
		} else if (body.getOwner() != null) {
			fly(body);
		} else if (body.getSprite().isCharacter()) {
			patrol(body);
			if (hurt == 0 && touches(body)) {
				listener.damagePlayer(body == boss ? 20 : 10);
				hero.updateHitReaction();
				hero.setPaused(true);
				hurt = 30;
			}
		} else if (touches(body)) {
			if (body.popup >= 0) {
				if (shown.get(new Integer(body.popup)) == null) {
					listener.onTerminal(hero, body.popup, body.preview);
				}
			} else {
				bodies.removeAt(index);
				int group = body.getSprite().getGroup();
				if (group <= 2 || group == 4) {
					listener.onWeapon(body, true);
				} else {
					listener.onCollect(body);
				}
			}
		}
	}

	/**
	 * An enemy walks until a wall or the edge of its floor turns it.
	 */
	private void patrol(Body body) {
		if (!onGround(body)) {
			move(body, 0, 4);
			return;
		}
		int direction = body.isFacingLeft() ? -1 : 1;
		char below = tile((direction > 0 ? body.x + body.getHitboxW() : body.x - 1) / TILE, (body.y + body.getHitboxH()) / TILE);
		if (below != '#' && below != LADDER || !move(body, direction, 0)) {
			body.setFacingLeft(!body.isFacingLeft());
		}
		face(body, Action.UP_LEFT);
	}

	/**
	 * A shot flies straight, a special falls; either bursts on a wall, the floor or an enemy. A
	 * shot hurts the enemy it struck, a blast every enemy near it.
	 */
	private void fly(Body body) {
		boolean special = body.getSprite().getGroup() == 4;
		if (special) {
			body.vy = Math.min(body.vy + 1, 6);
		}
		boolean burst = !move(body, body.vx, 0) || !move(body, 0, body.vy) || Math.abs(body.x - hero.x) > width;
		for (int i = 0; i < bodies.count(); i++) {
			burst |= isTarget((Body) bodies.get(i)) && overlaps(body, (Body) bodies.get(i), 0);
		}
		if (burst) {
			body.dying = true;
			body.setAction(Action.EXPLODE, Action.EXPLODE);
			boolean struck = false;
			for (int i = bodies.count() - 1; i >= 0; i--) {
				Body enemy = (Body) bodies.get(i);
				if (isTarget(enemy) && overlaps(body, enemy, special ? 40 : 0) && (special || !struck)) {
					damage(enemy, special ? BLAST : DAMAGE[body.getSprite().getGroup()]);
					struck = true;
				}
			}
			if (struck) {
				hits++;
			}
		}
	}

	private boolean isTarget(Body body) {
		return body.getOwner() == null && !body.dying && body.getSprite().isCharacter();
	}

	/**
	 * A killed enemy scores; the boss is killed by the canvas once its health is low.
	 */
	private void damage(Body enemy, int amount) {
		enemy.health = Math.max(0, enemy.health - amount);
		if (enemy.health > 0 || enemy == boss) {
			enemy.updateHitReaction();
		} else {
			listener.onHit(enemy.getSprite().getPriority());
			enemy.die();
		}
	}

	/**
	 * Plays the body's pose for the way it faces, unless a queued action is still running.
	 */
	private void face(Body body, Action leftAction) {
		Action action = turned(body, leftAction);
		if (!body.hasQueued() && !action.equals(body.getAction())) {
			body.playAction(action);
		}
	}

	private Action turned(Body body, Action leftAction) {
		if (body.isFacingLeft() || leftAction.getValue(Action.FIELD_FACING) != 1) {
			return leftAction;
		}
		return Action.findPair(leftAction);
	}

	private boolean touches(Body body) {
		return state == PLAYING && overlaps(body, hero, 0);
	}

	private boolean overlaps(Body a, Body b, int margin) {
		return a.x - margin < b.x + b.getHitboxW() && b.x < a.x + a.getHitboxW() + margin
				&& a.y - margin < b.y + b.getHitboxH() && b.y < a.y + a.getHitboxH() + margin;
	}

	/**
	 * Moves one pixel at a time along one axis; false when a solid tile, or the ground under a
	 * falling body, stopped it.
	 */
	private boolean move(Body body, int dx, int dy) {
		int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0;
		int stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0;
		for (int steps = Math.abs(dx + dy); steps > 0; steps--) {
			if (stepY > 0 && !(body == hero && climbing) && onGround(body) || !free(body, body.x + stepX, body.y + stepY)) {
				return false;
			}
			body.x += stepX;
			body.y += stepY;
		}
		return true;
	}

	private boolean free(Body body, int x, int y) {
		for (int row = y / TILE; row <= (y + body.getHitboxH() - 1) / TILE; row++) {
			for (int col = x / TILE; col <= (x + body.getHitboxW() - 1) / TILE; col++) {
				if (tile(col, row) == '#') {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Solid ground, or the top of a ladder.
	 */
	private boolean onGround(Body body) {
		int feet = body.y + body.getHitboxH();
		return !free(body, body.x, body.y + 1)
				|| feet % TILE == 0 && tileAt(body, feet) == LADDER && tileAt(body, feet - TILE) != LADDER;
	}

	private boolean onLadder(Body body) {
		for (int row = body.y / TILE; row <= (body.y + body.getHitboxH() - 1) / TILE; row++) {
			if (tileAt(body, row * TILE) == LADDER) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The tile under the body's middle at height y.
	 */
	private char tileAt(Body body, int y) {
		return tile((body.x + body.getHitboxW() / 2) / TILE, y / TILE);
	}

	/**
	 * Outside the grid is solid, except above it.
	 */
	private char tile(int col, int row) {
		if (row < 0) {
			return '.';
		}
		if (row >= map.length || col < 0 || col >= map[row].length) {
			return '#';
		}
		return map[row][col];
	}

	/**
	 * Frees the images and actors.
	 */
	public void destroy() {
		bodies.clear();
		actors.clear();
		tiles = null;
		background = null;
	}
}
