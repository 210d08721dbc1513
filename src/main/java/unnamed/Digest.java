/*
 * Collects input bytes into four-byte units and hands each full unit to the subclass's
 * processBlock. It counts every byte so that finish can append a 0x80 byte, pad with zeros to the
 * next unit boundary, pass the bit length and run a final compress. Subclasses supply
 * processBlock, processLength and compress.
 */
package unnamed;

public abstract class Digest {

  private long length;
  private int bufferOffset;
  private final byte buffer[];

  protected Digest() {
    buffer = new byte[4];
    bufferOffset = 0;
  }

  protected final void finish() {
    // The bit length is taken before padding because the padding updates also raise length; 5
    // bytes give 40.
    long l = length << 3;
    update((byte)-128);
    while(bufferOffset != 0) {
      update((byte)0);
    }
    processLength(l);
    compress();
  }

  public final void update(byte input) {
    buffer[bufferOffset++] = input;
    if(bufferOffset == buffer.length) {
      processBlock(buffer, 0);
      bufferOffset = 0;
    }
    length++;
  }

  protected abstract void processLength(long l);

  public final void update(byte[] input) {
    update(input, 0, input.length);
  }

  protected abstract void processBlock(byte input[], int i);

  public final void update(byte[] input, int i, int j) {
    while(bufferOffset != 0 && j > 0) {
      update(input[i]);
      i++;
      j--;
    }
    // The test is strictly greater, so a last full unit still goes through the byte path. Whole
    // units are passed straight from input and counted here.
    while(j > buffer.length) {
      processBlock(input, i);
      i += buffer.length;
      j -= buffer.length;
      length += buffer.length;
    }
    while(j > 0) {
      update(input[i]);
      i++;
      j--;
    }
  }

  public void reset() {
    length = 0L;
    bufferOffset = 0;
    for(int i = 0; i < buffer.length; i++) {
      buffer[i] = 0;
    }
  }

  protected abstract void compress();
}
