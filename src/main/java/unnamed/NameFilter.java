package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File name filter for directory listings. The pattern matches names case-insensitively, and
 * each '*' in it stands for any run of characters. For example, "*.mp3" accepts "Song.MP3".
 */
final class NameFilter implements FilenameFilter
{
	private final String pattern;

	NameFilter(String pattern)
	{
		this.pattern = pattern.toLowerCase();
	}

	@Override
	public boolean accept(File dir, String name)
	{
		return matches(name.toLowerCase(), 0, 0);
	}

	private boolean matches(String name, int n, int p)
	{
		while (p < this.pattern.length())
		{
			char c = this.pattern.charAt(p);
			if (c == '*')
			{
				for (int i = n; i <= name.length(); i++)
					if (matches(name, i, p + 1))
						return true;
				return false;
			}
			if ((n >= name.length()) || (name.charAt(n) != c))
				return false;
			n++;
			p++;
		}
		return n == name.length();
	}
}
