package unnamed;

import java.io.EOFException;
import java.util.Hashtable;

/**
 * The global CSS property definitions.
 */
public final class CssProperties {
    /**
     * Maps each property name to its index in propertyNames, plus two aliases. Index 0 is null, so
     * no name maps to 0 and packByName can return 0 for unknown names. Inserting or reordering
     * names shifts every later id, for example 16 "name", 27 "version" and 28 "identifier".
     */
    private static Hashtable propertyIds;

    /**
     * The table of property names, mapped by property identifiers.
     */
    public static final String[] propertyNames = {
        null, "background-color", "background-image", "background-attachment",
        "highlight-color", "highlight-image", "color", "font-size",
        "font-style", "padding-top", "padding-right", "padding-bottom",
        "padding-left", "padding", "text-align", "item-spacing", "name",
        "image-pack-name", "state-image", "increment-image",
        "decrement-image", "commit-image", "image-spacing", "hate-image",
        "rated-image", "unrated-image", "image", "version", "identifier",
        "placeholder-color", "border-style", "border-width", "border-color",
        "bar-color", "bar-color-2", "bar-color-3", "image-pack-type",
        "preview-image-name", "slot-color", "slot-image", "knob-color",
        "knob-image", "knob-size", "splash-image", "tick-count",
        "tick-width", "tick-height", "tick-on-color", "tick-off-color",
        "bar-image", "bar-image-2", "bar-image-3", "visible",
        "background-position", "highlight-position", "image-position",
        "image-sequence", "overlay-image", "overlay-color",
        "image-sequence-period", "blink-count", "now-playing-image", 
        "min-width", "min-height", "width", "height", "filled-slot-color", 
        "filled-slot-image", "item-separator-color", "item-separator-visible",
        "missing-small-image", "missing-image", "pending-image", 
        "separator-color", "separator-image", "auto-hide-scrollers", "missing-color",
        "pending-color", "overlay-scrollers", "scroller-width",
        "item-separator-height", "item-separator-image", "show-veil",
        "background-orientation", "alignment", "info-icon", "query-icon", "warn-icon",
        "error-icon", "max-width", "max-height", "show-menu-tip",
        "menu-tip-image-bottom", "menu-tip-image-top", 
        "menu-tip-image-left", "menu-tip-image-right",
        "numeric-case-image", "lower-case-image", "upper-case-image", "title-case-image",
        "text-wrap", "highlight-orientation", "determinate-progress",
        "border-image", "border-radius", "v-text-align", "veil-ratio", "submenu-image",
        "counter-image", "counter-image-spacing", "shadow-offset", "shadow-blur-radius",
        "shadow-color", "aspect-ratio", "margin-top", "margin-right", "margin-bottom",
        "margin-left", "margin", "row-spacing", "column-spacing", "cropping",
        "page-info-offset", "v-align", "h-align", "v-content-align", "h-content-align",
        "marked-color", "column-count", "content-image-gap", "font-family", "fading-scrollers",
        "max-line-count", "trailing-item-separator-visible"
    };

    static {
        // Runs after propertyNames is assigned, since static initializers run in textual order.
        initPropertyIds();
    }
    private CssProperties() {
    }

    /**
     * Constructs as property key out of the specified parameters.
     *
     * @param id the property id, including its flags
     * @param position the state bits (0x100, 0x200, 0x400) and the low
     * 4 position bits
     *
     * @return the property key
     */
    public static int makeStyleKey(final int id, final int position) {
        // Example: makeStyleKey(getLandscapeId(7), 0x101) gives identifier 7, flags 0x80 and state 0x11,
        // which packs to 0x80110007.
        int identifier = getIndex(id);
        int flags = getFlags(id);
        int state = 0;
        if ((position & 0x100) != 0) {
            state = 0x10;
        }
        if ((position & 0x200) != 0) {
            state |= 0x20;
        }
        if ((position & 0x400) != 0) {
            state |= 0x40;
        }
        // Position bits 4 to 7 are dropped, and state bit 0x80 is never set here.
        return pack(flags, identifier, state | position & 0xF);
    }

    /**
     * Packs the flags, the id, and the state into a 32-bit key.
     */
    public static int pack(final int flags, final int id, final int state) {
        // Layout: flags in bits 29-31, state in bits 16-23, id in bits 0-15. Ids above 0xFFFF are
        // truncated.
        return (flags & 0xE0) << 24 |
            (id & 0xFFFF) << 0 |
            (state & 0xFF) << 16;
    }

    /**
     * Packs the specified property, along with its flags and state into a 32-bit
     * key.
     */
    public static int packByName(int flags, String propertyName, int state) {
        // Unknown names yield 0 rather than an error.
        final Integer propId = (Integer)propertyIds.get(propertyName);
        return propId == null ? 0 : pack(flags, propId.intValue(), state);
    }

    /**
     * Deserializes the value of a property.
     *
     * @param data the buffer to read from
     *
     * @return the value of the property
     *
     * @exception EOFException if the buffer ends early
     */
    public static int readValue(DataBuffer data) throws EOFException {
        return data.readInt();
    }

    private static void initPropertyIds() {
        propertyIds = new Hashtable();
        for (int i = 1; i < propertyNames.length; ++i) {
            final String key = propertyNames[i];
            final Integer value = new Integer(i);
            propertyIds.put(key, value);
        }
        // Aliases of "bar-color" and "bar-image".
        propertyIds.put("bar-color-1", new Integer(33));
        propertyIds.put("bar-image-1", new Integer(49));
    }

    /**
     * Serializes the value.
     */
    public static void writeValue(final int value, DataBuffer data) {
        data.writeInt(value);
    }
    
    /**
     * Sets the top bit of the id.
     */
    public static int getLandscapeId(int id) {
        // Bit 31 reads back as flag 0x80 in getFlags.
        return id | 0x80000000;
    }
    
    /**
     * Sets the second highest bit of the id.
     */
    public static int getAlternateKey(int id) {
        // Bit 30 reads back as flag 0x40 in getFlags.
        return id | 0x40000000;
    }
    
    /**
     * Extracts the flags of the id.
     */
    public static int getFlags(int id) {
        // Only the top three bits survive, matching the 0xE0 mask in pack.
        return (id >>> 24) & 0xE0;
    }

    /**
     * Extracts the property id field.
     */
    public static int getIndex(int id) {
        return (id >>> 0) & 0xFFFF;
    }
}
