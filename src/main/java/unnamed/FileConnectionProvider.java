package unnamed;

import java.io.IOException;

public final class FileConnectionProvider
   implements ConnectionFactory
{
   public FileConnectionProvider()
   {
   }

   @Override
   public Connection connect(String url, int mode, boolean timeouts)
      throws IOException
   {
      if(!url.startsWith("file://"))
         throw new IOException();
      return new LocalFileConnection(url.substring("file://".length()),mode);
   }

}
