/*
 * Holds a name, body and timestamp; getTimeText formats the timestamp with ChatUtils.formatDate
 * and joins the date and time parts with a space.
 */
package unnamed;

public final class Record
{
    public String name;
    public String body;
    public long timestamp;

    public Record(String name, String body, long timestamp)
    {
        this(name, body, timestamp, 0.0D, 0.0D);
    }

    private Record(String name, String body, long timestamp, double latitude, double longitude)
    {
        this.name = name;
        this.body = body;
        this.timestamp = timestamp;
    }

    public final String getTimeText()
    {
        String[] parts;
        return (parts = ChatUtils.formatDate(this.timestamp, 1, '/', ':'))[0] + " " + parts[1];
    }
}
