package unnamed;

public final class Cons
{
    /** Maximum lengths of the EditInfoForm text fields. */
    public static final int INFO_SIZE = 128;
    public static final int LONG_INFO_SIZE = 512;
    public static final int BIRTH_DATE_SIZE = 10;
    public static final int COMMENT_SIZE = 100;
    public static final int URL_SIZE = 128;
}
