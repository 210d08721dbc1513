/*
 * Base UI node that holds a host, a visibility flag, a child list and an optional tag.
 */
package unnamed;

import java.util.Vector;

public abstract class UiComponent {

  UiHost host = null;
  private boolean visible = true;
  private final Vector children = new Vector();
  private EventTag tag = null;

  UiComponent() {
  }

}
