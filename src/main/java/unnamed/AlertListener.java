/*
 * Receives the dialog, the clicked command's menu index and its onShow value.
 */
package unnamed;

public interface AlertListener {
	void onAlertChoice(AlertDialog2 view, int index, Object result);
}
