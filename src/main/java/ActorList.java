/**
 * The actors the player has held on a stage; the last one added is the one held now.
 */
public class ActorList extends ObjectList {

	/**
	 * null on a new stage, before anything was added.
	 */
	public Actor getPlayerActor() {
		return (Actor) last();
	}
}
