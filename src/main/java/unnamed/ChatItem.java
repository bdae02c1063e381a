package unnamed;

public final class ChatItem
{
    public int chatIndex = 0;
    public Integer messageId;
    public String label;
    public double weight;
    public double scale;

    public ChatItem(int categoryId, String label)
    {
        this.chatIndex = categoryId;
        this.label = label;
        // Categories carry -1 as their feed id.
        this.messageId = new Integer(-1);
    }

    public ChatItem(Integer feedId, int categoryId, String label)
    {
        this.messageId = feedId;
        this.chatIndex = categoryId;
        this.label = label;
    }
}
