package unnamed;

import java.util.Hashtable;

/**
 * A JSON object parsed from text, and the parser shared with JsonArray. Numbers that fit come
 * back as Integer, larger ones as Long, others as Double; strings have their escapes (\\uXXXX
 * included) decoded. Every failure throws a RuntimeException.
 */
public final class JsonObject
{
	/** JSON null. */
	static final Object NULL = new Object()
	{
		public String toString()
		{
			return "null";
		}
	};

	/**
	 * Keys are decoded strings. A repeated key keeps only its last value, because put replaces the
	 * earlier one.
	 */
	private final Hashtable map = new Hashtable();

	public JsonObject(String json)
	{
		// A one-element array so that nested parse calls can move the shared position.
		int[] pos = new int[1];
		skip(json, pos);
		parseInto(json, pos);
	}

	/**
	 * Used by parseValue for nested objects, which parseInto then fills.
	 */
	private JsonObject()
	{
	}

	/**
	 * Precondition: pos is on the '{'. Callers skip blanks first, because expect does not.
	 */
	private void parseInto(String s, int[] pos)
	{
		expect(s, pos, '{');
		skip(s, pos);
		// Empty object "{}". If the input ends right after '{', charAt throws
		// StringIndexOutOfBoundsException, which is a RuntimeException.
		if (s.charAt(pos[0]) == '}')
			pos[0]++;
		else
		{
			while (true)
			{
				skip(s, pos);
				String key = parseString(s, pos);
				skip(s, pos);
				expect(s, pos, ':');
				map.put(key, parseValue(s, pos));
				skip(s, pos);
				// Reads the separator and moves past it, so the error reports pos - 1, the
				// offending character.
				char c = s.charAt(pos[0]++);
				if (c == '}')
					break;
				if (c != ',')
					throw new RuntimeException("JSON: ',' or '}' expected at " + (pos[0] - 1));
			}
		}
	}

	static void skip(String s, int[] pos)
	{
		// Every character up to and including space counts as blank, control characters too. The
		// loop stops at the end of the string.
		while (pos[0] < s.length() && s.charAt(pos[0]) <= ' ')
			pos[0]++;
	}

	static void expect(String s, int[] pos, char c)
	{
		if (s.charAt(pos[0]) != c)
			throw new RuntimeException("JSON: '" + c + "' expected at " + pos[0]);
		pos[0]++;
	}

	/** Parses the value at pos (leading blanks allowed) and moves pos behind it. */
	static Object parseValue(String s, int[] pos)
	{
		skip(s, pos);
		char c = s.charAt(pos[0]);
		if (c == '{')
		{
			JsonObject o = new JsonObject();
			o.parseInto(s, pos);
			return o;
		}
		if (c == '[')
			return new JsonArray(s, pos);
		if (c == '"')
			return parseString(s, pos);
		// Bare word: characters up to the next delimiter or blank. For example, "12]" yields "12"
		// and leaves pos on ']'.
		int start = pos[0];
		while (pos[0] < s.length() && ",:]} \t\r\n".indexOf(s.charAt(pos[0])) < 0)
			pos[0]++;
		String word = s.substring(start, pos[0]);
		if (word.equals("null"))
			return NULL;
		if (word.equals("true"))
			return Boolean.TRUE;
		if (word.equals("false"))
			return Boolean.FALSE;
		// Any other word, the empty one included, goes to parseNumber. A non-numeric word such as
		// "nul" makes Double.parseDouble throw NumberFormatException.
		return parseNumber(word);
	}

	static Object parseNumber(String word)
	{
		// Only words without '.', 'e' or 'E' try the integer path. "42" gives Integer, and
		// "3000000000" is above Integer.MAX_VALUE, so it gives Long. A word that overflows long
		// fails parseLong, is caught, and falls through to Double.
		if (word.indexOf('.') < 0 && word.indexOf('e') < 0 && word.indexOf('E') < 0)
		{
			try
			{
				long l = Long.parseLong(word);
				if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE)
					return new Integer((int) l);
				return new Long(l);
			}
			catch (NumberFormatException e)
			{
			}
		}
		return new Double(Double.parseDouble(word));
	}

	static String parseString(String s, int[] pos)
	{
		// Precondition: pos is on the opening quote. If the string has no closing quote, charAt
		// runs past the end and throws.
		expect(s, pos, '"');
		StringBuffer sb = new StringBuffer();
		while (true)
		{
			char c = s.charAt(pos[0]++);
			if (c == '"')
				return sb.toString();
			if (c != '\\')
			{
				sb.append(c);
				continue;
			}
			c = s.charAt(pos[0]++);
			switch (c)
			{
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'u':
					sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
					pos[0] += 4;
					break;
				// Covers \", \\, \/ and any other escaped character, which is kept as itself.
				default:
					sb.append(c);
			}
		}
	}

	static int toInt(Object v)
	{
		if (v instanceof Integer)
			return ((Integer) v).intValue();
		// Long and Double values are narrowed by a cast. A long keeps only its low 32 bits.
		return (int) toLong(v);
	}

	static long toLong(Object v)
	{
		if (v instanceof Integer)
			return ((Integer) v).intValue();
		if (v instanceof Long)
			return ((Long) v).longValue();
		if (v instanceof String)
		{
			Object n = parseNumber(((String) v).trim());
			if (!(n instanceof Double))
				return toLong(n);
		}
		// The double-to-long cast truncates toward zero.
		return (long) toDouble(v);
	}

	static double toDouble(Object v)
	{
		if (v instanceof Double)
			return ((Double) v).doubleValue();
		if (v instanceof Integer || v instanceof Long)
			return toLong(v);
		if (v instanceof String)
			return Double.parseDouble(((String) v).trim());
		// Reached for Boolean, NULL, JsonArray and JsonObject values.
		throw new RuntimeException("JSON: not a number: " + v);
	}

	private Object value(String key)
	{
		Object v = map.get(key);
		// Stored values are never null, thanks to the NULL sentinel, so null here can only mean a
		// missing key.
		if (v == null)
			throw new RuntimeException("JSON: no key " + key);
		return v;
	}

	/** The value (Integer, Long, Double, String, Boolean, JsonArray, JsonObject), null for JSON null. */
	public Object get(String key)
	{
		Object v = value(key);
		return v == NULL ? null : v;
	}

	public int getInt(String key)
	{
		return toInt(value(key));
	}

	public long getLong(String key)
	{
		return toLong(value(key));
	}

	public double getDouble(String key)
	{
		return toDouble(value(key));
	}

	/** Any value as text: numbers as text, null as "null". */
	public String getString(String key)
	{
		return value(key).toString();
	}

	public JsonArray getArray(String key)
	{
		// Throws ClassCastException when the value is not an array.
		return (JsonArray) value(key);
	}
}
