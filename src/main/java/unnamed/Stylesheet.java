/*
 * Holds style blocks keyed by class id, each a PropertyBlock, with an optional parent sheet
 * consulted when an id is missing here. Sheets come from CSS text through CssParser, read from a
 * stream or from a resource or file path, or from a binary form: the marker 11, then a count and
 * id and block pairs, which writeTo produces in the same order. Lookups fall back to the parent
 * only when a whole block is missing, not when a present block lacks a key.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class Stylesheet {

    private Stylesheet parent;
    private IntObjectMap blocks;

    public Stylesheet() {
        this.blocks = new IntObjectMap();
    }

    /**
     * The whole stream is read into a buffer and decoded as ASCII text before parsing.
     */
    public static Stylesheet parse(InputStream stream, boolean strict) throws IOException, ErrorCodeException2 {
        DataBuffer buffer = new DataBuffer();
        buffer.readFrom(stream);
        return parseText(buffer.toAsciiString(), strict);
    }

    /**
     * Paths starting with "res:" load a bundled resource, file URLs open through
     * ConnectionManager, and any other path fails with IllegalArgumentException. In both loading
     * branches the stream is closed even when parsing throws.
     */
    public static Stylesheet load(String path, boolean strict) throws IOException, ErrorCodeException2 {
        InputStream stream = null;
        Stylesheet sheet;
        if (path.startsWith("res:")) {
            String resourcePath = Url.toResourcePath(path);
            try {
                stream = MiscUtil.openResource(resourcePath);
                // A missing resource surfaces as an IOException rather than a null sheet.
                if (stream == null) {
                    throw new IOException();
                }
                sheet = parse(stream, strict);
            } finally {
                FileUtils.closeQuietly(stream);
            }
        } else if (Url.isFileUrl(path)) {
            try {
                stream = ConnectionManager.openInputStream(path);
                sheet = parse(stream, strict);
            } finally {
                FileUtils.closeQuietly(stream);
            }
        } else {
            throw new IllegalArgumentException();
        }
        return sheet;
    }

    public static Stylesheet parseText(String text, boolean strict) throws ErrorCodeException2 {
        CssParser parser = new CssParser();
        parser.setStrictMode(strict);
        return parser.parse(text);
    }

    public static Stylesheet readFrom(DataBuffer buffer) throws EOFException {
        // The leading int must be 11, the marker writeTo emits. Anything else stops reading with
        // IllegalArgumentException before any block is read.
        if (buffer.readInt() != 11) {
            throw new IllegalArgumentException();
        }
        int count = buffer.readInt();
        Stylesheet sheet = new Stylesheet();
        for (int i = 0; i < count; i++) {
            sheet.putBlock(ClassIds.readId(buffer), PropertyBlock.readFrom(buffer));
        }
        return sheet;
    }

    public int getIntOr(int block, int key, int defaultValue) {
        PropertyBlock rules = (PropertyBlock) blocks.get(block);
        // For example, if this sheet has block 4 without key 7, getIntOr(4, 7, -1) returns -1 from
        // that block and never asks the parent. Only a missing block 4 sends the call up the
        // chain.
        return rules != null ? rules.getIntOr(key, defaultValue) : parent != null ? parent.getIntOr(block, key, defaultValue) : defaultValue;
    }

    public String getStringOr(int block, int key, String defaultValue) {
        PropertyBlock rules = (PropertyBlock) blocks.get(block);
        return rules != null ? rules.getStringOr(key, defaultValue) : parent != null ? parent.getStringOr(block, key, defaultValue) : defaultValue;
    }

    public PropertyBlock getBlock(int id) {
        PropertyBlock rules = (PropertyBlock) blocks.get(id);
        // Returns this sheet's block when present, otherwise the parent's, otherwise null.
        return rules == null && parent != null ? parent.getBlock(id) : rules;
    }

    /**
     * Only this sheet's map changes; the parent's blocks stay as they were.
     */
    public void putBlock(int id, PropertyBlock block) {
        blocks.put(id, block);
    }

    public void writeTo(DataBuffer buffer) {
        buffer.writeInt(11);
        buffer.writeInt(blocks.size());
        IntObjectEntryIterator it = blocks.entryIterator();
        while (it.hasMoreElements()) {
            int key = it.nextInt();
            PropertyBlock block = (PropertyBlock) it.currentValue();
            ClassIds.writeId(key, buffer);
            block.writeTo(buffer);
        }
    }

    public void setParent(Stylesheet parent) {
        this.parent = parent;
    }
}
