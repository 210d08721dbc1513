/*
 * Turns a filter string into an LdapFilter tree, using recursive descent over a hand-written
 * scanner. scanToken reads one token from chars at pos and leaves any text or number in tokenText,
 * tokenInt or tokenLong; peekToken and nextToken add one token of lookahead on top of it.
 * parseOrAnd handles NOT and at most one AND/OR, parsePrimary handles parentheses, constant
 * predicates and comparisons, and parseComparison joins two values with an operator and an
 * optional [c] suffix. Any unexpected character or token throws IllegalArgumentException. pos is
 * never reset, so an instance parses its string only once.
 */
package unnamed;

import java.util.Hashtable;

final class LdapFilterParser
{
		// Token codes:
		private static final int EQ             = 0;
		private static final int NOTEQ          = 1;
		private static final int LE             = 2;
		private static final int GE             = 3;
		private static final int STRING         = 4;
		private static final int VARIABLE       = 5;
		private static final int INT            = 6;
		private static final int LONG           = 7;
		private static final int TRUE           = 8;
		private static final int FALSE          = 9;
		private static final int IDENT          = 10;
		private static final int TRUEPREDICATE  = 11;
		private static final int FALSEPREDICATE = 12;
		private static final int AND            = 13;
		private static final int OR             = 14;
		private static final int NOT            = 15;
		private static final int CONTAINS       = 16;
		private static final int BEGINSWITH     = 17;
		private static final int ENDSWITH       = 18;
		/**
		 * Punctuation codes equal their characters, for example '(' is 40, so scanToken can return
		 * the char itself; these never clash with the codes 0 to 18.
		 */
		private static final int LPAREN         = '(';
		private static final int RPAREN         = ')';
		private static final int LBRACKET       = '[';
		private static final int RBRACKET       = ']';
		private static final int LT             = '<';
		private static final int GT             = '>';

		// Comparison operators:
		private static final int OP_EQ       = 0;
		private static final int OP_NOTEQ    = 1;
		private static final int OP_LT       = 2;
		private static final int OP_LE       = 3;
		private static final int OP_GT       = 4;
		private static final int OP_GE       = 5;
		/**
		 * OP_CONTAINS is the base value; parseComparison derives 7 for BEGINSWITH and 8 for
		 * ENDSWITH from it.
		 */
		private static final int OP_CONTAINS = 6;

		// Comparison mode set by a "[c]" suffix:
		private static final int CASE_INSENSITIVE = 1;

		// Composite filter types:
		private static final int COMPOSITE_AND = 0;
		private static final int COMPOSITE_OR  = 1;
		private static final int COMPOSITE_NOT = 2;

		// Value types:
		private static final int VARIANT_STRING = 0;
		private static final int VARIANT_LONG   = 1;
		private static final int VARIANT_INT    = 2;

		/**
		 * Maps exact, case-sensitive identifier text to token codes; "c" is the only IDENT and is
		 * used inside the [c] suffix, and scanToken rejects any other bare identifier.
		 */
		private static Hashtable TOKEN_KEYWORDS = new Hashtable();

		static
		{
			TOKEN_KEYWORDS.put("AND",            new Integer(AND)           );
			TOKEN_KEYWORDS.put("OR",             new Integer(OR)            );
			TOKEN_KEYWORDS.put("NOT",            new Integer(NOT)           );
			TOKEN_KEYWORDS.put("CONTAINS",       new Integer(CONTAINS)      );
			TOKEN_KEYWORDS.put("c",              new Integer(IDENT)         );
			TOKEN_KEYWORDS.put("TRUE",           new Integer(TRUE)          );
			TOKEN_KEYWORDS.put("FALSE",          new Integer(FALSE)         );
			TOKEN_KEYWORDS.put("TRUEPREDICATE",  new Integer(TRUEPREDICATE) );
			TOKEN_KEYWORDS.put("FALSEPREDICATE", new Integer(FALSEPREDICATE));
			TOKEN_KEYWORDS.put("BEGINSWITH",     new Integer(BEGINSWITH)    );
			TOKEN_KEYWORDS.put("ENDSWITH",       new Integer(ENDSWITH)      );
		}

		/**
		 * Index of the next unread char in chars; it only moves forward.
		 */
		private int pos;

		//Current token:
		private String tokenText;
		private long   tokenLong;
		private int    tokenInt;

		/**
		 * Caches one scanned token, so a peek followed by a next scans the text only once.
		 */
		private int     lookahead;
		private boolean hasLookahead;

		private char[] chars;
		private int    length;

		LdapFilterParser(String text)
		{
			this.chars  = text.toCharArray();
			this.length = chars.length;
		}

		final LdapFilter parse()
		{
			return parseOrAnd();
		}

		private LdapFilter parsePrimary()
		{
			LdapFilter result;

			// Literals and variables start a comparison; because peekToken does not consume the
			// token, parseValue still reads it.
			switch (peekToken())
			{
				case TRUE:
				case FALSE:
				case INT:
				case LONG:
				case STRING:
				case VARIABLE:
					result = parseComparison();
					break;

				case LPAREN:
					nextToken();
					// Parentheses enclose one primary, so the token that follows it must be ')'.
					result = parsePrimary();
					if (RPAREN != nextToken()) //Unexpected token.
						throw new IllegalArgumentException();
					break;

				case TRUEPREDICATE:
					nextToken();
					result = LdapFilter.TRUE;
					break;

				case FALSEPREDICATE:
					nextToken();
					result = LdapFilter.FALSE;
					break;

				case NOT:
					// parseOrAnd consumes the NOT and negates the primary after it.
					result = parseOrAnd();
					break;

				default: //Unexpected token.
					throw new IllegalArgumentException();
			}

			return result;
		}

		private Comparison parseComparison()
		{
			Value value1 = parseValue();
			Value value2;
			int   mode   = 0;
			int   op     = 0;
			int   token  = nextToken();

			switch (token)
			{
				case LE: op = OP_LE; break;
				case LT: op = OP_LT; break;
				case GE: op = OP_GE; break;
				case GT: op = OP_GT; break;
				case CONTAINS:
				case BEGINSWITH:
				case ENDSWITH:
					// Only the three string operators accept the [c] suffix; checking with
					// peekToken means that without a suffix the next value stays unread.
					mode = (LBRACKET == peekToken())? parseSuffix(): 0;
					// Relies on CONTAINS, BEGINSWITH and ENDSWITH being consecutive: BEGINSWITH
					// gives 17 - 16 + 6 = 7.
					op = (token - CONTAINS) + OP_CONTAINS;
					break;

				case EQ: op = OP_EQ; break;
				case NOTEQ: op = OP_NOTEQ; break;
				default: throw new IllegalArgumentException();
			}

			value2 = parseValue();

			return new Comparison(value1, value2, op, mode);
		}

		private LdapFilter parseOrAnd()
		{
			LdapFilter result;

			// NOT applies to a single primary and returns at once, so "NOT $a == 1" becomes one
			// negated comparison with no AND/OR check after it.
			if (NOT == peekToken())
			{
				nextToken();
				result = new CompositeFilter(COMPOSITE_NOT, parsePrimary(), null);
			}
			else
			{
				result = parsePrimary();

				// At most one AND or OR is consumed, and both operands are primaries: "$a == 1 AND
				// $b == 2" yields one CompositeFilter.
				int op = peekToken();

				if (AND == op || OR == op)
				{
					nextToken();
					int type;
					switch (op)
					{
						case AND: type = COMPOSITE_AND; break;
						case OR:  type = COMPOSITE_OR;  break;
						default: throw new IllegalArgumentException();
					}
					LdapFilter filter2 = parsePrimary();
					result = new CompositeFilter(type, result, filter2);
				}
			}

			return result;
		}

		private Value parseValue()
		{
			Value result;

			switch (nextToken())
			{
				case INT:
					result = new Variant(new Integer(tokenInt), VARIANT_INT);
					break;

				case LONG:
					result = new Variant(new Long(tokenLong), VARIANT_LONG);
					break;

				case STRING:
					result = new Variant(tokenText, VARIANT_STRING);
					break;

				case VARIABLE:
					// A '$' with no identifier chars after it leaves tokenText empty, which is
					// rejected here.
					if (tokenText.length() == 0)
						throw new IllegalArgumentException();

					// The name is stored without the '$', because scanToken skipped it before
					// scanIdentifier.
					result = new StringValue(tokenText);
					break;

				case TRUE:
					// TRUE and FALSE map to shared Variant constants instead of new objects.
					result = Variant.TRUE_VALUE;
					break;

				case FALSE:
					result = Variant.FALSE_VALUE;
					break;

				default:
					throw new IllegalArgumentException();
			}

			return result;
		}

		private int parseSuffix()
		{
			// Accepts exactly '[', the keyword c and ']'; any other sequence throws.
			if (LBRACKET != nextToken()) //Unexpected token.
				throw new IllegalArgumentException();

			if (IDENT != nextToken()) //Unexpected token.
				throw new IllegalArgumentException();

			if (RBRACKET != nextToken()) //Unexpected token.
				throw new IllegalArgumentException();

			return CASE_INSENSITIVE;
		}

		private int peekToken()
		{
			int result;

			// Returns the cached token without consuming it; the first peek scans and caches.
			if (hasLookahead)
			{
				result = lookahead;
			}
			else
			{
				result = scanToken();

				lookahead = result;
				hasLookahead = true;
			}

			return result;
		}

		private int nextToken()
		{
			int result;

			// Consumes the cached token if there is one, otherwise scans a fresh token.
			if (hasLookahead)
			{
				result = lookahead;
				hasLookahead = false;
			}
			else
			{
				result = scanToken();
			}

			return result;
		}

		private int scanToken()
		{
			int result;
			int length = this.length;

			for (;;)
			{
				if (pos >= length)
				{
					// -1 marks the end of input; no parser case accepts it, so a truncated filter
					// throws.
					result = -1;
					break;
				}

				char c = chars[pos];
				switch (c)
				{
					// A lone '!' or '=' returns its char code, which no parser case accepts; only
					// "!=" and "==" are operators.
					case '!':
						pos++;
						if (pos < length && chars[pos] == '=')
						{
							pos++;
							result = NOTEQ;
						}
						else
						{
							result = c;
						}
						break;

					case '=':
						pos++;
						if (pos < length && chars[pos] == '=')
						{
							pos++;
							result = EQ;
						}
						else
						{
							result = c;
						}
						break;

					// A '<' or '>' becomes LE or GE when '=' follows it, otherwise LT or GT.
					case '<':
						pos++;
						result = LT;
						if (pos < length && chars[pos] == '=')
						{
							pos++;
							result = LE;
						}
						break;

					case '>':
						pos++;
						result = GT;
						if (pos < length && chars[pos] == '=')
						{
							pos++;
							result = GE;
						}
						break;

					case '(':
					case ')':
					case '[':
					case ']':
						result = c;
						pos++;
						break;

					case ' ':
					case '\t':
						pos++;
						continue; //Skip whitespace.

					// A sign starts a number; a '+' or '-' with no digits after it scans as INT 0.
					case '+':
					case '-':
					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
						result = scanNumber();
						break;

					case '\'':
						// Skips the opening quote so that scanQuotedString starts at the content.
						pos++;
						result = scanQuotedString();
						break;

					default:
						// A '$' starts a variable whose name follows the identifier rules.
						if (c == '$')
						{
							pos++;
							scanIdentifier();
							result = VARIABLE;
						}
						else
						{
							// Any other char must begin a keyword; a char that cannot be part of
							// an identifier yields text that is not in the table, so it throws.
							scanIdentifier();

							Integer keyword = (Integer)TOKEN_KEYWORDS.get(tokenText);
							if (null == keyword)
								throw new IllegalArgumentException();

							result = keyword.intValue();
						}
						break;
				}

				break;
			}

			return result;
		}

		private int scanQuotedString()
		{
			int p = pos;
			int n = length;
			char[] chars = this.chars;
			StringBuffer buffer = new StringBuffer();

			for (; p < n; p++)
			{
				char c = chars[p];

				// Only \\ and \' are escapes and any other escaped char throws; a backslash as the
				// very last char is appended literally.
				if (c == '\\' && p + 1 < n)
				{
					p++;
					if (chars[p] == '\\')
						buffer.append('\\');
					else if (chars[p] == '\'')
						buffer.append('\'');
					else
						throw new IllegalArgumentException();
				}
				else if (c == '\'')
				{
					// Moves pos past the closing quote.
					pos = p + 1;
					tokenText = buffer.toString();
					return STRING;
				}
				else
				{
					buffer.append(c);
				}
			}

			// No closing quote was found, so the whole rest is consumed and the scan fails.
			pos = n;
			throw new IllegalArgumentException();
		}

		private void scanIdentifier()
		{
			int start = pos;
			int p = pos;
			int n = length;
			char[] chars = this.chars;

			for (; p < n; p++)
			{
				char c = chars[p];
				// Letters and '_' are allowed anywhere and digits only after the first char, so
				// "x1_y" is one identifier.
				if ((c < 'a' || c > 'z') &&
					(c < 'A' || c > 'Z') && 
					 c != '_' &&
					(p == start || c < '0' || c > '9'))
				{
					break;
				}
			}

			pos = p;
			tokenText = new String(chars, start, p - start);
		}

		private int scanNumber()
		{
			int n = length;
			int p = pos;
			long value = 0;
			int  sign;

			char c = chars[p];
			if (c == '-')
			{
				sign = -1;
				p++;
			}
			else if (c == '+')
			{
				sign = +1;
				p++;
			}
			else
			{
				sign = +1;
			}

			while (p < n)
			{
				c = chars[p];
				if (c < '0' || c > '9')
				{
					break;
				}
				// Digits build a positive magnitude, and the sign is applied after the loop.
				value = (value * 10) + (c - '0');
				p++;
			}

			pos = p;

			int result;
			value *= sign;

			// Values that fit in an int become INT, others LONG: 3000000000 gives LONG,
			// -2147483648 gives INT.
			if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
			{
				tokenLong = value;
				result = LONG;
			}
			else
			{
				tokenInt = (int)value;
				result = INT;
			}

			return result;
		}
}
