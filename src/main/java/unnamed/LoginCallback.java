/*
 * Receives the outcome of a login: success, or failure with an error code.
 */
package unnamed;

public interface LoginCallback {
    void onSuccess();

    void onError(int errorCode);
}
