/*
 * Runs the server's handleClient for one connection on a separate thread.
 */
package unnamed;

final class LoadThread extends Thread {
    final MusicProxyServer outer;
    final ReadWriteConnection source;

    LoadThread(MusicProxyServer server, ReadWriteConnection conn) {
        outer = server;
        source = conn;
    }

    @Override
    public void run() {
        outer.handleClient(source);
    }
}
