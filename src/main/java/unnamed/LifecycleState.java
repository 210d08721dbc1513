package unnamed;

/**
 * An enumeration of lifecycle states.
 *
 */
enum LifecycleState {
	/**
	 * The lifecycle thread starts with both its current and requested state at PAUSED. DESTROYED
	 * is final.
	 */
	PAUSED, ACTIVE, DESTROYED;
}
