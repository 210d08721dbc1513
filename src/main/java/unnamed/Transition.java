/*
 * Abstract holder for a transition's settings: names, key, target, timing and repeat values, and
 * optional string attributes. The constructor sets the type from the kind string and fills in
 * default timings, which the setters may then replace. apply passes the type to the manager in
 * cache slot 26 and advances its index.
 */
package unnamed;

import java.util.HashMap;

public abstract class Transition {
    protected String name;
    protected String subtitle;
    protected String styleName;
    protected ThrottlePolicy target;
    protected String key;
    protected int duration;
    protected int category;
    protected int delay;
    protected int repeatCount;
    protected int frameDelay;
    /**
     * Created on the first putAttribute and null until then.
     */
    protected HashMap attributes = null;
    /**
     * 1 for display, 2 for video, and 0 for any other kind.
     */
    protected int type;

    public static int parseDirection(String str) {
        // Unknown names and null give -1; calling equals on the literal first means a null
        // argument cannot throw.
        int i = -1;
        if ("leftToRight".equals(str)) {
            i = 1;
        } else if ("rightToLeft".equals(str)) {
            i = 2;
        } else if ("topToBottom".equals(str)) {
            i = 3;
        } else if ("bottomToTop".equals(str)) {
            i = 4;
        } else if ("pop".equals(str)) {
            i = 5;
        }
        return i;
    }

    protected Transition(String str) {
        // A null kind throws, and an unmatched kind leaves type at 0.
        if (str.equals("display")) {
            this.type = 1;
        } else if (str.equals("video")) {
            this.type = 2;
        }
        setDefaults();
    }

    /**
     * The defaults are duration 2000, category 2, delay 1000, one repeat and frame delay 1000.
     */
    private void setDefaults() {
        this.duration = 2000;
        this.category = 2;
        this.delay = 1000;
        this.repeatCount = 1;
        this.frameDelay = 1000;
    }

    public String getName() {
        return this.name;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCategoryAndDelay(int category, int delay) {
        this.category = category;
        this.delay = delay;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void putAttribute(String name, String value) {
        if (this.attributes == null) {
            this.attributes = new HashMap();
        }
        // A repeated name replaces the earlier value.
        this.attributes.put(name, value);
    }

    public void setTarget(ThrottlePolicy target) {
        this.target = target;
        // The style name is read here from the target, so a null target throws.
        this.styleName = target.getName();
    }

    public int getDuration() {
        return this.duration;
    }

    public void setRepeat(int repeatCount, int frameDelay) {
        this.repeatCount = repeatCount;
        this.frameDelay = frameDelay;
    }

    public void setSubtitle(String str) {
        this.subtitle = str;
    }

    public int getCategory() {
        return this.category;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getDelay() {
        return this.delay;
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    public int getFrameDelay() {
        return this.frameDelay;
    }

    public String getStyleName() {
        return this.styleName;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void apply() {
        ((AdManager2) MemoryCache.getCached(26)).advanceIndex(this.type, true);
    }

    public int getType() {
        return this.type;
    }

    public String getKey() {
        return this.key;
    }
}
