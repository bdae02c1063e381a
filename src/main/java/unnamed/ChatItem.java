package unnamed;

public final class ChatItem
{
    public int chatIndex = 0;
    public Integer messageId;
    public String label;
    public double weight;
    public double scale;

    public ChatItem(int chatIndex, String label)
    {
        this.chatIndex = chatIndex;
        this.label = label;
        // Items built without a message id carry -1.
        this.messageId = new Integer(-1);
    }

    public ChatItem(Integer messageId, int chatId, String label)
    {
        this.messageId = messageId;
        // The chat id is kept in chatIndex.
        this.chatIndex = chatId;
        this.label = label;
    }
}
