package unnamed;

import java.util.Hashtable;

/**
 * Filter expression parsed from a string. A filter can be bound to a table of
 * variables and evaluated.
 */
public abstract class LdapFilter
{
	// The singleton instances for constants:
	public static final LdapFilter TRUE  = new LdapFilterConstant(true);
	public static final LdapFilter FALSE = new LdapFilterConstant(false);

	public abstract boolean evaluate();

	public boolean matches(Hashtable properties)
	{
		// A null or empty table skips bind() and evaluates the filter as it stands.
		return (properties != null && properties.size() > 0)
					? bind(properties).evaluate(): evaluate();
	}

	public abstract LdapFilter bind(Hashtable variables);

	/**
	 * Malformed text makes the parser throw IllegalArgumentException.
	 */
	public static LdapFilter parse(String filter)
	{
		return new LdapFilterParser(filter).parse();
	}
}
