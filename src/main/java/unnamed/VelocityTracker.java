/*
 * Turns raw pointer coordinates into InputEvents: down gives type 3, move type 4, up type 5 and
 * cancel type 6. Samples are kept in a 20-slot ring buffer of times and positions. The expected
 * call order is down, then any number of moves, then up. up estimates velocity from the samples of
 * the last SPAN milliseconds.
 */
package unnamed;

public final class VelocityTracker {
    private static final int SPAN = 100; // Number of milliseconds that should elapse to determine velocity.
    private static final int COUNT = 20; // This number needs to be large enough to contain all of the events for the SPAN time
    private final long[] times = new long[COUNT];
    private final int[] xs = new int[COUNT];
    private final int[] ys = new int[COUNT];
    private byte head;
    private int lastX;
    private int lastY;
    private boolean tracking;

    /**
     * Walks backwards from head until it finds a sample older than duration minus SPAN, then steps
     * forward one slot. The slot-0 time of 0 set by down always stops the walk.
     */
    private int findOldestIndex(long duration) {
        long p = duration - SPAN;
        byte r = head;
        for (int i = 0; i < (COUNT - 1); i++) {
            if (r == 0) {
                r = COUNT - 1;
            } else {
                r--;
            }
            if (times[r] < p) {
                break;
            }
        }
        if (++r == COUNT) {
            r = 0;
        }
        return r;
    }

    private int computeVelocity(long duration, int epoch, int[] x, int index) {
        long t = times[index] - duration;
        // The result is in pixels per second. Example: oldest x=50 at t=1050 and up x=120 at
        // t=1120 gives (50-120)*1000/(1050-1120) = 1000. t is 0 when the oldest sample is the
        // current one.
        int vx = (t == 0) ? 0 : (int) (((x[index] - epoch) * 1000) / t);
        return vx;
    }

    private void addSample(int x, int y, long time) {
        head++;
        if (head >= COUNT) {
            head = 0;
        }
        times[head] = time;
        xs[head] = x;
        ys[head] = y;
    }

    public InputEvent cancel() {
        tracking = false;
        return new InputEvent(6);
    }

    public InputEvent down(int x, int y) {
        // Slot 0 gets time 0 so that findOldestIndex stops at the first real sample.
        times[0] = 0;
        times[1] = System.currentTimeMillis();
        xs[1] = x;
        ys[1] = y;
        head = 1;
        lastX = x;
        lastY = y;
        tracking = true;
        Point e = new Point(x, y);
        return new InputEvent(3, e, 0, 0, 0, 0);
    }

    public InputEvent move(int x, int y) {
        int dx = (x - lastX);
        int dy = (y - lastY);
        lastX = x;
        lastY = y;
        addSample(x, y, System.currentTimeMillis());
        Point point = new Point(x, y);
        return new InputEvent(4, point, dx, dy, 0, 0);
    }

    public InputEvent up(int x, int y) {
        // The pair (-1, -1) means no position is known, so the last move position is reused.
        if (x == -1 && y == -1) {
            x = lastX;
            y = lastY;
        }
        Point point = new Point(x, y);
        long currentTime = System.currentTimeMillis();
        addSample(x, y, currentTime);
        // lastX and lastY are not updated here, so dx and dy are measured from the last move.
        int dx = (x - lastX);
        int dy = (y - lastY);
        int oldestIndex = findOldestIndex(currentTime);
        int vx = computeVelocity(currentTime, x, xs, oldestIndex);
        int vy = computeVelocity(currentTime, y, ys, oldestIndex);
        tracking = false;
        InputEvent e = new InputEvent(5, point, dx, dy, vx, vy);
        return e;
    }
}
