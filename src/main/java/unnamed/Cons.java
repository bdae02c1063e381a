package unnamed;

public final class Cons
{
    /** Maximum lengths of the EditInfoForm text fields. */
    public static final int INFO_SIZE = 128;
    public static final int ADDR_SIZE = 512;
    public static final int COMMENT_SIZE = 10;
    public static final int MESSAGE_SIZE = 100;
    public static final int URL_SIZE = 128;
}
