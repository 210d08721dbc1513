/*
 * Writes through the descriptor of a RandomAccessFile that the connection has already seeked.
 * Closing clears the connection's outputStream field, closes this stream, and then closes the
 * RandomAccessFile that owns the descriptor.
 */
package unnamed;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

final class FileConnectionOutputStream extends FileOutputStream
{
   final LocalFileConnection owner;

   final RandomAccessFile file;

   FileConnectionOutputStream(LocalFileConnection owner, FileDescriptor descriptor, RandomAccessFile file)
   {
      super(descriptor);
      this.owner=owner;
      this.file=file;
   }

   @Override
   public void close()
      throws IOException
   {
      owner.outputStream=null;
      super.close();
      // The RandomAccessFile is closed last because this stream writes through its descriptor.
      file.close();
   }
}
