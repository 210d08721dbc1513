package unnamed;

/** Loads themed images for the visual states of an item. */
public final class ThemeImages {

  private static String suffixFor(int flags) {
    // Disabled takes precedence over highlighted, and bit 1 selects pressed only when highlighted.
    // 0x301 gives "_d.png", 0x101 "_p.png", 0x100 "_h.png", and 0x001 "_n.png".
    if ((flags & 0x200) != 0) {
      // disabled
      return "_d.png";
    } else if ((flags & 0x100) != 0) {
      // highlighted
      return (flags & 1) != 0
          // pressed
          ? "_p.png" : "_h.png";
    } else {
      return "_n.png";
    }
  }


  public static Paint2 load(String key) {
    // Loads normal, disabled and highlighted images for a single image index.
    return loadSet(key, 0x300, 1);
  }


  /**
   * Builds an image set for a key.  The images are named "&lt;key&gt;_n.png" and so on.
   *
   * @param key Key name to build image names from.
   * @param states Flags selecting the extra states to load besides the normal one.
   * @param numImages Number of images to load.
   */
  public static Paint2 loadSet(String key, int states, int numImages) {
    Paint2 result;
    if (!MiscUtil.isNotEmpty(key)) {
      // A null or empty key returns the shared EMPTY set.
      result = Paint2.EMPTY;
    } else {
      result = new Paint2(numImages);
      for (int i = 0; i < numImages; ++i) {
        // The low bits of the state hold the image index, so the set needs numImages entries per
        // state.
        loadInto(key, 0 | i, result);
        if ((states & 0x200) != 0) {
          // disabled
          loadInto(key, 0x200 | i, result);
        }
        if ((states & 0x100) != 0) {
          // highlighted
          loadInto(key, 0x100 | i, result);
        }
      }
    }
    return result;
  }


  /**
   * Loads the themed image of a key for a state.  For a non-zero state, an image that resolves
   * to {@link IconRef#getPending() the pending image} yields {@code null}.
   */
  public static ImageRequest loadImage(String key, int state) {
    final String url = themeUrl(key, state);
    ImageRequest result = ImageRequest.loadUrl(url);
    // The normal state keeps the pending image. Other states get null so that a lookup with
    // fallback uses the normal image.
    if (state != 0 && result == ImageRequest.getPending()) {
      result = null;
    }
    return result;
  }


  private static void loadInto(String key, int state, Paint2 result) {
    final ImageRequest image = loadImage(key, state);
    result.setImage(image, state);
  }


  /**
   * Loads the primary and secondary image sets and sets them on the item.
   */
  public static void applyTheme(String primaryKey, String secondaryKey, MenuItemModel item) {
    final Paint2 primaryImages = load(primaryKey);
    Paint2 secondaryImages = null;
    // primaryKey must be non-null. Equal keys share one loaded set.
    if (primaryKey.equals(secondaryKey)) {
      secondaryImages = primaryImages;
    } else if (secondaryKey != null) {
      secondaryImages = load(secondaryKey);
    }
    item.setTip(primaryImages);
    // A null secondaryKey leaves the long tip unchanged.
    if (secondaryImages != null) {
      item.setLongTip(secondaryImages);
    }
  }


  /**
   * Returns the theme URL of the image for a key and state.
   */
  public static String themeUrl(String key, int state) {
    return "theme://" + key + suffixFor(state);
  }
}
