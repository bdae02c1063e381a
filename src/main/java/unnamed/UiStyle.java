package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Shared UI constants: size values, int-array templates, fonts and a few global values.
 */
public final class UiStyle {

    /** Size values (px). */
    public static int maxWidth = 128;
    public static int maxHeight = 512;

    public static int minStep = 10;

    public static int defaultWidth = 100;

    public static int screenLimit = 128;

    public static int pageRows = 7;

    /** {0, 524288}. */
    public static final int[] boundsA = new int[] {0, (256 * 2) << 10};

    public static final int[] paddingA = new int[] {15, 12};

    /** Zeroed int[4]. */
    public static final int[] locationFieldTypes = new int[] {0, 0, 0, 0};

    /** {70, 15, 70, 60}. */
    public static final int[] locationFieldMaxLengths = new int[] {40 + 30, 50 - 35, 40 + 30, 60};

    /** Zeroed int[2]. */
    public static final int[] offsetsZero = new int[] {0, 0};

    /** {20, 160}. */
    public static final int[] rangeA = new int[] {10 * 2, 80 * 2};

    public static final int[] smsFieldTypes = new int[] {3, 0};

    /** {18, 70}. */
    public static final int[] smsFieldMaxLengths = new int[] {18, 35 * 2};

    // ---- Fonts ------------------------------------------------------------------------------

    /** Small plain font. */
    public static final Font fontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static { Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM); } // result not kept

    /** Large plain font. */
    public static final Font fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    /** Small bold font. */
    public static final Font fontBoldSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /** Medium bold font. */
    public static final Font fontBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** Large bold font. */
    public static final Font fontBoldLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    /** Small underlined font. */
    public static final Font fontUnderline = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);

    // ---- Global values ----------------------------------------------------------------------

    public static int mode = 0;

    public static int state = 0;

    public static int acceptKnownBuddy = 1;
    public static int acceptNewBuddy = 2;

    /** Delay value of 1500. */
    public static int refreshDelay = 3 * 500;

    /** Comments per page of the place info's comments tab (sent as am=; Newer/Older move st= by it). */
    public static int commentsPerPage = 10;
}
