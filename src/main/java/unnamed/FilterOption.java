package unnamed;

/**
 * An implementation of a clause used to perform a selection in an LDAP filter
 * expression. 
 * <p>
 * The value is the LDAP filter expression equivalent of the select clause. When
 * the filter is empty, null is returned.
 */
public final class FilterOption {

	// the title of the filter option
	private String label;

	// the corresponding LDAP filter expression
	private LdapFilter value;

	/**
	 * Constructs a filter option using the title
	 *  
	 * @param label the title to set.
	 */
	public FilterOption(String label) {
		// This constructor leaves value null, which makes the option the "All" option.
		if (! MiscUtil.isNotEmpty(label)) {
			throw new IllegalArgumentException(); // :ASSERT:
		}
		this.label = label;
	}
	
	/**
	 * Constructs a filter option using the title and LDAP filter expression
	 * @param label the title of the filter
	 * @param value the corresponding LDAP filter expression
	 */
	public FilterOption(String label, LdapFilter value) {
		// Both a label and a value are required here, so this constructor never creates an "All"
		// option.
		if (! MiscUtil.isNotEmpty(label) || value == null) {
			throw new IllegalArgumentException(); // :ASSERT:
		}
		this.label = label;
		this.value = value;
	}

	/**
	 * Returns 1 if the filter node is the same as the one used when this 
	 * filter option is constructed.
	 * 
	 * @param selector the filter selector
	 * @return 1 if the filter matches, 0 otherwise
	 */
	public int matchScore(LdapFilter selector) {
		int score = 0;
		// The selector must not be null. An "All" option has a null value, so under the equals
		// contract it always scores 0.
		if (selector.equals(value)) {
			score = 1;
		}
		return score;
	}
	
	/**
	 * Returns the title of the filter. 
	 * 
	 * @return the title of the filter.
	 */
	public final String getLabel() {
		return label;
	}
	
	/**
	 * Returns the LDAP filter expression or null if no value set.
	 * 
	 * @return the value of the filter
	 */
	public final LdapFilter getValue() {
		return value;
	}
	
	/**
	 * Returns true if the filter option is an ALL option.
	 * 
	 * @return true if the filter option is an ALL option.
	 */
	public final boolean isAllOption() {
		// A null value is the only mark of the "All" option.
		return value == null;
	}
}
