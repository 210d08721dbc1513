package unnamed;

/**
 * A card: its image, which releaseCards flushes, and the payload given to setResult.
 */
public final class CardEntry {
    public ImageRequest image;
    public Object data;
}
