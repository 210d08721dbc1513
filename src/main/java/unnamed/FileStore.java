package unnamed;

import java.io.IOException;

public interface FileStore extends Sortable {
    /**
     * Only fetch declares IOException. It also inherits the ChangeListener methods.
     */
    void flush();

    long getSize();

    HttpResponse openFile(String path, boolean create);

    HttpResponse fetch(HttpResponse response, String path, int flags) throws IOException;

    void discard(HttpResponse response);
}
