/*
 * Stores images per visual state in SparseArray slots and reports the largest width and height
 * among them.
 */
package unnamed;

/** Holds one image per visual state. */
public final class Paint2 extends SparseArray {

  /**
   * Zero capacity still gets one slot from SparseArray.
   */
  public static final Paint2 EMPTY = new Paint2(0);


  public Paint2(int capacity) {
    super(capacity);
  }


  /**
   * Scans every slot, fallback groups included; an empty set yields 0.
   */
  public int getMaxWidth() {
    int result = 0;
    for (int i = 0; i < slots.length; ++i) {
      final ImageRequest icon = (ImageRequest) slots[i];
      if (icon != null) {
        result = Math.max(result, icon.getWidth());
      }
    }
    return result;
  }


  public ImageRequest getImage(int state, boolean fallback) {
    // With fallback true, a missing state image falls back as SparseArray.get describes.
    return (ImageRequest) get(state, fallback);
  }


  public void setImage(ImageRequest image, int state) {
    put(image, state);
  }


  public int getMaxHeight() {
    int result = 0;
    for (int i = 0; i < slots.length; ++i) {
      final ImageRequest icon = (ImageRequest) slots[i];
      if (icon != null) {
        result = Math.max(result, icon.getHeight());
      }
    }
    return result;
  }
}
