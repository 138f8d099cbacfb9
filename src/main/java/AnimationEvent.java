/**
 * An event tied to an actor's animation. Actor hands it out only while it is active.
 */
public class AnimationEvent {

	private boolean active;

	public boolean isActive() {
		return active;
	}
}
