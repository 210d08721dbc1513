package unnamed;

/**
 * Reads parameter pairs, i.e. parameter name and value pairs separated by a given separator character.
 * Parameter values may be quoted which allows escaping of characters like \, " and the separator.
 */
public final class ParamTokenizer
{
	private int    pos   = 0;
	private String name  = null;
	private String value = null;
	private final String   input;
	private final char     separator;

	/**
	 * Null input is treated as empty, so the first nextPair() returns false.
	 */
	public ParamTokenizer(String input, char separator)
	{
		this.input = (input != null)? input: "";
		this.separator = separator;
	}

	private void skipWhitespace()
	{
		String input = this.input;
		int i, len = input.length();
		// Every character up to and including space counts as whitespace, control characters too.
		for (i = pos; i < len && input.charAt(i) <= ' '; i++);
		pos = i;
	}

	private String readValue()
	{
		//Move past the '='.
		pos++;

		//Strip any leading whitespace.
		skipWhitespace();

		//Nothing follows the '='.
		if (pos == input.length())
			return null;

		String result;
		char c;

		// A separator right after '=' (as in "a=;b") gives a null value, so "a=" reports no value,
		// the same as plain "a".
		if ((c = input.charAt(pos)) == separator)
		{
			pos++; //Move past the separator.
			result = null;
		}
		else if (c != '"') //Non-quoted string.
		{
			// An unquoted value runs to the next separator and is trimmed: "a= x ;b" gives "x",
			// and pos ends just past the ';'.
			int tmp = input.indexOf(separator, pos);
			if (tmp < 0)
			{
				result = input.substring(pos);
				pos += result.length();
			}
			else
			{
				result = input.substring(pos, tmp);
				pos += result.length() + 1;
			}

			result = result.trim();
		}
		else //Quoted string.
		{
			pos++;
			int escapePos = input.indexOf('\\', pos);
			int quotePos  = input.indexOf('"',  pos);
			// The escape path runs only when a backslash comes before the closing quote. A quote
			// that is never closed takes the rest of the input.
			if (escapePos >= 0 && (quotePos < 0 || quotePos >= escapePos))
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append(input.substring(pos, escapePos));

				// A backslash keeps the next character literally, and a trailing lone backslash is
				// dropped. pos stops after the closing quote, and nextPair then skips the
				// following separator as an empty entry.
				for (pos = escapePos; pos < input.length();)
				{
					c = input.charAt(pos++);

					if (c == '"')
						break;

					if (c == '\\')
					{
						if (pos == input.length())
							break;

						c = input.charAt(pos++);
					}

					buffer.append(c);
				}

				result = buffer.toString();
			}
			else if (quotePos >= 0)
			{
				result = input.substring(pos, quotePos);
				pos = quotePos + 1;
			}
			else
			{
				result = input.substring(pos);
				pos = input.length();
			}
		}

		return result;
	}

	/**
	 * Reads raw text up to the next separator, trimmed, without looking for '='.
	 */
	public String readToken()
	{
		int pos1 = input.indexOf(separator, pos);
		String result;

		if (pos1 < 0)
		{
			result = input.substring(pos);
			pos += result.length();
		}
		else
		{
			result = input.substring(pos, pos1);
			pos += result.length() + 1;
		}

		return result.trim();
	}

	public boolean matchesName(String name)
	{
		// Requires a value. The stored name is lowercased, so the argument must be lowercase to
		// match.
		return value != null && name.equals(this.name);
	}

	public boolean nextPair()
	{
		String input = this.input;

		// Skip leading whitespace and empty entries.
		for (;;)
		{
			skipWhitespace();
			if (pos == input.length())
				return false;

			if (input.charAt(pos) != separator)
				break;

			pos++;
		}

		boolean hasValue;
		int pos1 = input.indexOf('=', pos);
		int pos2 = input.indexOf(separator, pos);

		if (pos2 < 0)
			pos2 = input.length();

		// If no '=' comes before the next separator, the whole entry is the name and the value
		// stays null.
		if (!(hasValue = (pos1 >= 0 && pos1 < pos2)))
			pos1 = pos2;

		//Trailing whitespace is removed regardless whether it precedes '='.
		name = input.substring(pos, pos1).trim().toLowerCase();
		pos  = pos1;
		value = (hasValue)? readValue(): null;

		return true;
	}

	public String getName()
	{
		return name;
	}

	public boolean hasValue()
	{
		return (value != null);
	}

	public String getValue()
	{
		return value;
	}
}
