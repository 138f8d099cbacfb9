/*
 * Animates one sprite-backed game object and draws its current frame. The current action and frame
 * index select a TileRegion from the sprite. advanceFrame counts ticks per frame, wraps at the end
 * of the action, and switches to any queued action. setAction only switches to actions that have
 * frames, and it makes the next advanceFrame call do nothing. updateHitReaction picks a hit action
 * from the current facing and stance and queues a way back.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
	
	protected int frame=0;
	protected int frameTick=0;
	protected Action currentAction;
	protected int frameCount=0;
	/**
	 * Raises the drawn frame by this many pixels in drawAt. It drops by one on each advanceFrame
	 * call that is not skipped.
	 */
	protected int delay=0;
	protected Action queuedAction;
	protected boolean paused=false;
	protected int toggle=0;
	protected Actor parent=null;
	/**
	 * Set by setAction so that the first advanceFrame after a switch leaves frame, tick and delay
	 * untouched.
	 */
	protected boolean skipNextTick=false;
	protected AnimationEvent animEvent;
	protected Sprite sprite;
	protected boolean flagged = false;
	protected boolean hasHit = false;
	
	/**
	 * -1 means unset here and in anchorY; hasHitbox and hasAnchorY test for it.
	 */
	protected int hitboxW=-1;
	protected int hitboxH=-1;
	
	protected int anchorY=-1;
	protected int scale=1;
	
	protected boolean blocking=false;
	
	protected Action defaultAction;
	
	protected boolean facingLeft;
	
	private int posX; // position of the last draw
	private int posY;
	
	private Actor owner = null;
	
	public final static int 
		TYPE_ITEM = 0,
		TYPE_CHARACTER = 1,
		
		STATE_IDLE = 0,
		STATE_MOVE = 1,
		STATE_HIT = 2;
	
	private int type;
	
	/**
	 * Any type other than item or character leaves the sprite and the action unset.
	 */
	public Actor(int type, Sprite sprite, Actor parent) {
		this.type = type;
		if(type == TYPE_ITEM) {
			this.sprite = sprite;
			this.currentAction = Action.NONE_ACTION_FRAME;
			frameCount = sprite.getOffset(currentAction);
			if(parent != null) {
				this.parent = parent;
			}
		} else if(type == TYPE_CHARACTER) {
			this.sprite = sprite;
			this.currentAction = Action.NONE_ACTION;
			this.defaultAction = Action.NONE_ACTION;
			frameCount = sprite.getOffset(currentAction);
			facingLeft = false;
			if(parent != null) {
				this.parent = parent;
			}
		}
	}
	
	public Sprite getSprite() {
		return this.sprite;
	}
	
	public boolean isCharacter() {
		if(type == TYPE_CHARACTER)
			return true;
		return false;
	}
	
	public boolean isItem() {
		if(type == TYPE_ITEM)
			return true;
		return false;
	}

	public Actor getParent() {
		return this.parent;
	}

	public boolean isBlocking() {
		return this.blocking;
	}
	
	public void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}
	
	public void drawAt(int x, int y, Graphics g, int cl_width, int cl_height, int mode) {
		// toggle flips on every call, so while paused the frame shows only on every second call.
		// The position below is stored either way.
		if(toggle == 0) toggle = 1; else toggle = 0; 
		if(!paused || (paused && toggle == 1)) {
			drawFrame(x+this.getSprite().getOffsetX(),y+this.getSprite().getOffsetY()-delay,g,null, cl_width, cl_height, mode);
		}
		this.posX = x;
		this.posY = y;
	}
	
	private void drawFrame(int x, int y, Graphics g, TileRegion r, int cl_width, int cl_height, int mode) {
		// Returns at once when the frame starts at or past the right or bottom edge of the clip
		// area, or ends at or before zero on the left or top.
		if(y >= cl_height || x >= cl_width) {
			return;
		}
		TileRegion reg = null;
		if(r == null) {
			reg = sprite.getPiece(frame, this.currentAction);
		} else {
			reg = r;
		}
		if(x + reg.getImageWidth() <= 0 || y + reg.getHeight() <= 0) {
			return;
		}
		int regionTop = reg.getTop();
		int regionBottom = reg.getBottom();
		Image img = reg.getImage();
		// mode 1 replaces the clip, mode 2 intersects it
		if(mode == 1) {
			g.setClip(x, y, reg.getImageWidth(), regionBottom-regionTop);
		} else
			if(mode == 2) {
				g.clipRect(x,y,reg.getImageWidth(),regionBottom-regionTop);
			}
		// Any other mode keeps the existing clip. Every mode is then cut to cl_width by cl_height
		// from 0,0, and this clip stays set after the call.
		g.clipRect(0,0,cl_width,cl_height);
		// Shifting up by regionTop brings the region's slice to y, and the clip shows only its
		// height.
		g.drawImage(img, x, y-regionTop, Graphics.LEFT|Graphics.TOP);
	}
	
	public void setAnimEvent(AnimationEvent e) {
		animEvent = e;
	}
	
	public AnimationEvent getAnimEvent() {
		if(animEvent != null && animEvent.isActive()) {
			return animEvent;
		}
		return null;
	}
	
	public void drawActionFrame(int x, int y, Graphics g, int frame, Action action, int cl_width, int cl_height, int mode) {
		// Draws a chosen frame of any action without reading or changing the animation state, and
		// without the delay offset that drawAt applies.
		TileRegion region = this.getSprite().getPiece(frame,action);
		drawFrame(x+this.getSprite().getOffsetX(),y+this.getSprite().getOffsetY(),g,region, cl_width, cl_height, mode);
	}
	
	public boolean hasParent() {
		if(parent != null) {
			return true;
		}
		return false;
	}
	
	public void setPaused(boolean flag) {
		this.paused = flag;
	}
	
	/**
	 * True only when the sprite's property table holds a non-empty TileRegion array for the
	 * action.
	 */
	public boolean hasFrames(Action action) {
		if(this.getSprite().getProperties().get(action)!=null){
			if(((TileRegion[])this.getSprite().getProperties().get(action)).length > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public void setAction(Action action, Action nextAction) {
		// An action with no frames is ignored, and the current and queued actions stay as they
		// were.
		if(this.getSprite().getProperties().get(action)!=null){
			if(((TileRegion[])this.getSprite().getProperties().get(action)).length > 0) {
				queuedAction = nextAction;
				currentAction = action;
				frameCount = this.getSprite().getOffset(currentAction);
				frame = 0;
				frameTick = 0;
				this.skipNextTick = true;
			}
		}
	}

	public void playAction(Action action) {
		setAction(action, null);
	}
	
	/**
	 * Example: chooseAction(FIELD_FACING, 1, UP_LEFT, 0, UP_RIGHT) plays UP_LEFT when the current
	 * action faces left; if neither value matches, nothing changes.
	 */
	public void chooseAction(int field, int test1, Action action1, int test2, Action action2) {
		if(currentAction.getValue(field) == test1) {
			setAction(action1, null);
		} else
			if(currentAction.getValue(field) == test2) {
				setAction(action2, null);
			}
	}
	
	public void tickAnimation() {
		// Frames advance here only while an action is queued.
		if(queuedAction != null) {
			advanceFrame();
		}
	}
	
	public boolean hasQueued() {
		if(queuedAction != null) {
			return true;
		}
		return false;
	}
	
	public void playQueued() {
		if(queuedAction != null) {
			playAction(queuedAction);
			// Cleared here as well, because setAction leaves the queue alone when the queued
			// action has no frames.
			queuedAction = null;
		}
	}
	
	public Action getAction() {
		return this.currentAction;
	}
	
	public void updateHitReaction() {
		// A hit during a hit action is ignored. Otherwise any queued action is started first, so
		// the hit returns to it.
		if(!currentAction.equals(Action.HIT_UP_LEFT) && !currentAction.equals(Action.HIT_UP_RIGHT)
				&& !currentAction.equals(Action.HIT_DOWN_LEFT) && !currentAction.equals(Action.HIT_DOWN_RIGHT)) {
			playQueued();
			Action action = this.getAction();
			if(action.getValue(Action.FIELD_FACING)==1) {
				// A throw returns to the plain up action rather than repeating the throw. It is
				// tested before the stance check, which its stance of 2 would also pass.
				if(action==Action.THROW_LEFT) {
					setAction(Action.HIT_UP_LEFT, Action.UP_LEFT);
				} else
					if(action.getValue(Action.FIELD_STANCE)==2) {
						setAction(Action.HIT_UP_LEFT, action);
					} else
						if(action.getValue(Action.FIELD_STANCE)==3) {
							if(this.hasFrames(Action.HIT_DOWN_LEFT)) {
								setAction(Action.HIT_DOWN_LEFT, action);
							} else {
								setAction(Action.HIT_UP_LEFT, action);
							}
						} else
							if(action==Action.JUMP_LEFT) {
								if(this.hasFrames(Action.HIT_JUMP_LEFT)) {
									setAction(Action.HIT_JUMP_LEFT, action);
								} else {
									setAction(Action.HIT_UP_LEFT, action);
								}
							} 
			} else
				if(action.getValue(Action.FIELD_FACING)==0) {
					if(action==Action.THROW_RIGHT) {
						setAction(Action.HIT_UP_RIGHT, Action.UP_RIGHT);
					} else
						if(action.getValue(Action.FIELD_STANCE)==2) {
							setAction(Action.HIT_UP_RIGHT, action);
						} else
							if(action.getValue(Action.FIELD_STANCE)==3) {
								if(this.hasFrames(Action.HIT_DOWN_RIGHT)) {
									setAction(Action.HIT_DOWN_RIGHT, action);
								} else {
									setAction(Action.HIT_UP_RIGHT, action);
								}
							} else
								if(action==Action.JUMP_RIGHT) {
									if(this.hasFrames(Action.HIT_JUMP_RIGHT)) {
										setAction(Action.HIT_JUMP_RIGHT, action);
									} else {
										setAction(Action.HIT_UP_RIGHT, action);
									}
								}
				}
		}
	}
	
	public void advanceFrame() {
		if(skipNextTick) {
			skipNextTick=false;
			return;
		}
		
		if(this.delay > 0) {
			this.delay--;
		}
		
		// Each frame lasts ticks + 2 calls. With ticks 1, frameDelay is 2: frameTick climbs from 0
		// to 1 to 2, and the third call resets it and moves to the next frame.
		int frameDelay = this.getSprite().getTicks(currentAction) + 1;
		if(frameTick < frameDelay) {
			frameTick ++;
		} else {
			frameTick = 0;
			if(frame < this.getSprite().countPieces(currentAction)-1) {
				frame++;
			} else {
				// After the last piece the action loops from frame 0, unless an action is queued,
				// which then replaces it.
				frame = 0;
				if(queuedAction != null) {
					this.playQueued();
				}
			}
		}
	}
	
	public void setScale(int value) {
		this.scale = value;
	}
	
	public int getScale() {
		return this.scale;
	}
	
	public void setAnchorY(int y) {
		this.anchorY = y;
	}
	
	public int getAnchorY() {
		return this.anchorY;
	}
	
	public boolean hasAnchorY() {
		return (anchorY != -1);
	}
	
	public void setHitbox(int width, int height) {
		this.hitboxW = width;
		this.hitboxH = height;
	}
	
	public int getHitboxW() {
		return this.hitboxW;
	}
	
	public int getHitboxH() {
		return this.hitboxH;
	}
	
	public boolean hasHitbox() {
		if(hitboxW!=-1 && hitboxH!=-1) {
			return true;
		}
		return false;
	}
	
	public void setOwner(Actor owner) {
		this.owner = owner;
	}
	
	public Actor getOwner() {
		return owner;
	}
	
	public int getPosX() {
		return posX;
	}
	
	public int getPosY() {
		return posY;
	}
	
	public void setPos(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
	}
	
	public void resetFrame() {
		this.frame = 0;
	}
	
	public int getFrame() {
		return this.frame;
	}
	
	public TileRegion currentFrame() {
		return this.getSprite().getPiece(frame, currentAction);
	}
	
	public void setDefaultAction(Action action) {
		// Also switches the current action at once, leaving frame and frameTick as they were.
		this.defaultAction = action;
		currentAction = defaultAction;
	}
	
	public Action getDefaultAction() {
		return this.defaultAction;
	}
	
	public void restoreDefaultAction() {
		this.currentAction = this.defaultAction;
	}
	
	public boolean isFacingLeft() {
		return facingLeft;
	}
	
	public void setFacingLeft(boolean facingLeft) {
		this.facingLeft = facingLeft;
	}
	
}
