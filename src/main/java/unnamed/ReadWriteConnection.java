package unnamed;

/**
 * Marker for duplex connections. It adds no methods of its own.
 */
public interface ReadWriteConnection extends DuplexConnection {

}
