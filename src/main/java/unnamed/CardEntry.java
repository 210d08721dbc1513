package unnamed;

/**
 * A card: its image, whose load releaseCards cancels, the payload reported when the card is
 * chosen, and its state in the page-flip display.
 */
public final class CardEntry {
    public ImageRequest image;
    public Object data;
    public final CardIndicator indicator = new CardIndicator();
}
