package unnamed;

/**
 * This class represents a token of text together with an optional labelled
 * span.
 */
public final class TextToken {
	/** The listener that owns this token. */
	private final InputEventListener owner;

	/** The index of the token. */
	private final int index;

	/** The count associated with the token. */
	private final int count;

	/** The underlying text that the token represents. */
	private final CharSequence text;

	/** The label of the token. */
	private CharSequence label;

	/** The start of the labelled span. */
	private int start;

	/** The end of the labelled span. */
	private int end;

	// -----------------------------------------------------------------------
	public TextToken(final InputEventListener owner, final int index, final String text, final int count) {
		// Everything except the labelled span is fixed here. Only setSpan changes state
		// afterwards.
		this.owner = owner;
		this.index = index;
		this.text = text;
		this.count = count;
	}

	// -----------------------------------------------------------------------
	public CharSequence getText() {
		return text;
	}

	// -----------------------------------------------------------------------
	public void setSpan(final String value, final int from, final int to) {
		// Until setSpan is called, the label is null and start and end are 0. The bounds are
		// stored without range checks, and each call replaces the previous span as a whole.
		this.label = value;
		this.start = from;
		this.end = to;
	}

	// -----------------------------------------------------------------------
	public int getIndex() {
		return index;
	}

	// -----------------------------------------------------------------------
	/**
	 * Obtains the count associated with the token.
	 */
	public int getCount() {
		return count;
	}

	// -----------------------------------------------------------------------
	public InputEventListener getOwner() {
		return owner;
	}

	// -----------------------------------------------------------------------
	public CharSequence getLabel() {
		return label;
	}

	// -----------------------------------------------------------------------
	public int getStart() {
		return start;
	}

	// -----------------------------------------------------------------------
	public int getEnd() {
		return end;
	}
}
