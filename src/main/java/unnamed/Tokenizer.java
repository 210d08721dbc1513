/*
 * Splits text on one delimiter char, returning each piece in turn, empty ones included, then null:
 * "a,,b" yields a, an empty string, b, then null.
 */
package unnamed;

public final class Tokenizer 
{
	private final String text;
	private final char delimiter;
	private int position;

	public Tokenizer(String text, char delimiter)
	{
		this.text = text;
		this.delimiter = delimiter;
	}

	public final String nextToken()
	{
		int start = position;
		int index = text.indexOf(delimiter, start);

		String token;
		if (index >= 0)
		{
			position = index + 1; // Skip past the delimiter.
			token = text.substring(start, index);
		}
		else
		{
			position = text.length() + 1; // Move past end.
			token = (start <= text.length()) ? text.substring(start) : null;
		}

		return token;
	}
}
