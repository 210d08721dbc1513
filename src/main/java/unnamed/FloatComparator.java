/*
 * Orders Float objects numerically as 1, -1 or 0; NaN compares as 0 with every value.
 */
package unnamed;

public final class FloatComparator implements ObjectComparator {
  public FloatComparator() {
  }

  @Override
  public int compare(Object obj1, Object obj2) {
    float x = ((Float)obj1).floatValue();
    float y = ((Float)obj2).floatValue();
    return x > y ? 1 : x < y ? -1 : 0;
  }
}
