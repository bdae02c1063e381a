/*
 * Holds one chat list entry. The two-argument constructor builds a category with feed id -1, and
 * the three-argument one builds a feed with a given feed id.
 */
package unnamed;

public final class ChatItem
{
    public int categoryId = 0;
    public Integer feedId;
    public String label;
    public double feedCount;
    public double selectedCount;

    public ChatItem(int categoryId, String label)
    {
        this.categoryId = categoryId;
        this.label = label;
        // Categories carry -1 as their feed id.
        this.feedId = new Integer(-1);
    }

    public ChatItem(Integer feedId, int categoryId, String label)
    {
        this.feedId = feedId;
        this.categoryId = categoryId;
        this.label = label;
    }
}
