package unnamed;

/**
 * Callback that an InputEvent may carry as its payload; invokeCallback runs it.
 */
public interface EventCallback {
    void invoke();
}
