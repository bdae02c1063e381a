package unnamed;

public final class ChatItem
{
    public int catId = 0;
    public Integer feedNo;
    public String label;
    public double feedCount;
    public double selectedCount;

    public ChatItem(int categoryId, String label)
    {
        this.catId = categoryId;
        this.label = label;
        // Categories carry -1 as their feed id.
        this.feedNo = new Integer(-1);
    }

    public ChatItem(Integer feedId, int categoryId, String label)
    {
        this.feedNo = feedId;
        this.catId = categoryId;
        this.label = label;
    }
}
