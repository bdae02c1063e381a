package unnamed;

import java.util.Vector;

/**
 * A JSON array parsed from text; the values are those of JsonObject.
 */
public final class JsonArray
{
	private final Vector items = new Vector();

	public JsonArray(String json)
	{
		this(json, new int[1]);
	}

	JsonArray(String s, int[] pos)
	{
		JsonObject.skip(s, pos);
		JsonObject.expect(s, pos, '[');
		JsonObject.skip(s, pos);
		if (s.charAt(pos[0]) == ']')
			pos[0]++;
		else
		{
			while (true)
			{
				items.addElement(JsonObject.parseValue(s, pos));
				JsonObject.skip(s, pos);
				char c = s.charAt(pos[0]++);
				if (c == ']')
					break;
				if (c != ',')
					throw new RuntimeException("JSON: ',' or ']' expected at " + (pos[0] - 1));
			}
		}
	}

	public int size()
	{
		return items.size();
	}

	public int getInt(int index)
	{
		return JsonObject.toInt(items.elementAt(index));
	}

	/** Any value as text: numbers as text, null as "null". */
	public String getString(int index)
	{
		return items.elementAt(index).toString();
	}

	public JsonArray getArray(int index)
	{
		return (JsonArray) items.elementAt(index);
	}

	public JsonObject getObject(int index)
	{
		return (JsonObject) items.elementAt(index);
	}
}
