/*
 * exit calls onExitCheck and terminates only on a return of 1.
 */
package unnamed;

public interface ExitPolicy {
	public abstract int onExitCheck(BaseApp ua);
}
