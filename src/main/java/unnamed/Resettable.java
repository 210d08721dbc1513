package unnamed;

/**
 * Declares a boolean query, isReset, and a reset action.
 */
interface Resettable 
{
	boolean isReset();

	void reset();
}
