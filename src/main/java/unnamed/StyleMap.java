/*
 * Answers style queries for one element from two PropertyBlocks, inline rules and sheet rules,
 * plus an optional parent StyleMap. lookup checks the inline rules and then the sheet rules of
 * this map only. lookupInherited and findInt walk the parent chain twice: first for inline rules
 * at every level, then for sheet rules. Every block read goes through lookupValue, which prefers a
 * landscape-specific key while the screen is landscape. The public getters turn the values found
 * into resolved lengths, insets, points, fonts, image requests and drawables, each with its own
 * fallback when a key is absent; a block left null counts as empty.
 */
package unnamed;

public final class StyleMap {

    private StyleMap parent;
    private PropertyBlock sheetRules;
    private PropertyBlock inlineRules;

    /**
     * Turns a length value into whole units. Type 5 is returned unchanged. Types 24 to 26 go
     * through platform scaling. Types 6, 7 and 17 are multiplied by a base taken from the cached
     * screen size or the current font size. Any other type resolves to 0, and only type 6 reads
     * the horizontal flag.
     */
    private int resolveLength(CssValue value, boolean horizontal) {
        int v = value.intValue();
        int base;
        switch (value.getType()) {
            case 5:
                return v;
            case 6:
                ScreenLayout screen = ScreenLayout.getInstance();
                base = horizontal ? screen.getCachedWidth() : screen.getCachedHeight();
                break;
            case 7:
                // getFontSpec reads its size int directly, not through resolveLength, so a type 7
                // value does not recurse back into this method.
                base = getFontSpec().getHeight();
                break;
            case 17:
                screen = ScreenLayout.getInstance();
                int width = screen.getCachedWidth();
                // The base for type 17 is the sum of the cached width and height.
                base = screen.getCachedHeight() + width;
                break;
            case 24:
                // The second argument to scaleFloat matches the font kind that getFontSpec picks
                // for the same size type: 32 for type 24, 24 for type 25 and 34 for type 26.
                return (int) Platform.get().scaleFloat(v, 32);
            case 25:
                return (int) Platform.get().scaleFloat(v, 24);
            case 26:
                return (int) Platform.get().scaleFloat(v, 34);
            default:
                return 0;
        }
        // Only the base-relative types 6, 7 and 17 reach this line. Here v is combined with base
        // through MathUtil.multiply and then rounded to an int.
        v = MathUtil.roundToInt(MathUtil.multiply(v, base));
        return v;
    }

    /**
     * Builds a border drawable from four-sided list values. A style list selects the painted
     * border. Without one, an eight-entry image list can supply a tiled border instead, and with
     * neither the result is null. When present, the style, width, radius and color lists must each
     * hold at least four entries.
     */
    private Drawable2 buildBorder(CssValue styles, CssValue widths, CssValue radii, CssValue colors, CssValue images) {
        Drawable2 painter;
        if (styles != null) {
            int[] styleInts = new int[4];
            int[] widthInts = new int[4];
            int[] radiusInts = new int[4];
            int[] innerColors = new int[4];
            int[] outerColors = new int[4];
            CssValue[] values = styles.listValue();
            for (int i = 0; i < styleInts.length; i++) {
                styleInts[i] = values[i].intValue();
            }
            if (widths != null) {
                values = widths.listValue();
                // Entries 0 and 2 (top, bottom) resolve as vertical and entries 1 and 3 (right,
                // left) as horizontal. The flag matters only for screen-relative lengths.
                widthInts[0] = resolveLength(values[0], false);
                widthInts[1] = resolveLength(values[1], true);
                widthInts[2] = resolveLength(values[2], false);
                widthInts[3] = resolveLength(values[3], true);
            } else {
                // With no width list each side defaults to 1. With no radius list each radius
                // stays 0.
                widthInts[0] = 1;
                widthInts[1] = 1;
                widthInts[2] = 1;
                widthInts[3] = 1;
            }
            if (radii != null) {
                values = radii.listValue();
                radiusInts[0] = resolveLength(values[0], false);
                radiusInts[1] = resolveLength(values[1], true);
                radiusInts[2] = resolveLength(values[2], false);
                radiusInts[3] = resolveLength(values[3], true);
            }
            int flat = 0;
            if (colors != null) {
                values = colors.listValue();
                for (int side = 0; side < innerColors.length; side++) {
                    CssValue item = values[side];
                    // A type 3 entry gives one int used for both inner and outer. A type 13 entry
                    // whose function key is 3 gives two ints and switches the whole border to
                    // FlatBorderPainter. Any other entry leaves that side at 0.
                    if (values[side].getType() == 3) {
                        innerColors[side] = values[side].intValue();
                        outerColors[side] = innerColors[side];
                    } else if (item.getType() == 13) {
                        StyleEntry entry = item.functionValue();
                        if (entry.getKey() == 3) {
                            flat = 1;
                            CssValue[] pair = entry.getValues();
                            innerColors[side] = pair[0].intValue();
                            outerColors[side] = pair[1].intValue();
                        }
                    }
                }
            } else {
                // Without a color list only the inner ints are filled. The outer array is read
                // only by FlatBorderPainter, which needs flat set, and flat stays 0 on this path.
                innerColors[0] = -16777216;
                innerColors[1] = -16777216;
                innerColors[2] = -16777216;
                innerColors[3] = -16777216;
            }
            if (flat != 0) {
                painter = FlatBorderPainter.create(styleInts, widthInts, radiusInts, innerColors, outerColors);
            } else {
                painter = BorderPainter.create(styleInts, widthInts, radiusInts, innerColors);
            }
        } else if (images != null) {
            CssValue[] values = images.listValue();
            if (values == null) {
                painter = null;
            } else {
                // The image list is read by position, so it must hold at least eight entries.
                // Entries that are not type 2 strings become null.
                painter = TiledDrawable.create(loadImage(values[0]), loadImage(values[1]), loadImage(values[2]), loadImage(values[3]), loadImage(values[4]), loadImage(values[5]), loadImage(values[6]), loadImage(values[7]));
            }
        } else {
            painter = null;
        }
        return painter;
    }

    /**
     * Puts a base paint under an optional layer paint. The layer is added only when value is a
     * list with at least one entry other than EMPTY. The list length then chooses the layer: 9
     * entries build a Gradient9Paint, 3 build a TripleIconLayout, and any other length uses entry
     * 0 alone with ColorFillPaint.
     */
    private Drawable2 buildFill(CssValue value, CssValue sizeValue, CssValue baseValue, int flags) {
        int hasColor = 0;
        CssValue[] parts;
        if (value != null) {
            parts = value.listValue();
        } else {
            parts = null;
        }
        if (parts != null) {
            for (int k = 0; k < parts.length; k++) {
                if (parts[k] != CssValue.EMPTY) {
                    hasColor = 1;
                    break;
                }
            }
        }
        // This is computed even when no layer is added. So with an absent or all-EMPTY list the
        // result is just the base paint, which may be null.
        Drawable2 fill = toPaint(baseValue);
        if (hasColor != 0) {
            int extent;
            if (sizeValue != null) {
                extent = sizeValue.intValue();
            } else {
                // Without a size value the extent defaults to 51.
                extent = 51;
            }
            // Several slots go to both loadImage and readIntValue. loadImage yields null unless
            // the entry is a type 2 string, and readIntValue yields 0 unless it is type 3, so each
            // such slot holds either an image or an int. For example, a three-entry list whose
            // middle entry is type 3 gives a null middle image plus that entry's int.
            fill = ComposedPaint.create(fill,
                    parts.length == 9
                    ? Gradient9Paint.create(loadImage(parts[0]), loadImage(parts[1]), readIntValue(parts[1]), loadImage(parts[2]), loadImage(parts[3]), readIntValue(parts[3]), loadImage(parts[4]), loadImage(parts[5]), readIntValue(parts[5]),
                    loadImage(parts[6]), loadImage(parts[7]), readIntValue(parts[7]), loadImage(parts[8]), readIntValue(parts[8]))
                    : parts.length == 3 ? TripleIconLayout.create(loadImage(parts[0]), loadImage(parts[1]), readIntValue(parts[1]), loadImage(parts[2]), flags, extent) : ColorFillPaint.create(loadImage(parts[0]), extent));
        }
        return fill;
    }

    /**
     * Returns null for anything other than a non-null type 2 string. Any exception thrown while
     * starting the load is caught and also yields null.
     */
    private ImageRequest resolveImageRequest(CssValue value) {
        ImageRequest result;
        if (value == null || value == CssValue.EMPTY) {
            result = null;
        } else if (value.getType() != 2) {
            result = null;
        } else {
            try {
                String url = value.stringValue();
                if (url != null) {
                    return ImageRequest.loadUrl(url);
                }
            } catch (Exception e) {
            }
            result = null;
        }
        return result;
    }

    // A landscape-specific value takes precedence while the screen is in landscape.
    private CssValue lookupValue(int key, PropertyBlock block) {
        CssValue value;
        if (block == null) {
            value = null;
        } else {
            if (ScreenLayout.getInstance().isLandscape()) {
                value = block.getValue(CssProperties.getLandscapeId(key));
                if (value != null) {
                    return value;
                }
            }
            value = block.getValue(key);
        }
        return value;
    }

    /**
     * Works like resolveImageRequest but does not catch exceptions from IconSource.load.
     */
    private IconSource loadImage(CssValue value) {
        IconSource result;
        if (value == null || value == CssValue.EMPTY) {
            result = null;
        } else if (value.getType() != 2) {
            result = null;
        } else {
            String path = value.stringValue();
            result = path != null ? IconSource.load(path) : null;
        }
        return result;
    }

    /**
     * Combines property and index into one key, then searches either this map only or the whole
     * parent chain.
     */
    private CssValue lookupIndexedValue(int property, int index, boolean inherited) {
        int key = CssProperties.makeStyleKey(property, index);
        return inherited ? lookupInherited(key) : lookup(key);
    }

    /**
     * A type 3 value gives a SolidPaint from its int. A type 13 value dispatches on its function
     * key: 0 and 1 give a LinearPaint from the first two arguments with the boolean true or false,
     * and 2 gives a ColorRingShape. Every other case gives null.
     */
    private Drawable2 toPaint(CssValue value) {
        Drawable2 paint;
        if (value == null) {
            paint = null;
        } else {
            switch (value.getType()) {
                case 3:
                    paint = SolidPaint.create(value.intValue());
                    break;
                case 13:
                    StyleEntry entry = value.functionValue();
                    CssValue[] args = entry.getValues();
                    switch (entry.getKey()) {
                        case 0:
                            paint = LinearPaint.create(args[0].intValue(), args[1].intValue(), true);
                            break;
                        case 1:
                            paint = LinearPaint.create(args[0].intValue(), args[1].intValue(), false);
                            break;
                        case 2:
                            paint = ColorRingShape.create(args[0].intValue(), args[1].intValue());
                            break;
                        default:
                            paint = null;
                            break;
                    }
                    break;
                default:
                    paint = null;
                    break;
            }
        }
        return paint;
    }

    /**
     * Values that are not type 3 count as 0, so a slot holding an image contributes no int.
     */
    private int readIntValue(CssValue value) {
        return value.getType() == 3 ? value.intValue() : 0;
    }

    public int getIntOr(int key, int defaultValue) {
        CssValue value = lookup(key);
        return value != null ? value.intValue() : defaultValue;
    }

    /**
     * Returns 0 rather than a caller default when the indexed key is absent.
     */
    public int getIntOrFlag(int property, int index, boolean inherited) {
        CssValue value = lookupIndexedValue(property, index, inherited);
        return value != null ? value.intValue() : 0;
    }

    /**
     * Uses the same precedence as lookup, inline before sheet and on this map only, but passes the
     * value found through resolveLength. defaultValue is returned as given.
     */
    public int getIntFor(int key, boolean horizontal, int defaultValue) {
        CssValue value = lookupValue(key, inlineRules);
        int result;
        if (value != null) {
            result = resolveLength(value, horizontal);
        } else {
            CssValue sheetValue = lookupValue(key, sheetRules);
            result = sheetValue != null ? resolveLength(sheetValue, horizontal) : defaultValue;
        }
        return result;
    }

    /**
     * Looks up property 100 with index 256 or 0 up the parent chain. The defaults when absent
     * differ: 9 and 1.
     */
    public int getDefaultSize(boolean secondary) {
        CssValue value = lookupInherited(CssProperties.makeStyleKey(100, secondary ? 256 : 0));
        return value != null ? value.intValue() : secondary ? 9 : 1;
    }

    /**
     * Uses the same key as getDefaultSize but searches this map only and falls back to the
     * caller's default.
     */
    public int getSizeOr(boolean secondary, int defaultValue) {
        CssValue value = lookup(CssProperties.makeStyleKey(100, secondary ? 256 : 0));
        return value != null ? value.intValue() : defaultValue;
    }

    /**
     * The base and layer are read at the same index. With flags fixed at 2 and no size value, the
     * extent falls back to 51.
     */
    public Drawable2 buildPaintFor(int baseProperty, int layerProperty, int index) {
        CssValue base = lookup(CssProperties.makeStyleKey(baseProperty, index));
        return buildFill(lookup(CssProperties.makeStyleKey(layerProperty, index)), null, base, 2);
    }

    /**
     * Keys 9 to 12 become left, top, right and bottom. Left and right resolve with horizontal
     * false, top and bottom with true.
     */
    public Insets getBoxValues() {
        int left = getIntFor(9, false, 0);
        int top = getIntFor(10, true, 0);
        int right = getIntFor(11, false, 0);
        int bottom = getIntFor(12, true, 0);
        return new Insets(left, top, right, bottom);
    }

    /**
     * Inline rules win over sheet rules; the parent is never consulted here.
     */
    public CssValue lookup(int key) {
        CssValue value = lookupValue(key, inlineRules);
        if (value == null) {
            value = lookupValue(key, sheetRules);
            if (value == null) {
                value = null;
            }
        }
        return value;
    }

    public void applyTo(PairTable table) {
        applyIndexed(table, 6, true);
    }

    /**
     * After clearing table, for each index below table.size() it puts the int found at the plain,
     * 0x200 and 0x100 forms of the index, in that order, each paired with the form it was found
     * at. Indexes without values add nothing.
     */
    public void applyIndexed(PairTable table, int property, boolean inherited) {
        table.clear();
        int count = table.size();
        for (int index = 0; index < count; index++) {
            CssValue base = lookupIndexedValue(property, index | 0, inherited);
            if (base != null) {
                table.put(base.intValue(), index | 0);
            }
            CssValue withFlag200 = lookupIndexedValue(property, index | 0x200, inherited);
            if (withFlag200 != null) {
                table.put(withFlag200.intValue(), index | 0x200);
            }
            CssValue withFlag100 = lookupIndexedValue(property, index | 0x100, inherited);
            if (withFlag100 != null) {
                table.put(withFlag100.intValue(), index | 0x100);
            }
        }
    }

    /**
     * The parent is read only by the chain-walking searches, lookupInherited and findInt, and the
     * getters built on them.
     */
    public void setParent(StyleMap parent) {
        this.parent = parent;
    }

    public void setSheetRules(PropertyBlock rules) {
        this.sheetRules = rules;
    }

    public boolean getFlag(int key, boolean defaultValue) {
        CssValue value = lookup(key);
        return value != null ? value.boolValue() : defaultValue;
    }

    /**
     * The inherited flag chooses between the chain search and this map only. An absent value gives
     * 0.
     */
    public int getIntAt(int key, boolean inherited) {
        CssValue value;
        if (inherited) {
            value = lookupInherited(key);
        } else {
            value = lookup(key);
        }
        return value != null ? value.intValue() : 0;
    }

    // Inline rules anywhere in the parent chain win over sheet rules.
    public int findInt(int key, boolean horizontal, int defaultValue) {
        // Runs the same search as lookupInherited but resolves the hit through resolveLength. When
        // nothing is found, defaultValue comes back unresolved.
        for (StyleMap map = this; map != null; map = map.parent) {
            CssValue value = lookupValue(key, map.inlineRules);
            if (value != null) {
                defaultValue = resolveLength(value, horizontal);
                return defaultValue;
            }
        }
        for (StyleMap map = this; map != null; map = map.parent) {
            CssValue value = lookupValue(key, map.sheetRules);
            if (value != null) {
                defaultValue = resolveLength(value, horizontal);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * No size value is passed, so buildFill uses its default extent of 51.
     */
    public Drawable2 buildPaintAt(int baseKey, int layerKey, int flags) {
        CssValue base = lookup(baseKey);
        return buildFill(lookup(layerKey), null, base, flags);
    }

    public ImageRequest getImageRequestAt(int property, int index) {
        return resolveImageRequest(lookup(CssProperties.makeStyleKey(property, index)));
    }

    public void setInlineRules(PropertyBlock rules) {
        this.inlineRules = rules;
    }

    /**
     * Reads keys 114 to 117 and returns null when all four resolve to 0; getBoxOrDefault replaces
     * that null with new Insets().
     */
    public Insets getBoxOrNull() {
        int left = getIntFor(114, false, 0);
        int top = getIntFor(115, true, 0);
        int right = getIntFor(116, false, 0);
        int bottom = getIntFor(117, true, 0);
        return left == 0 && (top == 0 && (right == 0 && bottom == 0)) ? null : new Insets(left, top, right, bottom);
    }

    // Inline rules anywhere in the parent chain win over sheet rules.
    public CssValue lookupInherited(int key) {
        CssValue value;
        // The first loop exhausts inline rules up the whole chain before any sheet rules are read,
        // so a parent's inline value beats this map's own sheet value.
        for (StyleMap map = this; map != null; map = map.parent) {
            value = lookupValue(key, map.inlineRules);
            if (value != null) {
                return value;
            }
        }
        for (StyleMap map = this; map != null; map = map.parent) {
            value = lookupValue(key, map.sheetRules);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * The style list at property 30 decides the kind of border. When it is present, widths (31),
     * radii (104) and colors (32) are read at the same index and any image list is ignored.
     * Otherwise only the image list at 103 is read.
     */
    public Drawable2 buildBorderFor(int index) {
        CssValue colors = null;
        CssValue styles = lookup(CssProperties.makeStyleKey(30, index));
        CssValue images;
        CssValue radii;
        CssValue widths;
        if (styles != null) {
            widths = lookup(CssProperties.makeStyleKey(31, index));
            radii = lookup(CssProperties.makeStyleKey(104, index));
            colors = lookup(CssProperties.makeStyleKey(32, index));
            images = null;
        } else {
            images = lookup(CssProperties.makeStyleKey(103, index));
            radii = null;
            widths = null;
        }
        return buildBorder(styles, widths, radii, colors, images);
    }

    public Drawable2 buildPaintRange(int baseProperty, int layerProperty) {
        return buildPaintFor(baseProperty, layerProperty, 0);
    }

    public Insets getBoxOrDefault() {
        Insets box = getBoxOrNull();
        return box == null ? new Insets() : box;
    }

    /**
     * The fallback of 51 is the same default extent that buildFill uses when no size value is
     * given.
     */
    public int getIntOrDefault(int key) {
        CssValue value = lookup(key);
        return value != null ? value.intValue() : 51;
    }

    /**
     * For each index, stores image requests for the plain, 0x200 and 0x100 forms. A slot is null
     * where the value is absent or not a type 2 string.
     */
    public Paint2 getColorArray(int property, int count) {
        Paint2 list = new Paint2(count);
        for (int index = 0; index < count; index++) {
            ImageRequest base = getImageRequestAt(property, index | 0);
            ImageRequest withFlag200 = getImageRequestAt(property, index | 0x200);
            ImageRequest withFlag100 = getImageRequestAt(property, index | 0x100);
            list.setImage(base, index | 0);
            list.setImage(withFlag200, index | 0x200);
            list.setImage(withFlag100, index | 0x100);
        }
        return list;
    }

    /**
     * Key 62 resolves with horizontal true and key 63 with false; both default to 0.
     */
    public Point getAxisSizes() {
        int first = getIntFor(62, true, 0);
        int second = getIntFor(63, false, 0);
        return new Point(first, second);
    }

    public ImageRequest getImageRequest(int key) {
        return resolveImageRequest(lookup(key));
    }

    /**
     * Absent keys default to Integer.MAX_VALUE, whereas getMinMax defaults to -1 for keys 64 and
     * 65.
     */
    public Point getLimits() {
        int first = getIntFor(89, true, Integer.MAX_VALUE);
        int second = getIntFor(90, false, Integer.MAX_VALUE);
        return new Point(first, second);
    }

    public IconSource getImage(int key) {
        return loadImage(lookup(key));
    }

    public Point getMinMax() {
        int first = getIntFor(64, true, -1);
        int second = getIntFor(65, false, -1);
        return new Point(first, second);
    }

    /**
     * Size (53) and flags (83) are read only when a layer list at key 2 exists. Flags default to
     * 2, and the base paint comes from key 1.
     */
    public Drawable2 buildDefaultFill() {
        CssValue base = lookup(1);
        CssValue layers = lookup(2);
        CssValue size;
        int flags;
        if (layers != null) {
            size = lookup(53);
            CssValue flagsValue = lookup(83);
            if (flagsValue != null) {
                flags = flagsValue.intValue();
            } else {
                flags = 2;
            }
        } else {
            size = null;
            flags = 2;
        }
        return buildFill(layers, size, base, flags);
    }

    /**
     * An absent key gives an empty array rather than null. Each list entry is resolved on its own,
     * so entries that are not strings become null slots and the array length always matches the
     * list.
     */
    public ImageRequest[] getImageRequests(int key) {
        int index = 0;
        CssValue value = lookup(key);
        ImageRequest[] requests;
        if (value == null) {
            requests = new ImageRequest[0];
        } else {
            CssValue[] values = value.listValue();
            requests = new ImageRequest[values.length];
            for (; index < values.length; index++) {
                requests[index] = resolveImageRequest(values[index]);
            }
        }
        return requests;
    }

    public int getIntOrGiven(int defaultValue) {
        CssValue value = lookup(123);
        return value != null ? value.intValue() : defaultValue;
    }

    /**
     * Each key is tried first in its alternate form and then in its plain form. The exception is
     * the flags, which are read only from the alternate form of 83 and otherwise default to 2.
     */
    public Drawable2 buildFillFromRules() {
        CssValue base = lookup(CssProperties.getAlternateKey(1));
        CssValue layers = lookup(CssProperties.getAlternateKey(2));
        if (base == null) {
            base = lookup(1);
        }
        if (layers == null) {
            layers = lookup(2);
        }
        CssValue size;
        int flags;
        if (layers != null) {
            size = lookup(CssProperties.getAlternateKey(53));
            if (size == null) {
                size = lookup(53);
            }
            CssValue flagsValue = lookup(CssProperties.getAlternateKey(83));
            if (flagsValue != null) {
                flags = flagsValue.intValue();
            } else {
                flags = 2;
            }
        } else {
            size = null;
            flags = 2;
        }
        return buildFill(layers, size, base, flags);
    }

    public int getIntValue() {
        CssValue value = lookup(3);
        return value != null ? value.intValue() : 0;
    }

    public int getIntOrValue(int defaultValue) {
        CssValue value = lookup(124);
        return value != null ? value.intValue() : defaultValue;
    }

    public Drawable2 buildDefaultBorder() {
        return buildBorderFor(0);
    }

    /**
     * A shadow needs both the offsets list at 110, whose first two entries are used, and the value
     * at 112. Key 111 is optional and defaults to 0. Offsets are narrowed to short, so ints
     * outside the short range wrap.
     */
    public Shadow getShadow() {
        CssValue offsets = lookup(110);
        if (offsets != null) {
            CssValue[] offsetValues = offsets.listValue();
            CssValue lastValue = lookup(112);
            if (lastValue != null) {
                short offsetX = (short) offsetValues[0].intValue();
                short offsetY = (short) offsetValues[1].intValue();
                int last = lastValue.intValue();
                CssValue middleValue = lookup(111);
                return Shadow.create(offsetX, offsetY, middleValue == null ? 0 : middleValue.intValue(), last);
            }
        }
        return null;
    }

    /**
     * Same shape as buildDefaultFill, with keys 4, 5, 54 and 101, but every lookup walks the
     * parent chain.
     */
    public Drawable2 buildDefaultPaint() {
        CssValue base = lookupInherited(4);
        CssValue layers = lookupInherited(5);
        CssValue size;
        int flags;
        if (layers != null) {
            size = lookupInherited(54);
            CssValue flagsValue = lookupInherited(101);
            if (flagsValue != null) {
                flags = flagsValue.intValue();
            } else {
                flags = 2;
            }
        } else {
            size = null;
            flags = 2;
        }
        return buildFill(layers, size, base, flags);
    }

    /**
     * Family, size and style are all inherited. The size value's type chooses the kind passed to
     * Font.getFont: type 25 gives 24, type 26 gives 34, type 24 gives 32, type 8 gives 18 and any
     * other type gives 20; with no size value, size is 0 and kind is 18. Family names are tried in
     * list order, "system" is used when no list is set, and style defaults to 0.
     */
    public Font getFontSpec() {
        CssValue familyValue = lookupInherited(130);
        CssValue sizeValue = lookupInherited(7);
        CssValue styleValue = lookupInherited(8);
        int size;
        int kind;
        if (sizeValue != null) {
            int type = sizeValue.getType();
            if (type == 25) {
                size = sizeValue.intValue();
                kind = 24;
            } else if (type == 26) {
                kind = 34;
                size = sizeValue.intValue();
            } else if (type == 24) {
                kind = 32;
                size = sizeValue.intValue();
            } else if (type == 8) {
                size = sizeValue.intValue();
                kind = 18;
            } else {
                kind = 20;
                size = sizeValue.intValue();
            }
        } else {
            size = 0;
            kind = 18;
        }
        String family;
        if (familyValue != null) {
            CssValue[] values = familyValue.listValue();
            int length = values.length;
            String[] names = new String[length];
            for (int index = 0; index < length; index++) {
                names[index] = values[index].stringValue();
            }
            family = Font.firstAvailableFamily(names);
        } else {
            family = "system";
        }
        return Font.getFont(family, styleValue != null ? styleValue.intValue() : 0, kind, size);
    }

    public int getZIndex() {
        CssValue value = lookupInherited(14);
        return value != null ? value.intValue() : 0;
    }

    public int getOpacityValue() {
        CssValue value = lookupInherited(105);
        return value != null ? value.intValue() : 0;
    }

    /**
     * Inherited like getZIndex and getOpacityValue, but defaults to 3 rather than 0.
     */
    public int getOrientation() {
        CssValue value = lookupInherited(126);
        return value != null ? value.intValue() : 3;
    }
}
