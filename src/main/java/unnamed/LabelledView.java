package unnamed;

/**
 * A form field: its name (text) apart from its value, getLabel(). setText only stores the name and
 * triggers no relayout.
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
