/*
 * Prepares a menu and handles selection of its items, each returning a boolean.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;

public interface MenuHandler {
    boolean onPrepareMenu(Menu menu);

    boolean onMenuItemSelected(MenuItem item);
}
