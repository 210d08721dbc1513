package unnamed;

/**
 * The service in MemoryCache slot 15 that gives the error info to report when a video fails;
 * nothing in this version registers one, so VideoActivity reports the failure itself.
 */
public interface ConfigService {
    StyleSource getErrorInfo(String videoUrl);
}
