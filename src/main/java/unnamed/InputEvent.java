/*
 * Carries one input event, and each constructor fills only the fields for its kind (pointer
 * callback, key, payload, or move with point and velocities), leaving the rest at zero or null.
 * The static sequence and pending values are shared settings. SoftKeyDispatcher reads them to size
 * its hot area and to decide whether to hold back presses. prev and next link events into
 * KeyHandler's circular queue.
 */
package unnamed;

public final class InputEvent {

    /**
     * Type-0 event with every other field zero or null.
     */
    public static final InputEvent EMPTY = new InputEvent(0);

    // Static platform/state
    private static int sequence;
    private static boolean pending;


    // Fields: type is primary identity; only the fields meaningful for each type are set.
    private byte type;

    private int x;
    private int y;
    private Object payload;

    private int keyCode;
    private boolean repeat;
    private int flags;

    private Point point;
    private int velocityX;
    private int velocityY;


    InputEvent prev;
    InputEvent next;

    public InputEvent(int type) {
        // The type is narrowed to a byte, so values outside -128..127 wrap.
        this.type = (byte) type;
    }

    public InputEvent(int type, int x, int y, EventCallback payload) {
        this.type = (byte) type;
        this.x = x;
        this.y = y;
        this.payload = payload;
    }

    /**
     * Key constructor; the key code is read back through getCount.
     */
    public InputEvent(int type, int keyCode, int flags, boolean repeat) {
        this.type = (byte) type;
        this.keyCode = keyCode;
        this.repeat = repeat;
        this.flags = flags;
    }

    public InputEvent(int type, Object payload) {
        this.type = (byte) type;
        this.payload = payload;
    }

    public InputEvent(int type, Point point, int x, int y, int velocityX, int velocityY) {
        this.type = (byte) type;
        this.point = point;
        this.x = x;
        this.y = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    public static int getSequence() {
        return sequence;
    }

    // Ignores small velocities and scales the rest down to a scroll distance.
    public static int scaleVelocity(int velocity) {
        // Example: 400 gives 400*250/1000 = 100, -60 gives -15, and 49 gives 0; integer division
        // truncates toward zero.
        return Math.abs(velocity) < 50 ? 0 : velocity * 250 / 1000;
    }

    static void setPending(boolean pending) {
        InputEvent.pending = pending;
    }

    static void setSequence(int sequence) {
        InputEvent.sequence = sequence;
    }

    public static boolean isPending() {
        return pending;
    }

    public static boolean isKeyBound(int keyCode) {
        return BaseApp.getInstance().getEventBus().hasKeyBinding(keyCode);
    }

    // Back key, escape, or backspace when no dedicated back key is bound.
    public static boolean isBackKey(int keyCode) {
        boolean result;
        switch (keyCode) {
            case -10004:
            case 27:
                result = true;
                break;
            case 8:
                result = !isKeyBound(-10004);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public int getType() {
        return type;
    }

    public Point getPoint() {
        return point;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getVelocityX() {
        return velocityX;
    }

    public int getVelocityY() {
        return velocityY;
    }

    public int getCount() {
        return keyCode;
    }

    public boolean isRepeat() {
        return repeat;
    }

    // Only key events of type 1 or 2 carry the text-entry flag.
    public boolean isTextInput() {
        return type != 1 && type != 2 ? false : (flags & 1) != 0;
    }

    // True for event types 1 to 8.
    public boolean isUserInput() {
        // Example: type 3 gives 1<<3 = 8, which is inside mask 0x1fe; type 0 gives 1 and type 9
        // gives 512, both outside.
        return (1 << type & 0x1fe) != 0;
    }

    public int getPrimaryArg() {
        return x;
    }

    public int getSecondaryArg() {
        return y;
    }

    public void invokeCallback() {
        // An event without a payload does nothing; a payload that is not an EventCallback throws
        // ClassCastException.
        if (payload != null) {
            ((EventCallback) payload).invoke();
        }
    }

    public Runnable getRunnable() {
        // Returns null when no payload is set; a non-Runnable payload throws ClassCastException.
        return (Runnable) payload;
    }
}
