/*
 * Maps ints to non-null objects with open addressing and linear probing over the inherited key
 * table and a parallel values array. A slot is taken exactly when its value is non-null, which is
 * why put rejects null and why a null from get means the key is absent. put updates in place, or
 * grows at threshold before inserting. Removal re-places the rest of the probe chain, so lookups
 * that stop at a free slot still reach every entry.
 */
package unnamed;

import java.util.Enumeration;

public final class IntObjectMap extends AbstractIntHashTable {
  // values parallel to the key table; null marks a free slot
  Object[] values;

  public IntObjectMap() {
    this.values = new Object[this.table.length];
  }

  public IntObjectMap(int defaultCapacity) {
    super(defaultCapacity);
    this.values = new Object[this.table.length];
  }

  private void insertEntry(int key, Object value) {
    int mask = this.mask;
    int position = this.hash(key);
    Object[] values = this.values;
    while (values[position] != null) {
      position++;
      position &= mask;
    }
    values[position] = value;
    this.table[position] = key;
  }

  private void resize() {
    int[] oldKeys = this.table;
    Object[] oldValues = this.values;
    int newSize = oldKeys.length * 2;
    this.threshold = newSize * 12 >>> 4;
    this.mask = newSize - 1;
    // The key array is left zeroed; occupancy is read from values only.
    this.table = new int[newSize];
    this.values = new Object[this.table.length];
    for (int i = 0; i < oldValues.length; ++i) {
      Object value = oldValues[i];
      if (value != null) {
        this.insertEntry(oldKeys[i], value);
      }
    }
  }

  private int findSlot(int key) {
    int mask = this.mask;
    int position = this.hash(key);
    while (this.values[position] != null) {
      if (this.table[position] == key) {
        return position;
      }
      position++;
      position &= mask;
    }
    return -1;
  }

  public Object get(int key) {
    int mask = this.mask;
    int position = this.hash(key);
    while (this.values[position] != null) {
      if (this.table[position] == key) {
        return this.values[position];
      }
      position++;
      position &= mask;
    }
    return null;
  }

  public IntObjectEntryIterator entryIterator() {
    return new IntObjectEntryIterator(this);
  }

  public void put(int key, Object value) {
    if (value == null) {
      throw new NullPointerException();
    }
    else {
      int slot = this.findSlot(key);
      if (slot < 0) {
        if (this.count >= this.threshold) {
          this.resize();
        }
        this.insertEntry(key, value);
        ++this.count;
      }
      else {
        this.values[slot] = value;
      }
    }
  }

  public void putAll(IntObjectMap dict) {
    IntObjectEntryIterator it = dict.entryIterator();
    while (it.hasMoreElements()) {
      int key = it.nextInt();
      Object val = it.currentValue();
      this.put(key, val);
    }
  }

  /**
   * Enumerates values straight from the backing array in slot order, skipping free slots.
   */
  public Enumeration elements() {
    return new ArrayValueEnumeration(this.values);
  }

  public boolean containsKey(int key) {
    return this.get(key) != null;
  }

  /**
   * A non-String value throws ClassCastException.
   */
  public String getString(int key) {
    return (String)this.get(key);
  }

  public void remove(int key) {
    int slot = this.findSlot(key);
    if (slot >= 0) {
      this.removeAt(slot);
    }
  }

  // clears the slot and reinserts the following entries of the probe chain
  void removeAt(int slot) {
    this.values[slot] = null;
    // insertEntry leaves count alone, so this single decrement is the only change to it.
    --this.count;
    int mask = this.mask;
    int position = slot + 1 & mask;
    Object[] values = this.values;
    while (values[position] != null) {
      int curKey = this.table[position];
      Object curVal = values[position];
      // If keys A and B both hash to slot 5 and sit in slots 5 and 6, removing A clears 5. B is
      // then lifted and reinserted at 5, where get(B) starts probing.
      this.values[position] = null;
      this.insertEntry(curKey, curVal);
      position++;
      position &= mask;
    }
  }
}
