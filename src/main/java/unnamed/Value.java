/*
 * Abstract base whose subclasses report an int kind through getKind.
 */
package unnamed;

public abstract class Value {
  public abstract int getKind();
}
