/*
 * A filter whose result is a fixed boolean; binding variables changes nothing, so bind returns the
 * same instance.
 */
package unnamed;

import java.util.Hashtable;

final class LdapFilterConstant extends LdapFilter
{
	private boolean value;

	LdapFilterConstant(boolean value)
	{
		this.value = value;
	}

	public boolean evaluate()
	{
		return this.value;
	}

	public LdapFilter bind(Hashtable variables)
	{
		return this;
	}
}
