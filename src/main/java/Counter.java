/**
 * Holds a count tied to an actor; subtract never takes it below zero and add caps it at 999.
 */
class Counter {
	
	Actor actor;
	int value;
	
	public Counter(AlphamanGameCanvas canvas, Actor actor, int value) {
		this.actor = actor;
		this.value = value;
	}
	
	public Sprite getSprite() {
		return this.actor.getSprite();
	}
	
	public Actor getActor() {
		return this.actor;
	}

	public int getValue() {
		return this.value;
	}
	
	public void subtract(int value) {
		// A subtraction that would go negative is dropped entirely, and the value stays unchanged.
		if((this.value-value)>=0) {
			this.value -= value;
		}
	}
	
	public void add(int value) {
		if((this.value+value)<=999) {
			this.value += value;
		} else {
			this.value = 999;
		}
	}
	
	/**
	 * Counters for the same sprite count as equal.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof Counter) {
			if(((Counter)obj).getSprite().equals(actor.getSprite())) {
				return true;
			}
		}
		return false;
	}
}
