package unnamed;

/**
 * Marker interface for theme listeners.
 */
public interface ThemeListener {
}
