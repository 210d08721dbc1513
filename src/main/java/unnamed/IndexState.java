/*
 * Mutable record of a key, an index, a timestamp and a state code; all start at -1 except the null
 * key. Each index setter also sets the code: resetTo 0, setIndexAsCurrent 2, setKeyAndIndex 3,
 * setIndexAsOrdinal 4. The timestamp is set on its own. getIndex, getValue, getIndexValue and
 * getIndexView all return the same index.
 */
package unnamed;

public final class IndexState {
    private String key;
    private int index = -1;
    private long timestamp = -1;
    private int state = -1;

    public int getIndex() {
        return this.index;
    }

    public void resetTo(int value) {
        this.index = value;
        this.state = 0;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    public void setKeyAndIndex(String key, int value) {
        this.key = key;
        this.index = value;
        this.state = 3;
    }

    public int getValue() {
        return this.index;
    }

    public void setIndexAsCurrent(int value) {
        this.index = value;
        this.state = 2;
    }

    public String getKey() {
        return this.key;
    }

    public void setIndexAsOrdinal(int value) {
        this.index = value;
        this.state = 4;
    }

    public int getIndexValue() {
        return this.index;
    }

    public int getIndexView() {
        return this.index;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getState() {
        return this.state;
    }
}
