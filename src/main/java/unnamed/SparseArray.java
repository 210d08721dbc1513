/*
 * Fixed-size table keyed by state codes: the low four bits pick an index, and the 0x100/0x200 bits
 * pick one of three groups.
 */
package unnamed;

public class SparseArray {

  protected final Object[] slots;
  protected final int hashBase;


  public SparseArray(int maxStates) {
    slots = new Object[Math.max(maxStates * 3, 1)];
    // Packs the group offsets as bytes 0, maxStates, 2 * maxStates and maxStates; maxStates 2
    // gives 0x02040200.
    hashBase = (maxStates << 8) | ((maxStates << 1) << 16) | (maxStates << 24);
  }


  public final void put(Object object, int state) {
    // state >>> 5 picks the byte: 0x101 shifts by 8 to offset 2, so with maxStates 2 it is stored
    // in slot 3.
    final int slotIndex = (hashBase >>> (state >>> 5)) & 0x0FF;
    slots[(state & 0x0F) + slotIndex] = object;
  }


  public final void copyFrom(SparseArray other) {
    final int otherSlotLength = other.slots.length;
    final int minSlotLength = Math.min(slots.length, otherSlotLength);
    int i = 0;
    for (; i < minSlotLength; ++i) {
      slots[i] = other.slots[i];
    }
    for (; i < slots.length; ++i) {
      // Remaining slots take other.slots[i % 3] where that index exists, and null otherwise.
      if (i % 3 < otherSlotLength) {
        slots[i] = other.slots[i % 3];
      } else {
        slots[i] = null;
      }
    }
  }


  public final Object get(int state, boolean inference) {
    if ((state & 0x300) == (0x100 | 0x200)) {
      state ^= 0x100;
    }
    final int oidx = state & 0x0F;
    final int kidx = state >>> 5;
    final int slotIndex = (hashBase >>> kidx) & 0x0FF;
    Object object = slots[oidx + slotIndex];
    // Fallback order: the same index in the normal group, then the group's first slot, then slot
    // 0. Example with maxStates 2: 0x201 tries slots 5, 1, 4 and 0.
    if (object == null && inference) {
      object = slots[oidx];
      if (object == null) {
        object = slots[slotIndex];
        if (object == null) {
          object = slots[0];
        }
      }
    }
    return object;
  }


  public final void clear() {
    for (int i = 0; i < slots.length; ++i) {
      slots[i] = null;
    }
  }


  public final boolean isEmpty() {
    for (int i = 0; i < slots.length; ++i) {
      if (slots[i] != null) {
        return false;
      }
    }
    return true;
  }
}
