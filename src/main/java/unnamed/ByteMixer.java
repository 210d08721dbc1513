/*
 * Builds strings at run time from byte arrays instead of literals. sparseCopy places one source
 * byte at up to three positions of a new zero-filled array, and mergeBytes overlays two arrays
 * position by position. The build methods chain these calls, each merge keeping what earlier steps
 * wrote and filling the remaining zero positions, then turn the bytes into a String.
 */
package unnamed;

/*****************************************************************************
 *
 * Manipulates the bytes for a run-time string.
 *
 ****************************************************************************/
public final class ByteMixer {

  /**
   * Source array read by sparseCopy; each build method passes a new one to each mixer it creates.
   */
  private byte[] bytes;

  /**
   * Creates a new bytemixer
   *
   * @param bytes The source bytes.
   */
  public ByteMixer(byte[] bytes) {
    this.bytes = bytes;
  }

  public static String buildFirst() {
    ByteMixer mixer = new ByteMixer(new byte[0]);
    byte[] bytes;
    bytes = mixer.sparseCopy(17, 4, 7, 4, 13);
    bytes = mixer.mergeBytes(bytes, mixer.sparseCopy(17, 1, 14, 0, 8));
    bytes = mixer.mergeBytes(bytes, mixer.sparseCopy(17, 3, -11, -1, 3));
    mixer = new ByteMixer(new byte[0]);
    bytes = mixer.mergeBytes(bytes, mixer.sparseCopy(10, 0, -1, -1, 2));
    bytes = mixer.mergeBytes(bytes, mixer.sparseCopy(16, 1, 9, 15, 1));
    bytes = mixer.mergeBytes(bytes, mixer.sparseCopy(12, 4, 0, 0, 5));
    bytes = mixer.mergeBytes(bytes, mixer.sparseCopy(16, 3, -32, 6, -1));
    mixer = new ByteMixer(new byte[0]);
    bytes = mixer.mergeBytes(bytes, mixer.sparseCopy(11, 3, -68, 10, -3));
    bytes = mixer.mergeBytes(bytes, mixer.sparseCopy(17, 1, -60, 12, -7));
    bytes = mixer.mergeBytes(bytes, mixer.sparseCopy(17, 0, -87, 16, -27));
    bytes = mixer.mergeBytes(bytes, mixer.sparseCopy(17, 4, 11, -4, -27));
    // The String(byte[]) constructor decodes with the platform default charset.
    return new String(bytes);
  }

  public static String buildCapitalized() {
    ByteMixer mixer = new ByteMixer(new byte[0]);
    byte[] bytes;
    bytes = mixer.sparseCopy(3, 2, -12, 2, -23);
    // Merging an array with itself returns a copy of equal length and content.
    bytes = mixer.mergeBytes(bytes, bytes);
    bytes = mixer.mergeBytes(mixer.sparseCopy(4, 1, -67, -123, 0), bytes);
    bytes = mixer.mergeBytes(mixer.sparseCopy(4, 0, -51, 3, -50), bytes);
    bytes = mixer.mergeBytes(mixer.sparseCopy(4, 3, 1, -2, -3), bytes);
    // The first byte is cast to a char and upper-cased; the rest of the string is kept as decoded.
    char c = (char) bytes[0];
    String other = new String(bytes).substring(1);
    return Character.toUpperCase(c) + other;
  }

  public static String buildTail() {
    ByteMixer mixer = new ByteMixer(new byte[0]);
    byte[] bytes = new byte[0];
    bytes = mixer.mergeBytes(bytes, bytes);
    byte[] temp = mixer.sparseCopy(bytes.length, 5, 3, -20, -1);
    bytes = mixer.mergeBytes(bytes, temp);
    bytes = mixer.mergeBytes(bytes, mixer.sparseCopy(temp.length, 0, 4, -20, -1));
    temp = mixer.sparseCopy(10, 2, -2, 6, -25);
    bytes = mixer.mergeBytes(bytes, temp);
    bytes = mixer.mergeBytes(bytes, mixer.sparseCopy(10, 4, 9, 0, -1));
    // Position 8 is derived from position 9 after the merges above have filled them.
    bytes[8] = (byte) (bytes[9] - 14);
    bytes = mixer.mergeBytes(bytes, mixer.sparseCopy(10, 1, -3, 7, -1));
    return new String(bytes);
  }

  /**
   * Returns a zero-filled array of length size holding this.bytes[index] at each of positions a, c
   * and b that is not negative; a negative position is skipped. For example, size 4, a 2, b -1, c
   * 0 gives that byte at 0 and 2, zeros at 1 and 3.
   */
  public byte[] sparseCopy(int size, int index, int a, int b, int c) {
    byte[] bytes = new byte[size];
    if (a >= 0) {
      bytes[a] = this.bytes[index];
    }
    if (c >= 0) {
      bytes[c] = this.bytes[index];
    }
    if (b >= 0) {
      bytes[b] = this.bytes[index];
    }
    return bytes;
  }

  /**
   * Output is as long as the longer input. Each position takes the src byte when it is nonzero; if
   * the result is still zero or negative, a nonzero dst byte replaces it. For example, src [5, 0,
   * -3] and dst [7, 8, 4, 9] give [5, 8, 4, 9].
   */
  public final byte[] mergeBytes(byte[] src, byte[] dst) {
    byte[] out = new byte[Math.max(src.length, dst.length)];
    for (int index = 0; index < out.length; index++) {
      if (index < src.length && src[index] != 0) {
        out[index] = src[index];
      }
      if (out[index] <= 0) {
        if (index < dst.length && dst[index] != 0) {
          out[index] = dst[index];
        }
      }
    }
    return out;
  }
}
