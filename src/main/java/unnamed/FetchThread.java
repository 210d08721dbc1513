/*
 * Runs one load of path on its own thread through the owner's loader and reports to the listener
 * with the token. The loaded string and any IOException, including its file-not-found and bad-URL
 * kinds, all go to onError, and any other exception ends the thread with no callback.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class FetchThread extends Thread
{
   final GraphRequest owner;
   final String path;
   final ErrorCallback listener;
   final Object token;

   FetchThread(final GraphRequest owner,
               final String path,
               final ErrorCallback listener,
               final Object token)
   {
      this.owner = owner;
      this.path = path;
      this.listener = listener;
      this.token = token;
   }

   @Override
   public void run() {
      try {
         String retval = owner.loader.load(path);
         listener.onError(retval, token);
      }
      catch (FileNotFoundException e) {
         listener.onError(e, token);
      }
      catch (MalformedURLException e) {
         listener.onError(e, token);
      }
      catch (IOException e) {
         listener.onError(e, token);
      }
      catch (Exception e) {
         // ignored
      }
   }
}
