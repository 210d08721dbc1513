package unnamed;

/**
 * Marker interface with no methods; AbstractMediaSource holds one as its pending token.
 */
public interface StreamToken {

}
