/*
 * Decides whether an event may fire, in one of two modes. Mode 1 compares a count or a distance
 * against a minimum, picked by the transition type. Mode 2 compares the time since the last firing
 * with a minimum interval. Each setter switches to the mode it configures; defaults are mode 1
 * with a minimum count of 3. An argument of -1 always allows firing.
 */
package unnamed;

public final class ThrottlePolicy {
    private String name;
    private int mode;
    private int minCount;
    private int minDistance;
    private int minInterval;

    public ThrottlePolicy(String name) {
        this.name = name;
        this.reset();
    }

    private void reset() {
        this.mode = 1;
        this.minCount = 3;
    }

    public String getName() {
        return this.name;
    }

    public void setMinCount(int minCount) {
        this.mode = 1;
        this.minCount = minCount;
    }

    /**
     * In mode 1, a transition type other than 1 or 2 gives false. With an interval of 500, a
     * firing 300 ms ago gives false.
     */
    public boolean shouldFire(Transition t, int ofCount, int ofDistance, long lastFired) {
        boolean yes = false;
        if (this.mode == 1) {
            if (t.getType() == 1) {
                yes = ofCount == -1 || ofCount >= this.minCount;
            } else if (t.getType() == 2) {
                yes = ofDistance == -1 || ofDistance >= this.minDistance;
            }
        } else if (this.mode == 2) {
            yes = lastFired == -1L || System.currentTimeMillis() - lastFired >= this.minInterval;
        }

        return yes;
    }

    public void setMinDistance(int minDistance) {
        this.mode = 1;
        this.minDistance = minDistance;
    }

    public void setMinInterval(int minInterval) {
        this.mode = 2;
        this.minInterval = minInterval;
    }
}
