package unnamed;

import java.util.Enumeration;

/**
 * Enumeration over primitive ints: nextElement boxes nextInt, and subclasses define reset.
 */
public abstract class IntEnumeration implements Enumeration {
  public abstract int nextInt();
  public abstract void reset();

  @Override
  public final Object nextElement() {
    return new Integer(nextInt());
  }
}
