package unnamed;

import java.io.EOFException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Used to translate between well-known names and integer codes.
 */
public final class ClassIds {
    /**
     * LT_COMPOUND is tested against the 2-bit group, so it means bit 31. LT_INTERN << 31 sets that
     * same bit, so every id with a dynamic part is compound.
     */
    private final static int LT_COMPOUND = 0x02;
    private final static int LT_INTERN = 0x01;

    // An id packs a 2-bit group into the top bits and three 10-bit parts
    // (direction, element, selector) into the lower 30 bits. Names that are
    // not registered up front get dynamic part ids and set the top bit.
    private static int nextId;
    /**
     * Known and dynamic names share the counter nextId, so their part numbers never collide. The
     * 135 registered names take 1 to 135, and dynamic numbers start at 136.
     */
    private static Hashtable knownIds;
    private static Hashtable dynamicIds;

    /**
     * Guards both tables and nextId. Every access to them in this class goes through it.
     */
    private static Object lock = new Object();

    /**
     * Initializes registry by known names.
     */
    static {
        // Ids follow registration order; "theme" is 46.
        initKnownNames();
    }
    
    private ClassIds() {
    }

    /**
     * Gets the 2-bit group of a given id.
     */
    public static int getGroup(int id) {
        return (int)((id >>> 30) & 0x03);
    }
    
    /**
     * Attempts to resolve extended selectors using the given wildcard.
     */
    public static int resolveId(int id, int wildcard) {
        // Fills the first empty slot after the direction. Example with wildcard 9: parts (3,0,0)
        // become (3,9,0), and (3,5,0) become (3,5,9). Full ids are unchanged, and 0 stays 0.
        if (id == 0) {
            return 0;
        }
        final int group = ClassIds.getGroup(id);
        final int direction = ClassIds.getPart(id, 0);
        int element = ClassIds.getPart(id, 1);
        int selector = ClassIds.getPart(id, 2);
        if (element == 0) {
            element = wildcard;
        } else {
            if (selector == 0) {
                selector = wildcard;
            }
        }
        return ClassIds.pack(group, direction, element, selector);
    }

    /**
     * Combines several components into a single 32-bit integer for fast access.
     */
    public static int pack(final int group, final int d, final int e,
                           final int s) {
        // Part 0 takes bits 0-9, part 1 bits 10-19, part 2 bits 20-29, and the group bits 30-31.
        // Example: "browser.title" is 1 | 55 << 10 = 0xDC01.
        return ((group & 0x03) << 30) |
               ((d & 0x03FF) << 0) |
               ((e & 0x03FF) << 10) |
               ((s & 0x03FF) << 20);
    }

    /**
     * Converts a dot-separated list of names into an identifier, registering
     * unknown names.
     *
     * @return the packed identifier
     */
    public static int toId(String name) {
        // Never returns 0: unknown names are registered, and an empty name throws.
        return encode(ClassIds.splitPath(name));
    }
    
    /**
     * Deserializes a class id.
     */
    public static int readId(DataBuffer data) throws EOFException {
        // Compound ids are followed by one UTF name per non-zero part, as writeId emits them. The
        // names are re-encoded through this run's tables, so the writer's dynamic numbers need not
        // match.
        int result = data.readInt();
        if (ClassIds.isCompound(result)) {
            final String[] components = new String[3];
            for (int i = 0; i < components.length; ++i) {
                if (getPart(result, i) != 0) {
                    components[i] = data.readUtf();
                }
            }
            result = encode(components);
        }
        return result;
    }
    
    /**
     * Encodes up to three name components into an id, registering unknown
     * names as dynamic ones.
     */
    public static int encode(String[] components) {
        synchronized (lock) {
            int result = 0;
            int shiftFactor = 0; // Encoding the lower bits first.
            for (int i = 0; i < components.length; ++i) {
                final String component = components[i];
                // An empty or missing component ends the path, and later components are ignored.
                if (component == null || component.length() == 0) {
                    break;
                }
                if (i >= 3) {
                    // At most three components can be packed.
                    throw new IllegalArgumentException();
                }
                // Known components map to their registered numbers.
                int compId;
                boolean isDynamic = false;
                Integer intValue = (Integer)knownIds.get(component);
                if (intValue == null) {
                    // Check if we already have this dynamic component.
                    intValue = (Integer)dynamicIds.get(component);
                    isDynamic = true;
                }
                if (intValue == null) {
                    // A new dynamic number comes from the shared counter, after every known name.
                    compId = nextId++;
                    dynamicIds.put(component, new Integer(compId));
                } else {
                    compId = intValue.intValue();
                }
                result |= compId << shiftFactor;
                shiftFactor += 10;
                if (isDynamic) {
                    result |= LT_INTERN << 31;
                }
            }
            // The result is 0 only when the first component is empty.
            if (result == 0) {
                // An empty path has no id.
                throw new IllegalArgumentException();
            }
            return result;
        }
    }

    /**
     * Initializes the recognized names.
     */
    private static void initKnownNames() {
        synchronized (lock) {
            nextId = 1;
            knownIds = new Hashtable();
            dynamicIds = new Hashtable();
            // This order fixes every known id. Non-compound ids are written as bare ints, so
            // reordering changes what stored ids mean; new names go at the end.
            registerName("browser");
            registerName("message-box");
            registerName("page-title");
            registerName("link-item");
            registerName("featured-link-item");
            registerName("entry-item");
            registerName("check-item");
            registerName("header-item");
            registerName("banner-item");
            registerName("image-carousel-item");
            registerName("link-carousel-item");
            registerName("download-item");
            registerName("media-player-item");
            registerName("media-channel-item");
            registerName("separator-item");
            registerName("expandable-text-item");
            registerName("text-item");
            registerName("volume-item");
            registerName("grid-item");
            registerName("contextual-item");
            registerName("inline-player-item");
            registerName("rating-item");
            registerName("memory-usage-item");
            registerName("toggle-item");
            registerName("push-item");
            registerName("radio-item");
            registerName("search-item");
            registerName("image-item");
            registerName("media-controls-item");
            registerName("media-settings-item");
            registerName("memory-detail-item");
            registerName("now-playing-link-item");
            registerName("player-progress-item");
            registerName("tab-bar-item");
            registerName("micro-player-item");
            registerName("mini-player-item");
            registerName("button-item");
            registerName("media-player-title");
            registerName("media-player-indicator");
            registerName("cardflow-item");
            registerName("billboard-item");
            registerName("rated-link-item");
            registerName("contact-picker-item");
            registerName("contact-info-item");
            registerName("navigation-bar");
            registerName("theme");
            registerName("alert");
            registerName("busy-indicator");
            registerName("navigation-menu");
            registerName("navigation-menu-item");
            registerName("navigation-tooltip");
            registerName("volume-panel");
            registerName("multi-tap-input-method");
            registerName("self");
            registerName("title");
            registerName("subtitle");
            registerName("caption");
            registerName("counter");
            registerName("forward");
            registerName("backward");
            registerName("play-pause");
            registerName("message");
            registerName("content");
            registerName("progress");
            registerName("input-area");
            registerName("scroller");
            registerName("bar");
            registerName("elapsed-time");
            registerName("remaining-time");
            registerName("shuffle");
            registerName("repeat");
            registerName("clip-info");
            registerName("zoom");
            registerName("tab");
            registerName("current-tab");
            registerName("text-mode-item");
            registerName("text-mode-selected-item");
            registerName("text-mode-expansion-item");
            registerName("image-mode-item");
            registerName("image-mode-selected-item");
            registerName("image-mode-expansion-item");
            registerName("play-progress");
            registerName("buffering-progress");
            registerName("left-item");
            registerName("center-item");
            registerName("right-item");
            registerName("veil");
            registerName("done");
            registerName("icon");
            registerName("page");
            registerName("page-header");
            registerName("page-footer");
            registerName("volume-up");
            registerName("volume-down");
            registerName("button");
            registerName("button-group");
            registerName("special-title");
            registerName("rating");
            registerName("completion-panel");
            registerName("completion-item");
            registerName("commit-button");
            registerName("hero-item");
            registerName("info");
            registerName("details");
            registerName("hero-carousel-item");
            registerName("context-menu");
            registerName("context-menu-item");
            registerName("list-item");
            registerName("table-item");
            registerName("rich-link-item");
            registerName("item-info");
            registerName("image");
            registerName("badge");
            registerName("voting");
            registerName("cancel");
            registerName("vote-up");
            registerName("vote-down");
            registerName("prelisten-purchase-item");
            registerName("navigation-menu-separator-item");
            registerName("context-menu-separator-item");
            registerName("multi-column-menu");
            registerName("menu-column");
            registerName("page-menu");
            registerName("page-menu-item");
            registerName("page-menu-separator-item");
            registerName("drawer-panel");
            registerName("gripper");
            registerName("curtain");
            registerName("jukebox-item");
            registerName("tab-item");
            registerName("tab-bar");
            registerName("filter-button");
            registerName("tab-bar-with-filter");
            registerName("voice-recognition");
            registerName("share-item");
        }
    }

    /**
     * Serializes a class id to a data buffer.
     */
    public static void writeId(int id, DataBuffer data) {
        // Non-compound ids hold only known numbers and are written as a bare int.
        if (!ClassIds.isCompound(id)) {
            data.writeInt(id);
        } else {
            // Compound ids are followed by the names of their parts.
            synchronized (lock) {
                // The lock keeps dynamicIds from changing while part names are looked up.
                data.writeInt(id);
                for (int i = 0; i < 3; ++i) {
                    final int part = ClassIds.getPart(id, i);
                    if (part != 0) {
                        // Known names are searched first; a part number belongs to only one table.
                        String comp = ClassIds.findKnownName(part);
                        if (comp == null) {
                            comp = ClassIds.findDynamicName(part);
                        }
                        data.writeUtf(comp);
                    }
                }
            }
        }
    }

    /**
     * Replaces the last non-empty of the element and selector parts.
     *
     * @param id the identifier
     * @param selector the part code to put in
     *
     * @return the extended identifier
     */
    public static int replaceSlot(final int id, final int selector) {
        // Example with selector 9: (3,5,0) becomes (3,9,0), and (3,5,7) becomes (3,5,9). (3,0,0)
        // is unchanged, since the direction is never replaced.
        if (id == 0) {
            return 0;
        }
        final int group = ClassIds.getGroup(id);
        final int direction = ClassIds.getPart(id, 0);
        int element = ClassIds.getPart(id, 1);
        int selCode = ClassIds.getPart(id, 2);
        if (selCode != 0) {
            selCode = selector;
        } else if (element != 0) {
            element = selector;
        }
        return ClassIds.pack(group, direction, element, selCode);
    }
    
    /**
     * Translates the name into an identifier code.
     */
    public static int lookupId(String idName) {
        // Unlike toId, this never registers a name and returns 0 for unknown ones.
        return encodeKnown(splitPath(idName));
    }

    /**
     * Translates the name components into an id code, only if the id is known.
     *
     * @param components the components to test
     *
     * @return the id; zero if some of the components is not recognized.
     */
    public static int encodeKnown(String[] components) {
        synchronized (lock) {
            int result = 0;
            int shiftFactor = 0; // Encoding the lower bits first.
            for (int i = 0; i < components.length; ++i) {
                final String component = components[i];
                if (component == null || component.length() == 0) {
                    break;
                }
                if (i >= 3) {
                    // At most three components can be packed.
                    throw new IllegalArgumentException();
                }
                // Known components map to their registered numbers.
                boolean isDynamic = false;
                Integer intValue = (Integer)knownIds.get(component);
                if (intValue == null) {
                    // Check if we already have this dynamic component.
                    intValue = (Integer)dynamicIds.get(component);
                    isDynamic = true;
                }
                if (intValue == null) {
                    // This id is not known.
                    return 0;
                }
                final int id = intValue.intValue();
                result |= id << shiftFactor;
                shiftFactor += 10;
                if (isDynamic) {
                    result |= LT_INTERN << 31;
                }
            }
            if (result == 0) {
                // An empty path has no id.
                throw new IllegalArgumentException();
            }
            return result;
        }        
    }

    /**
     * Gets whether the compound flag of this id is set.
     */
    public static boolean isCompound(int id) {
        // Checks bit 31 only; bit 30 is ignored.
        return (((id >>> 30) & LT_COMPOUND) != 0);
    }

    /**
     * Returns the specified component from the packed identifier.
     *
     * @param id the identifier
     * @param selector the index of the 10-bit part
     */
    public static int getPart(int id, final int selector) {
        // Selector 0 to 2 picks bits 0-9, 10-19 or 20-29.
        return (id >>> (selector * 10)) & 0x3FF;
    }

    /**
     * Looks up a dynamic identifier. Returns null if not found.
     */
    private static String findDynamicName(int value) {
        // Linear scan over all dynamic entries.
        final Enumeration keys = dynamicIds.keys();
        while (keys.hasMoreElements()) {
            final String idName = (String)keys.nextElement();
            final int idValue = ((Integer)dynamicIds.get(idName)).intValue();
            if (idValue == value) {
                return idName;
            }
        }
        return null;
    }

    /**
     * Registers a known name.
     */
    private static void registerName(String name) {
        // Called only from initKnownNames, which holds the lock.
        knownIds.put(name, new Integer(nextId++));
    }

    /**
     * Looks up the known identifier. Returns null if not found.
     */
    private static String findKnownName(int value) {
        final Enumeration keys = knownIds.keys();
        while (keys.hasMoreElements()) {
            final String idName = (String)keys.nextElement();
            final int idValue = ((Integer)knownIds.get(idName)).intValue();
            if (idValue == value) {
                return idName;
            }
        }
        return null;
    }

    /**
     * Chops the string by the dots, into a string array. Supports only
     * three items.
     */
    private static String[] splitPath(String name) {
        // The name may contain at most two dots. Missing parts stay null, which encode treats as
        // the end of the path. Example: "a.b" gives {"a", "b", null}.
        final String[] components = new String[3];
        int start = 0;
        int count = 0;
        for (;;) {
            int dotPoint = name.indexOf('.', start);
            if (dotPoint == -1) {
                break;
            }
            components[count] = name.substring(start, dotPoint);
            start = dotPoint + 1;
            ++count;
        }
        // Store the final component.
        components[count] = name.substring(start);
        return components;
    }
}
