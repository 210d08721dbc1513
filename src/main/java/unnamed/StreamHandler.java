package unnamed;

import java.io.InputStream;

/**
 * Handler that gets activated with an InputStream holding
 * the resource to load and the source being used.
 */
public interface StreamHandler {
    /**
     * Installs an input stream for the related source.
     * @param stream the InputStream implementation.
     * @param source the source being used on the stream.
     * @return whether the stream has been consumed by the handler.
     */
    boolean handle(InputStream stream, AbstractMediaSource source);
}
