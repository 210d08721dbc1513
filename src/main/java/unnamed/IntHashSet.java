/*
 * Stores distinct ints in the inherited table with open addressing and linear probing. A slot
 * holding emptyValue is free, so that value itself is never stored. add looks the key up, grows
 * the table once count reaches threshold, then inserts; no method here removes keys.
 */
package unnamed;

public final class IntHashSet extends AbstractIntHashTable {
  // key value that marks a free slot
  final int emptyValue;

  public IntHashSet() {
    this.emptyValue = -1;
    for (int i = 0; i < this.table.length; ++i) {
      this.table[i] = -1;
    }
  }

  public IntHashSet(int size, int emptyValue) {
    super(size);
    this.emptyValue = emptyValue;
    // New int arrays are zero-filled, so the fill is needed only for a non-zero marker.
    if (emptyValue != 0) {
      for (int i = 0; i < this.table.length; ++i) {
        this.table[i] = emptyValue;
      }
    }
  }

  private void rehash() {
    int[] oldKeys = this.table;
    int newSize = oldKeys.length * 2;
    // Doubling 32 slots gives 64, mask 63 and threshold 64 * 12 >>> 4 = 48, three quarters full.
    this.threshold = newSize * 12 >>> 4;
    this.mask = newSize - 1;
    int[] newKeys = new int[newSize];
    int emptyVal = this.emptyValue;
    if (emptyVal != 0) {
      for (int i = 0; i < newSize; ++i) {
        newKeys[i] = emptyVal;
      }
    }
    this.table = newKeys;
    for (int i = 0; i < oldKeys.length; ++i) {
      int key = oldKeys[i];
      if (key != this.emptyValue) {
        this.insertAt(key);
      }
    }
  }

  /**
   * Returns the key's slot, or -1 at the first free slot; the loop has no other exit.
   */
  private int findIndex(int key) {
    int mask = this.mask;
    int emptyVal = this.emptyValue;
    int position = this.hash(key);
    while (true) {
      int curKey = this.table[position];
      if (curKey == emptyVal) {
        return -1;
      }
      else if (curKey == key) {
        return position;
      }
      position++;
      position &= mask;
    }
  }

  private int insertAt(int key) {
    int mask = this.mask;
    int emptyVal = this.emptyValue;
    int position = this.hash(key);
    while (this.table[position] != emptyVal) {
      position++;
      position &= mask;
    }
    this.table[position] = key;
    return position;
  }

  public IntEnumeration iterator() {
    return new IntArrayEnumeration(this);
  }

  public boolean contains(int key) {
    return this.findIndex(key) >= 0;
  }

  public boolean addAll(IntEnumeration ke) {
    boolean modified = false;
    while (ke.hasMoreElements()) {
      int key = ke.nextInt();
      modified |= this.add(key);
    }
    return modified;
  }

  public boolean add(int key) {
    // Adding the marker value returns false and stores nothing.
    if (key == this.emptyValue) {
      return false;
    }
    int oldIndex = this.findIndex(key);
    if (oldIndex < 0) {
      if (this.count >= this.threshold) {
        this.rehash();
      }
      this.insertAt(key);
      ++this.count;
      return true;
    }
    else {
      return false;
    }
  }
}
