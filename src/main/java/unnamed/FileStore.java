package unnamed;

import java.io.IOException;

public interface FileStore extends Sortable {
    /**
     * Only handleResponse declares IOException. It also inherits the ChangeListener methods.
     */
    void flush();

    long getSize();

    HttpResponse openFile(String path, boolean create);

    HttpResponse handleResponse(HttpResponse response, String path, int flags) throws IOException;

    void store(HttpResponse response);
}
