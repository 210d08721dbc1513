package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/************************************************************************
 * Callback for reporting errors together with the data they belong to.
 *************************************************************************/
public interface ErrorCallback {
	/** Resource cannot be found **/
	public void onError(FileNotFoundException ex, Object data);
	/** Error connecting to resource **/
	public void onError(IOException ex, Object data);
	/**
	 * Reports an error known only by its message, together with the data the failed operation
	 * belongs to.
	 */
	public void onError(String message, Object data);
	/** Invalid URl */
	public void onError(MalformedURLException ex, Object data);

}
