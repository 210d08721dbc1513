/*
 * skip discards bytes by reading them into one static 4096-byte scratch array created on first
 * use. skipStream returns the bytes consumed, which is fewer than n at end of stream: n = 10000 on
 * 6000 bytes returns 6000, and n ≤ 0 returns 0.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream whose skip reads into a shared scratch buffer.
 */
public abstract class SkippingInputStream extends InputStream {
  private static byte[] buffer;

  public static long skipStream(InputStream in, long n) throws IOException {
    int chunk = 4096;
    byte[] buf = buffer;
    if (buf == null) {
      buf = new byte[4096];
      buffer = buf;
    }

    long remaining;
    int bytes;
    for (remaining = n; remaining > 0; remaining -= bytes) {
      if (remaining < chunk) {
        chunk = (int) remaining;
      }
      bytes = in.read(buf, 0, chunk);
      if (bytes < 0) {
        break;
      }
    }

    return n - remaining;
  }

  @Override
  public long skip(long n) throws IOException {
    return skipStream(this, n);
  }
}
