/*
 * Reads and writes tagged fields in the inherited buffer: each field is a header holding a tag and
 * a 4-bit type, followed by the value. Setters append fields in call order. The byte-array
 * constructor walks every field once in parse, noting where each tag's value starts and its type,
 * so getters seek straight to a tag or return the default. Types used here: 0 string, 4 int, 5
 * long, 7 byte array, 8 string array.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class WbxmlCodec extends AbstractRecord {
  /**
   * Value sizes in bytes by type; -1 marks types whose length is read from the data.
   */
  private static final int[] tagLengths =
      new int[] {-1, 1, 1, 2, 4, 8, 4, -1, -1, -1, -1, -1, -1, -1, -1, -1};

  private int tag;
  private int type;
  /**
   * offsets[2t] is where tag t's value starts (0 when absent), and offsets[2t+1] is its type.
   */
  private int[] offsets;

  public WbxmlCodec() {
    writeHeader(2);
  }

  public WbxmlCodec(byte[] data) throws EOFException {
    super(data);
    writeTrue();
    parse();
  }

  private void storeOffset(int tag, int type, int offset) {
    if (tag * 2 + 1 >= offsets.length) {
      // Grows to fit the tag: tag 100 with 64 slots gives max(128, 202) = 202.
      int[] a = new int[Math.max(offsets.length << 1, (tag + 1) * 2)];
      System.arraycopy(offsets, 0, a, 0, offsets.length);
      offsets = a;
    }

    offsets[tag * 2] = offset;
    offsets[tag * 2 + 1] = type;
  }

  private void writeTag(int tag, int type) {
    // Tags 0–7 take one byte, (tag << 4) | type; others set bit 7 and add a second byte, e.g. tag
    // 300 with type 4 writes 0x94, 0x2C.
    if ((tag & 0xFFFFFFF8) == 0) {
      buffer.writeByte((tag << 4) | type);
    } else {
      buffer.writeByte(((tag >>> 8) << 4) | 0x80 | type);
      buffer.writeByte(tag & 0xFF);
    }
  }

  private void readTag() throws EOFException {
    int i = buffer.readByte() & 0xFF;
    if ((i & 0x80) != 0) {
      tag = ((i >>> 4) & 7) << 8;
      tag |= buffer.readByte() & 0xFF;
      type = i & 0x0F;
    } else {
      tag = i >>> 4;
      type = i & 0x0F;
    }
  }

  private boolean seekTag(int tag, int type) throws IOException {
    if (tag * 2 + 1 >= offsets.length) {
      return false;
    }

    int ofs = offsets[tag * 2];
    // A header precedes every value, so offset 0 marks a missing tag.
    if (ofs == 0) {
      return false;
    }

    buffer.seek(ofs);
    this.type = offsets[tag * 2 + 1];
    // A tag stored with another type is an error, not a miss.
    if (this.type != type) {
      throw new IOException();
    }

    return true;
  }

  private void parse() throws EOFException {
    offsets = new int[64];

    while (buffer.remaining() > 0) {
      readTag();
      int offset = buffer.getReadPosition();
      // A repeated tag overwrites the earlier entry, so getters see the last one.
      storeOffset(tag, type, offset);
      int skip = tagLengths[type];

      if (skip == -1) {
        if (type == 0) {
          skip = buffer.readUnsignedShort();
        } else if (type == 7 || type == 15) {
          skip = buffer.readInt();
        } else {
          // Types 8–14 are arrays: a 16-bit count, then elements of type minus 8; string arrays
          // are stepped over string by string.
          short n = buffer.readShort();
          int elementType = type - 8;
          if (elementType == 0 || elementType == 7) {
            if (type == 8) {
              // Skip each length-prefixed string of the array.
              for (int i = 0; i < n; i++) {
                short len = buffer.readShort();
                buffer.seek(len + buffer.getReadPosition());
              }
            }
            skip = 0;
          } else if (elementType == 2) {
            skip = bytesForBits(n);
          } else {
            // e.g. type 12 with n = 3 skips 3 × 4 = 12 bytes.
            skip = n * tagLengths[elementType];
          }
        }
      }

      offset = buffer.getReadPosition();
      if (type == 0 || type == 7) {
        buffer.seek(offset - 2);
      }
      buffer.seek(offset + skip);
    }
  }

  @Override
  public int getInt(int tag, int def) throws IOException {
    if (seekTag(tag, 4)) {
      return buffer.readInt();
    } else {
      return def;
    }
  }

  @Override
  public long getLong(int tag, long def) throws IOException {
    if (seekTag(tag, 5)) {
      return buffer.readLong();
    } else {
      return def;
    }
  }

  @Override
  public String getString(int tag, String def) throws IOException {
    if (seekTag(tag, 0)) {
      return buffer.readUtf();
    } else {
      return def;
    }
  }

  @Override
  public void setBytes(int tag, byte[] val) {
    writeTag(tag, 7);
    int len = val.length;
    buffer.writeInt(len);
    buffer.writeBytes(val);
  }

  @Override
  public String[] getStrings(int tag, String[] def) throws IOException {
    if (seekTag(tag, 8)) {
      short n = buffer.readShort();
      // A negative count or one above the remaining bytes is rejected before allocating.
      if (n < 0 || n > buffer.remaining()) {
        throw new EOFException();
      }
      String[] a = new String[n];
      for (int i = 0; i < a.length; i++) {
        a[i] = buffer.readUtf();
      }
      return a;
    } else {
      return def;
    }
  }

  @Override
  public void setInt(int tag, int val) {
    writeTag(tag, 4);
    buffer.writeInt(val);
  }

  @Override
  public void setLong(int tag, long val) {
    writeTag(tag, 5);
    buffer.writeLong(val);
  }

  @Override
  public void setString(int tag, String val) {
    writeTag(tag, 0);
    buffer.writeUtf(val);
  }

  @Override
  public void setStrings(int tag, String[] vals) {
    writeTag(tag, 8);
    buffer.writeShort(vals.length);

    for (int i = 0; i < vals.length; i++) {
      // null elements are written as empty strings.
      if (vals[i] == null) {
        buffer.writeUtf("");
      } else {
        buffer.writeUtf(vals[i]);
      }
    }
  }

  @Override
  public byte[] getBytes(int tag, byte[] def) throws IOException {
    if (seekTag(tag, 7)) {
      int len = buffer.readInt();
      if (len < 0 || len > buffer.remaining()) {
        throw new EOFException();
      }
      byte[] bytes = new byte[len];
      buffer.readFully(bytes);
      return bytes;
    } else {
      return def;
    }
  }
}
