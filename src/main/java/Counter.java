/**
 * A value tied to an actor. It saturates at 999 and never goes below 0.
 */
class Counter {
	
	Actor sprite;
	int value;
	
	public Counter(AlphamanGameCanvas canvas, Actor al, int value) {
		this.sprite = al;
		this.value = value;
	}
	
	public Sprite getLevel() {
		return this.sprite.getLevel();
	}
	
	public Actor getSprite() {
		return this.sprite;
	}

	public int getValue() {
		return this.value;
	}
	
	/**
	 * A subtraction that would go negative is dropped, not clamped.
	 */
	public void subtract(int value) {
		if((this.value-value)>=0) {
			this.value -= value;
		}
	}
	
	public void add(int value) {
		// Clamps at 999, so 995 plus 10 gives 999.
		if((this.value+value)<=999) {
			this.value += value;
		} else {
			this.value = 999;
		}
	}
	
	/**
	 * Counters for the same sprite level count as equal.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof Counter) {
			if(((Counter)obj).getLevel().equals(sprite.getLevel())) {
				return true;
			}
		}
		return false;
	}
}
