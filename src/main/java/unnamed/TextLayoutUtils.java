package unnamed;

public final class TextLayoutUtils {
	
	// Line break pair table, indexed by [after + before * 16] with the break classes
	// 0 OP, 1 CL, 2 CP, 3 QU, 4 EX, 5 SY, 6 IS, 7 PR, 8 PO, 9 NU, 10 AL, 11 IN, 12 HY, 13 BA, 14 B2, 15 ZW.
	// 0: no break, 1: direct break, 2: break only across spaces
	private static final byte[] breakTable = {
			0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,//OP
			1 ,0 ,0 ,2 ,0 ,0 ,0 ,2 ,2 ,1 ,1 ,1 ,2 ,2 ,1 ,0 ,//CL
			1 ,0 ,0 ,2 ,0 ,0 ,0 ,2 ,2 ,2 ,2 ,1 ,2 ,2 ,1 ,0 ,//CP
			0 ,0 ,0 ,2 ,0 ,0 ,0 ,2 ,2 ,2 ,2 ,2 ,2 ,2 ,2 ,0 ,//QU
			1 ,0 ,0 ,2 ,0 ,0 ,0 ,1 ,1 ,1 ,1 ,1 ,2 ,2 ,1 ,0 ,//EX
			1 ,0 ,0 ,2 ,0 ,0 ,0 ,1 ,1 ,2 ,1 ,1 ,2 ,2 ,1 ,0 ,//SY
			1 ,0 ,0 ,2 ,0 ,0 ,0 ,1 ,1 ,2 ,2 ,1 ,2 ,2 ,1 ,0 ,//IS
			2 ,0 ,0 ,2 ,0 ,0 ,0 ,1 ,1 ,2 ,2 ,1 ,2 ,2 ,1 ,0 ,//PR
			2 ,0 ,0 ,2 ,0 ,0 ,0 ,1 ,1 ,2 ,2 ,1 ,2 ,2 ,1 ,0 ,//PO
			2 ,0 ,0 ,2 ,0 ,0 ,0 ,2 ,2 ,2 ,2 ,2 ,2 ,2 ,1 ,0 ,//NU
			2 ,0 ,0 ,2 ,0 ,0 ,0 ,1 ,1 ,2 ,2 ,2 ,2 ,2 ,1 ,0 ,//AL
			1 ,0 ,0 ,2 ,0 ,0 ,0 ,1 ,1 ,1 ,1 ,2 ,2 ,2 ,1 ,0 ,//IN
			1 ,0 ,0 ,2 ,0 ,0 ,0 ,1 ,1 ,2 ,1 ,1 ,2 ,2 ,1 ,0 ,//HY
			1 ,0 ,0 ,2 ,0 ,0 ,0 ,1 ,1 ,1 ,1 ,1 ,2 ,2 ,1 ,0 ,//BA
			1 ,0 ,0 ,2 ,0 ,0 ,0 ,1 ,1 ,1 ,1 ,1 ,2 ,2 ,0 ,0 ,//B2
			1 ,1 ,1 ,1 ,1 ,1 ,1 ,1 ,1 ,1 ,1 ,1 ,1 ,1 ,1 ,0   //ZW
	 };
		
	private TextLayoutUtils() {
		
	}
	
	/**
	 * Find the first position at or after <code>start</code>
	 * that is a line end.
	 */
	private static int findLineEnd(String s, int start) {
		int slen = s.length();
		for (int i = start; i < slen; i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '\n' :
				case '\r' :
				case 0x85 :
				case 0x2028 :
				case 0x2029 :
				case 11 : //\v
				case 12 : //\f
					return i;
			}
		}
		return slen;
	}
	
	/**
	 * Given a start index within a string and a hypothetical
	 * line end position, scans back for a position where the
	 * line may be broken according to the break table.
	 * 
	 * @param s a string
	 * @param start the start index (inclusive)
	 * @param end the end index (exclusive)
	 * @return the length of the line counted from start; if no break
	 * is found, the hypothetical length
	 */
	private static int findWordBreak(String s, int start, int end) {
		int length = s.length();
		int k;
		int next;
		for (k = end; k != length; k = next) {
			next = k + 1;
			char ch = s.charAt(k);
			if (ch != ' ') {
				int ccls = breakClass(ch);
				while (next > start) {
					int m = next - 1;
					char ma = s.charAt(m);
					boolean hasBreaks = ma == ' ';
					// skip back over the spaces before this position
					while (ma == ' ' && m > 0) {
						m--;
						ma = s.charAt(m);
					}
					int ncls = breakClass(ma);
					byte rule = breakTable[ccls + ncls * 16];
					if (rule == 1 || rule == 2 && hasBreaks)
						break;
					next = m;
					ccls = ncls;
				}
				return next > start ? next - start : end - start;
			}
		}
		return k - start;
	}
	
	/**
	 * Truncate a string at a particular line end.
	 * 
	 * @param s the string to truncate
	 * @param font the font to use
	 * @param width the line width
	 * @param lineEnd the truncation mode, which decides where to break the text
	 * @return the truncated string
	 */
	public static String truncate(String s, Font font, int width, int lineEnd) {
		switch (lineEnd) {
			case 3 : //'\u0003'
				return truncateStart(s, font, width);

			case 4 : //'\u0004'
				return truncateEnd(s, font, width);

			case 5 : //'\005'
				return truncateMiddle(s, font, width);
		}
	  int textEnd = findLineEnd(s, 0);
	  int fitEnd;
	  if (lineEnd != 9) {
	    fitEnd = font.breakTextRange(s, 0, textEnd, true, width);
	    if (lineEnd == 0)
	      fitEnd = trailingSpaceCount(s, 0, findWordBreak(s.substring(0, textEnd), 0, fitEnd));
	    else
	    if (lineEnd == 2 && fitEnd < textEnd)
	      fitEnd++;
	  } else
	    fitEnd = textEnd;
	  return s.substring(0, fitEnd);
  }
	
	/**
	 * Determines if a character is 'space-like': spaces, tabs, backspace
	 * and zero-width or directional formatting characters, which are
	 * dropped at the end of a line.
	 * @param c the character to test
	 */
	private static boolean isSpaceLike(char c) {
		switch (c) {
			case 8:
			case 9:
			case 0x20:
			case 0x2000:
			case 0x2001:
			case 0x2002:
			case 0x2003:
			case 0x2004:
			case 0x2005:
			case 0x2006:
			case 0x2008:
			case 0x2009:
			case 0x200A:
			case 0x200B:
			case 0x200E:
			case 0x200F:
			case 0x202A:
			case 0x202B:
			case 0x202C:
			case 0x202D:
			case 0x202E:
			case 0x3000:
				return true;

			default:
				return false;
		}
  }
	
	/**
	 * Truncate a string at its end.
	 * 
	 * @param s the string to truncate
	 * @param font the font to use
	 * @param width the line width
	 * @return the truncated string, with an ellipses if needed
	 */
	public static String truncateEnd(String s, Font font, int width) {
		int fitEnd = findLineEnd(s, 0);
		String line = s.substring(0, fitEnd);
	  if (font.measureWidth(line) > width) {
	    int len = font.breakText(line, true, width - font.measureWidth("..."));
	    if (len == 0)
	      line = "";
	    else
	      line = line.substring(0, len) + "...";
	  }
	  return line; 
  }
	
	/**
	 * Truncate a string in the middle.
	 * 
	 * @param s the string to truncate
	 * @param font the font to use
	 * @param width the line width
	 * @return the truncated string. If the string would be
	 * truncated with less than one character on each side of
	 * the ellipses, the empty string is returned
	 */
	public static String truncateMiddle(String s, Font font, int width) {
		int fitEnd = findLineEnd(s, 0);
		String line = s.substring(0, fitEnd);
	  if (font.measureWidth(line) > width) {
	    int stringWidth = width - font.measureWidth("...");
	    int sideWidth = stringWidth / 2;
	    int stx = font.breakText(line, true, sideWidth);
	    int oss = font.breakText(line, false, sideWidth);
	    if (stx == 0 || oss == 0)
	      line = "";
	    else
	      line = line.substring(0, stx) + "..." + line.substring(line.length() - oss);
	  }
	  return line;
  }
	
	/**
	 * Truncate a string at its start.
	 * 
	 * @param s the string to truncate
	 * @param font the font to use
	 * @param width the line width
	 * @return the truncated string, with an ellipses if needed
	 */
	public static String truncateStart(String s, Font font, int width) {
		int fitEnd = findLineEnd(s, 0);
		String line = s.substring(0, fitEnd);
	  if (font.measureWidth(line) > width) {
	    int stringWidth = width - font.measureWidth("...");
	    int oss = font.breakText(line, false, stringWidth);
	    if (oss == 0)
	      line = "";
	    else
	      line = "..." + line.substring(line.length() - oss);
	  }
	  return line;
  }

	/**
	 * Returns the line break class of a character, as used to index breakTable.
	 */
	private static int breakClass(char ch) {
		int ccls;
		if (ch >= '0' && ch <= '9') {
			ccls = 9; //NU
		} else {
			switch (ch) {
				case '\t':
				case '|':
				case 0x00AD:
				case 0x058A:
				case 0x2000:
				case 0x2001:
				case 0x2002:
				case 0x2003:
				case 0x2004:
				case 0x2005:
				case 0x2006:
				case 0x2008:
				case 0x2009:
				case 0x200A:
				case 0x2010:
				case 0x2012:
				case 0x2013:
					ccls = 13; //BA
					break;
				case '!':
				case '?':
					ccls = 4; //EX
					break;
				case '"':
				case '\'':
				case 0x00AB:
				case 0x00BB:
				case 0x2018:
				case 0x2019:
				case 0x201B:
				case 0x201C:
				case 0x201D:
				case 0x201F:
				case 0x2039:
				case 0x203A:
					ccls = 3; //QU
					break;
				case '$':
				case '+':
				case '\\':
				case 0x00A3:
				case 0x00A4:
				case 0x00A5:
				case 0x00B1:
				case 0x20A0:
				case 0x20A1:
				case 0x20A2:
				case 0x20A3:
				case 0x20A4:
				case 0x20A5:
				case 0x20A6:
				case 0x20A8:
				case 0x20A9:
				case 0x20AA:
				case 0x20AB:
				case 0x20AC:
				case 0x20AD:
				case 0x20AE:
				case 0x20AF:
				case 0x20B0:
				case 0x20B1:
				case 0x20B2:
				case 0x20B3:
				case 0x20B4:
				case 0x20B5:
				case 0x20B7:
				case 0x20B8:
				case 0x20B9:
				case 0x2116:
				case 0x2212:
				case 0x2213:
					ccls = 7; //PR
					break;
				case '%':
				case 0x00A2:
				case 0x00B0:
				case 0x2030:
				case 0x2031:
				case 0x2032:
				case 0x2033:
				case 0x20A7:
				case 0x20B6:
				case 0x2103:
				case 0x2109:
					ccls = 8; //PO
					break;
				case '(':
				case '[':
				case '{':
				case 0x00A1:
				case 0x00BF:
				case 0x201A:
				case 0x201E:
				case 0x2045:
				case 0x207D:
				case 0x208D:
				case 0x2329:
				case 0x2E18:
					ccls = 0; //OP
					break;
				case ')':
				case ']':
					ccls = 2; //CP
					break;
				case ',':
				case '.':
				case ':':
				case ';':
				case 0x037E:
				case 0x0589:
				case 0x2044:
					ccls = 6; //IS
					break;
				case '-':
					ccls = 12; //HY
					break;
				case '/':
					ccls = 5; //SY
					break;
				case '}':
				case 0x207E:
				case 0x208E:
				case 0x232A:
					ccls = 1; //CL
					break;
				case 0x200B:
					ccls = 15; //ZW
					break;
				case 0x2014:
					ccls = 14; //B2
					break;
				case 0x2024:
				case 0x2025:
				case 0x2026:
					ccls = 11; //IN
					break;
				default:
					ccls = 10; //AL
					break;
			}
		}
		return ccls;
	}

	private static int skipNewline(String s, int offset) {
	  int sl = s.length();
	  if (offset >= sl)
	    return offset;
	  else if (sl > offset + 1 && s.charAt(offset) == '\r' && s.charAt(offset + 1) == '\n')
	    return offset + 2;
	  else
	    return offset + 1;
  }
	
	/**
	 * Scans back from the end over space-like characters and returns the
	 * length from start to the last character that is not space-like.
	 */
	private static int trailingSpaceCount(String string, int start, int end) {
		int k;
		for (k = end - 1; k >= start && isSpaceLike(string.charAt(k)); k--);
		return ++k - start;
  }
	
	/**
	 * Split a string along line breaks. For each snippit, split it again
	 * if it is longer than <code>width</code>, measuring the text with
	 * <code>font</code>.
	 */
	public static String[] wrapText(String text, Font font, int width, boolean fitWord,
	    boolean preserveSpacesAfterLinebreak) {
		if (text == null || width == 0)
			return MiscUtil.EMPTY_STRINGS;
		
		ObjectList lines = new ObjectList();
		int length = text.length();
		boolean additionalSpaces = preserveSpacesAfterLinebreak;
		int k = 0;
		while (k < length || additionalSpaces) {
			int end = findLineEnd(text, k);
			String line = text.substring(k, end);
			k = skipNewline(text, end);
			int extraSpaces = k - end;
			if (preserveSpacesAfterLinebreak) {
				additionalSpaces = extraSpaces > 0;
				if (additionalSpaces) {
					StringBuffer buff = new StringBuffer(line.length() + extraSpaces);
					buff.append(line);
					for (int i = 0; i < extraSpaces; i++)
						buff.append(' ');
					
					line = buff.toString();
				}
			}
			
			int lineLength = line.length();
			for (int j = 0; j < lineLength;) {
				int fitEnd = font.breakTextRange(line, j, line.length() - j, true, width);
				fitEnd = Math.max(fitEnd, 1);
				if (fitWord) { 
					int wbfEnd = findWordBreak(line, j, j + fitEnd);
					if (!preserveSpacesAfterLinebreak || wbfEnd < fitEnd)
            fitEnd = wbfEnd;
				}
				fitEnd = Math.max(fitEnd, 1);
				
				// trailing spaces are dropped from the line unless they are preserved
				int lineEnd = preserveSpacesAfterLinebreak ? fitEnd : trailingSpaceCount(line, j, j + fitEnd);
				
				lines.add(line.substring(j, j + lineEnd));
	      j += fitEnd;
	    }
			
			if (lineLength == 0)
	      lines.add("");
		}
		
		return MiscUtil.toArray(lines);
  }
	
	/**
	 * Truncate a string at its end.
	 * 
	 * @param s the string to truncate
	 * @param font the font to use
	 * @param width the line width
	 * @return an array with the truncated string, with an ellipses if needed
	 */
	public static String[] truncateEndAsArray(String string, Font font, int width) {
	  return new String[] {
	    truncateEnd(string, font, width)
	  };
  }
	
	/**
	 * Truncate a string in the middle.
	 * 
	 * @param s the string to truncate
	 * @param font the font to use
	 * @param width the line width
	 * @return an array with the truncated string. If the string would be
	 * truncated with less than one character on each side of
	 * the ellipses, the array holds the empty string
	 */
	public static String[] truncateMiddleAsArray(String string, Font font, int width) {
	  return new String[] {
	    truncateMiddle(string, font, width)
	  };
  }
	
	/**
	 * Truncate a string at its start.
	 * 
	 * @param s the string to truncate
	 * @param font the font to use
	 * @param width the line width
	 * @return an array with the truncated string, with an ellipses if needed
	 */
	public static String[] truncateStartAsArray(String string, Font font, int width) {
	  return new String[] {
	    truncateStart(string, font, width)
	  };
  }
}
