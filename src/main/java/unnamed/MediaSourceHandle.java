package unnamed;

import java.io.IOException;

/**
 * Wraps one AbstractMediaSource as a MediaSource. open blocks until an idle stream is ready, and
 * close closes it and drops the reference. The other calls throw IllegalStateException unless the
 * stream is ready.
 */
public final class MediaSourceHandle extends MediaSource {
    private AbstractMediaSource stream = null;

    public MediaSourceHandle(AbstractMediaSource source) {
        super(null);
        this.stream = source;
    }

    private void checkReady() {
        if (this.stream == null || this.stream.getState() != 2) {
            throw new IllegalStateException();
        }
    }

    @Override
    public void open() throws IOException {
        // Only an idle stream is opened; awaitReady would throw IllegalStateException for one that
        // is already opening, ready or failed.
        if (this.stream.getState() == 0) {
            this.stream.awaitReady();
        }
    }

    @Override
    public void close() {
        if (this.stream != null) {
            // With stream null, later checkReady calls throw IllegalStateException, and a second
            // close does nothing.
            this.stream.close();
            this.stream = null;
        }
    }

    @Override
    public String getContentType() {
        String mime = MimeTypes.resolveMimeType(this.stream.getContentType());
        checkReady();
        return mime;
    }

    @Override
    public SeekableStream[] getStreams() {
        checkReady();
        return new SeekableStream[]{this.stream};
    }

    public void prepare() {
        // Like stop, does nothing beyond requiring a ready stream.
        checkReady();
    }

    @Override
    public void stop() {
        checkReady();
    }
}
