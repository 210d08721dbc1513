package unnamed;

/**
 * Holds text apart from getLabel(). setText only stores the value and triggers no relayout.
 */
public abstract class LabelledView extends BaseWidget {

    private String text;

    public LabelledView() {
    }

    public LabelledView(int id, int flags) {
        super(id, flags);
    }

    public final void setText(String text) {
        this.text = text;
    }

    public abstract String getLabel();

    public final String getText() {
        return text;
    }
}
