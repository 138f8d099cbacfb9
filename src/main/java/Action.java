/*
 * Defines a fixed set of named animation actions, each with a kind, a facing and a stance. It
 * keeps two static registries: one for KIND_OWN actions and one for every action of KIND_PAIRED or
 * higher. The constructor gives each registered action the next index in its registry, so the
 * constants at the bottom are numbered in declaration order. Lookups go through those registries,
 * either by index or by kind.
 */
import java.util.Enumeration;
import java.util.Vector;

public class Action {

	public static final int KIND_NONE = 0, 
			KIND_OWN = 1, 
			KIND_PAIRED = 2, 
			KIND_SIDE = 3, 
			KIND_FIXED = 4;
	
	public static final int FIELD_FACING = 10, FIELD_STANCE = 11;
	/**
	 * Label returned by toString; equals compares actions by this text alone.
	 */
	private String text;
	
	/**
	 * Position in the own or side registry; a KIND_NONE action keeps 0 and is never registered.
	 */
	private int index;
	/**
	 * Values above KIND_FIXED also occur, and the left and right forms of one move share a kind,
	 * which findPair relies on.
	 */
	private int kind;
	
	private int facing;
	private int stance;
	/**
	 * Neither registry has an initializer, so the first constructor call creates both.
	 */
	private static Vector sideActions;
	private static Vector ownActions;
	
	private static int nextSideIndex=0;
	private static int nextOwnIndex=0;
	
	private Action(String name, int kind, int facing, int stance) {
		this.text = name;
		this.kind = kind;
		this.facing = facing;
		this.stance = stance;
		
		// Example: COLLECTABLE is the first own action and takes own index 0, while DIE is the
		// 25th side action and takes side index 24.
		if (kind == KIND_OWN) {
			this.index = nextOwnIndex;
			nextOwnIndex++;
		} else
			if (kind >= KIND_PAIRED) {
				this.index = nextSideIndex;
				nextSideIndex++;
			}
		
		if (sideActions == null) {
			sideActions = new Vector();
		}
		
		if (ownActions == null) {
			ownActions = new Vector();
		}
		
		if (kind == KIND_OWN) {
			ownActions.addElement(this);
		} else
			if (kind >= KIND_PAIRED) {
				sideActions.addElement(this);
			}
		
	}
	
	public String toString() {
		return text;
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getType() {
		return kind;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof Action) {
			if (((Action)obj).toString().equals(text)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A constant hash keeps equal actions, which share a text, hashing alike.
	 */
	public int hashCode() {
		return 0;
	}
	
	/**
	 * Any field other than FIELD_FACING or FIELD_STANCE gives -1.
	 */
	public int getValue(int field) {
		if (field == FIELD_FACING) {
			return facing;
		} else
			if (field == FIELD_STANCE) {
				return stance;
			}
		return -1;
	}
	
	/**
	 * Only the side registry is scanned, so an own action gets null, and so does a kind with a
	 * single member such as DIE. For UP_LEFT, whose kind is 2, the match is UP_RIGHT.
	 */
	public static Action findPair(Action action) {
		// find the other action of the same type
		Enumeration e = sideActions.elements();
		while (e.hasMoreElements()) {
			Action a = (Action)e.nextElement();
			if (a.getType() == action.getType() && !action.equals(a)) {
				return a;
			}
		}
		return null;
	}
	
	/**
	 * Linear search of the side registry, whose indices run 0 to 28 in declaration order. Index 2
	 * gives DOWN_LEFT, and an index outside that range gives null.
	 */
	public static Action findSideByIndex(int index) {
		Enumeration e = sideActions.elements();
		Action test = null;
		while (e.hasMoreElements()) {
			test = (Action)e.nextElement();
			if (test.getIndex() == index) {
				return test;
			}
		}
		return null;
	}
	
	/**
	 * Same search over the own registry, whose indices run 0 to 9, from COLLECTABLE to HUD_GFX.
	 */
	public static Action findOwnByIndex(int index) {
		Enumeration e = ownActions.elements();
		Action test = null;
		while (e.hasMoreElements()) {
			test = (Action)e.nextElement();
			if (test.getIndex() == index) {
				return test;
			}
		}
		return null;
	}
	
	/**
	 * Static fields initialize in textual order, so the counters above are set before these
	 * constants are built. FIELD_FACING is 1 on every "(left)" action, 0 on every "(right)" one
	 * and 4 on the rest. FIELD_STANCE is 2 for up stances, 3 for down and 4 otherwise.
	 */
	public static final Action UP_LEFT       	   = new Action("up (left)", KIND_PAIRED, 1, 2),
			UP_RIGHT         = new Action("up (right)", KIND_PAIRED, 0, 2),
			DOWN_LEFT        = new Action("down (left)", KIND_SIDE,  1, 3),
			DOWN_RIGHT       = new Action("down (right)", KIND_SIDE,  0, 3),
			
			SHOOT_UP_LEFT    = new Action("shoot.up (left)", 4, 1, 2),
			SHOOT_UP_RIGHT   = new Action("shoot.up (right)", 4, 0, 2),
			THROW_LEFT       = new Action("throw (left)", 5, 1, 2),
			THROW_RIGHT      = new Action("throw (right)", 5, 0, 2),
			SHOOT_DOWN_LEFT  = new Action("shoot.down (left)", 6, 1, 3),
			SHOOT_DOWN_RIGHT = new Action("shoot.down (right)", 6, 0, 3),
			UP_DOWN_LEFT     = new Action("up>down (left)", 7, 1, 4),
			UP_DOWN_RIGHT    = new Action("up>down (right)", 7, 0, 4),
			DOWN_UP_LEFT     = new Action("down>up (left)", 8, 1, 4),
			DOWN_UP_RIGHT    = new Action("down>up (right)", 8, 0, 4),
			JUMP_LEFT        = new Action("jump (left)", 9, 1, 4),
			JUMP_RIGHT       = new Action("jump (right)", 9, 0, 4),
			HIT_JUMP_LEFT    = new Action("hit.jump (left)", 10, 1, 4),
			HIT_JUMP_RIGHT   = new Action("hit.jump (right)", 10, 0, 4),
			HIT_UP_LEFT      = new Action("hit.up (left)", 11, 1, 2),
			HIT_UP_RIGHT     = new Action("hit.up (right)", 11, 0, 2),
			HIT_DOWN_LEFT    = new Action("hit.down (left)", 12, 1, 3),
			HIT_DOWN_RIGHT   = new Action("hit.down (right)", 12, 0, 3),
			IDLE_UP_LEFT     = new Action("idle.up (left)", 13, 1, 2),
			IDLE_UP_RIGHT    = new Action("idle.up (right)", 13, 0, 2),
			DIE              = new Action("die", 14, 4, 4),
			CLIMB	       	 = new Action("climb", 15, 4, 4),
			CLIMB_END		 = new Action("climb.end", 16, 4, 4),
			BEAM_OUT         = new Action("beam.out (away)", 17, 4, 4),
			BEAM_IN          = new Action("beam.in", 18, 4, 4),
			
			COLLECTABLE      = new Action("collectable", KIND_OWN, 4, 4),
			SHOOT_NORMAL     = new Action("shoot (normal)", KIND_OWN,  4, 4),
			SHOOT_ONE_LEFT   = new Action("shoot.1 (left)", KIND_OWN, 1, 4),
			SHOOT_TWO_LEFT   = new Action("shoot.2 (left)", KIND_OWN, 1, 4),
			SHOOT_END_LEFT	 = new Action("shoot.end (left)", KIND_OWN, 1, 4),
			
			SHOOT_ONE_RIGHT   = new Action("shoot.1 (right)", KIND_OWN, 0, 4),
			SHOOT_TWO_RIGHT   = new Action("shoot.2 (right)", KIND_OWN, 0, 4),
			SHOOT_END_RIGHT   = new Action("shoot.end (right)", KIND_OWN, 0, 4),
			EXPLODE          = new Action("explode", KIND_OWN, 4, 4),
			HUD_GFX          = new Action("hud gfx", KIND_OWN, 4, 4),
			NONE_ACTION      = UP_LEFT,
			NONE_ACTION_FRAME = COLLECTABLE;
	
}
