/*
 * Plain mutable holder that pairs a string with start, end and length values. Each int is set
 * separately and defaults to zero, and nothing ties the values to each other or to the text.
 */
package unnamed;

public final class TextLine {
    private int start;
    private int end;
    private int length;
    private String text;

    public TextLine(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStart() {
        return this.start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getEnd() {
        return this.end;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return this.length;
    }
}
