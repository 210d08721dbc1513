package unnamed;

/**
 * Container for simple state that will determine how a modal should capture events.
 */
public final class ModalFilter {
	/**
	 * Bit n set means event code n is offered to the modal content.
	 */
	int mask = 0;
	boolean passThrough = false;
	
	public ModalFilter(int mask, boolean passThrough) {
		this.mask = mask;
		this.passThrough = passThrough;
	}
}
