package unnamed;

import java.util.Enumeration;

/**
 * Read access to an indexed object list: positional get, value search, enumeration, array export
 * and peek.
 */
public interface ObjectList2 {
  int size();

  Object get(int i);

  int indexOf(Object obj);

  int lastIndexOf(Object obj);

  Object[] toArray();

  boolean isEmpty();

  boolean contains(Object obj);

  Enumeration elements();

  void copyInto(Object[] a);

  Object peek();
}
