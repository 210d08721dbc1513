package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Array writes skip write(int), so a subclass overriding write(int) will not see them.
 */
public class FilterOutputStream2 extends FilterOutputStream {
   public FilterOutputStream2(OutputStream stream) {
      super(stream);
   }

   // Hands the whole range to the wrapped stream at once instead of byte by byte.
   @Override
   public final void write(byte[] buf, int off, int len) throws IOException {
      this.out.write(buf, off, len);
   }
}
