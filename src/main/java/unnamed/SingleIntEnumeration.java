package unnamed;

import java.util.NoSuchElementException;

/**
 * Yields value once; nextInt then throws NoSuchElementException until reset clears consumed, after
 * which value can be read again.
 */
public final class SingleIntEnumeration extends IntEnumeration {
  private final int value;
  private boolean consumed = false;

  public SingleIntEnumeration(int value) {
    this.value = value;
  }

  @Override
  public int nextInt() {
    if (consumed) {
      throw new NoSuchElementException();
    }

    consumed = true;
    return value;
  }

  @Override
  public void reset() {
    consumed = false;
  }

  @Override
  public boolean hasMoreElements() {
    return !consumed;
  }
}
