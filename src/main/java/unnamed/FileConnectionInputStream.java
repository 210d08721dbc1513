/*
 * Reads a connection's file and, when closed, clears the connection's inputStream field, which is
 * what lets that connection open another input stream.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class FileConnectionInputStream extends FileInputStream
{
   final LocalFileConnection owner;

   FileConnectionInputStream(LocalFileConnection owner, File file)
      throws FileNotFoundException
   {
      super(file);
      this.owner=owner;
   }

   @Override
   public void close()
      throws IOException
   {
      owner.inputStream=null;
      super.close();
   }
}
