/*
 * Static helpers for a chat screen. wrapText lays message text out as lines of strings and smiley
 * images, and truncateText and shrinkLabels cut labels to a pixel width. bearing and
 * sphericalDistance turn latitudes and longitudes into a heading and a great-circle distance using
 * the local atan; ln and exp are separate bit-level routines. The other methods format distances,
 * dates and times, send an SMS or open a URL. The only shared state is the static tables, which
 * the shown code only reads: wrapText needs smileyCodes sorted, its switch holding each first
 * character's index range, and smileyImageIds parallel to smileyCodes, while exp reads the
 * sign-indexed ln 2 and rounding tables. formatDistance expects kilometres, the unit
 * sphericalDistance returns.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class ChatUtils {
    // sorted, so that each starting character maps to a contiguous range
    private static String[] smileyCodes = {"$-D", "$D", "%D", "(&)", "(*)", "(?)", "(@)", "(CD)", "(G)", "(I)", "(K)", "(M)", "(P)", "(X)", "(Y)", "(alien)", "(beer)", "(berries)", "(blushlove)", "(bulb)", "(cow)", "(cowboy)", "(d)", "(dove)", "(e)", "(f)", "(h)", "(monkey)", "(moon)", "(mp)", "(music)", "(n)", "(o)", "(ocross)", "(pig)", "(rainbow)", "(skull)", "(ssh)", "(sun)", "(u)", "(y)", "({)", "(})", "(~)", ":$", ":'-<", ":'<", ":(", ":)", ":*", ":-(", ":-)", ":-*", ":-/", ":-<", ":-@", ":-D", ":-E", ":-O", ":-P", ":-]", ":-o", ":-s", ":-x", ":-|", ":/", ":/B", ":<", ":>", ":@", ":D", ":O", ":P", ":S", ":\\", ":]", ":o", ":x", ":|", ";)", ";-)", "<(", ">:-o", ">:o", "B)", "B-)", "BD", "x(", "|-)"};
    /**
     * Entry i is the image id passed to Icons.getSmiley for smileyCodes[i], so aliases share an
     * id; for example ":)" at 48 and ":-)" at 51 both give 0. A new code must go into both arrays
     * at the same sorted position, and the ranges in wrapText's switch must shift to match.
     */
    private static final int[] smileyImageIds = {13, 13, 54, 49, 36, 45, 32, 41, 24, 33, 23, 39, 28, 26, 27, 64, 29, 25, 56, 62, 67, 66, 30, 70, 38, 42, 21, 69, 35, 31, 37, 20, 50, 55, 68, 46, 65, 60, 34, 22, 19, 43, 44, 47, 52, 17, 17, 1, 0, 10, 1, 0, 10, 16, 15, 8, 3, 58, 9, 4, 40, 2, 6, 18, 5, 16, 14, 15, 53, 8, 3, 9, 4, 61, 51, 71, 2, 18, 5, 7, 7, 63, 11, 11, 12, 12, 48, 57, 59};
    /**
     * Indexed by exp's sign bit xsb: +0.5 for positive x and -0.5 for negative x, so the
     * truncating int cast rounds x/ln 2 to the nearest integer.
     */
    private static double[] roundingOffsets = {0.5d, -0.5d};
    /**
     * ln2Hi[i] + ln2Lo[i] is ±ln 2. Keeping the small part apart lets k·ln 2 be subtracted in two
     * steps with less rounding error.
     */
    private static double[] ln2Hi = {0.6931471803691238d, -0.6931471803691238d};
    private static double[] ln2Lo = {1.9082149292705877E-10d, -1.9082149292705877E-10d};

    /**
     * singleLine limits the result to one line ending in "..."; otherwise there is no line limit.
     */
    public static final Vector wrapText(String text, int w, Font f, boolean singleLine) {
        // lines.size() never reaches Integer.MAX_VALUE, so the multi-line form never cuts with
        // "...".
        return wrapText(text, w, f, singleLine ? 1 : Integer.MAX_VALUE);
    }

    /**
     * Returns a Vector of lines, each a Vector of String and Image elements in drawing order,
     * fitting width w in font f. Text breaks at spaces, newlines and "<br>", and long words get a
     * hyphen. A smiley code standing alone between spaces becomes an image. Once visibleLines
     * lines exist, the text stops with "..." where it no longer fits.
     */
    public static final Vector wrapText(String text, int w, Font f, int visibleLines) {
        Vector lines = new Vector();
        Vector lineElements = new Vector();
        lines.addElement(lineElements);
        // Empty text still yields one line holding the empty string, so callers always get at
        // least one line.
        if (text.length() == 0) {
            lineElements.addElement(text);
            return lines;
        }
        // wrapAt is the start of text not yet placed in lineElements. width is the pixel width of
        // what is already placed on the current line, without the text from wrapAt on.
        int wrapAt = 0;
        int width = 0;
        int dotsWidth = f.charWidth('-');
        // True when the current line is the last one allowed, so a forced break ends the result
        // instead of opening a line.
        boolean onLastLine = visibleLines <= 1;
        // Index of the last space that fitted on the current line; it is the preferred break point
        // for a word that overflows.
        int lastSpaceAt = -1;
        int length = text.length();
        int pos;
        for (pos = 0; pos < length; pos++) {
            // range of smileyCodes that may start at this character; smileyStart < 0 means none
            int smileyStart;
            int smileyEnd;
            // Each case sets the inclusive range of smileyCodes starting with this character, and
            // these bounds must follow the sorted array. For example, ':' spans 44 (":$") to 78
            // (":|").
            switch (text.charAt(pos)) {
                case '$':
                    smileyStart = 0;
                    smileyEnd = 1;
                    break;
                case '%':
                    smileyStart = 2;
                    smileyEnd = 2;
                    break;
                case '(':
                    smileyStart = 3;
                    smileyEnd = 43;
                    break;
                case ':':
                    smileyStart = 44;
                    smileyEnd = 78;
                    break;
                case ';':
                    smileyStart = 79;
                    smileyEnd = 80;
                    break;
                case '<':
                    // pos < length - 3 guarantees three more characters, so only a complete "<br>"
                    // is a break. Otherwise '<' may start the smiley "<(" at 81.
                    if (pos < text.length() - 3 && text.charAt(pos + 1) == 'b' && text.charAt(pos + 2) == 'r' && text.charAt(pos + 3) == '>') {
                        if (pos > wrapAt) {
                            String line = text.substring(wrapAt, pos);
                            lineElements.addElement(line);
                            f.stringWidth(line);
                        }
                        // A forced break on the last allowed line ends the result and drops the
                        // remaining text.
                        if (onLastLine) {
                            return lines;
                        }
                        // After text, an extra line holding "" is inserted, so "a<br>b" yields
                        // ["a"], [""], ["b"]. At line start the current line takes the "" instead.
                        // A fresh line follows either way.
                        if (!lineElements.isEmpty()) {
                            lines.addElement(new Vector());
                            lineElements = (Vector) lines.lastElement();
                        }
                        lineElements.addElement("");
                        lines.addElement(new Vector());
                        lineElements = (Vector) lines.lastElement();
                        onLastLine = lines.size() >= visibleLines;
                        // Skips "br>" so that the loop's increment lands after the tag.
                        pos += 3;
                        wrapAt = pos + 1;
                        lastSpaceAt = -1;
                        width = 0;
                        smileyStart = -1;
                        smileyEnd = 0;
                    } else {
                        smileyStart = 81;
                        smileyEnd = 81;
                    }
                    break;
                case '>':
                    smileyStart = 82;
                    smileyEnd = 83;
                    break;
                case 'B':
                    smileyStart = 84;
                    smileyEnd = 86;
                    break;
                case 'x':
                    smileyStart = 87;
                    smileyEnd = 87;
                    break;
                case '|':
                    smileyStart = 88;
                    smileyEnd = 88;
                    break;
                // Same layout as "<br>" above, for a single character, so "a\nb" also gives ["a"],
                // [""], ["b"].
                case '\n':
                    if (pos > wrapAt) {
                        String line = text.substring(wrapAt, pos);
                        lineElements.addElement(line);
                        f.stringWidth(line);
                    }
                    if (onLastLine) {
                        return lines;
                    }
                    if (!lineElements.isEmpty()) {
                        lines.addElement(new Vector());
                        lineElements = (Vector) lines.lastElement();
                    }
                    lineElements.addElement("");
                    lines.addElement(new Vector());
                    lineElements = (Vector) lines.lastElement();
                    onLastLine = lines.size() >= visibleLines;
                    wrapAt = pos + 1;
                    lastSpaceAt = -1;
                    width = 0;
                    smileyStart = -1;
                    smileyEnd = 0;
                    break;
                default:
                    // Reserves room for "..." once the line count has reached visibleLines,
                    // otherwise for a hyphen. Characters handled by the cases above skip this
                    // test; their width enters the substring from wrapAt when a later character is
                    // checked.
                    dotsWidth = lines.size() >= visibleLines ? f.stringWidth("...") : f.charWidth('-');
                    // Example: w 100, width 20 from a smiley, substring 70 and hyphen 5 total 95,
                    // so the character fits.
                    if (width + f.substringWidth(text, wrapAt, (pos - wrapAt) + 1) + dotsWidth <= w) {
                        if (text.charAt(pos) == ' ') {
                            lastSpaceAt = pos;
                        }
                        smileyStart = -1;
                        smileyEnd = 0;
                    } else {
                        // On the last allowed line the text is cut before pos and "..." is
                        // appended, ending the result.
                        if (lines.size() >= visibleLines) {
                            lineElements.addElement(new StringBuffer().append(text.substring(wrapAt, pos)).append("...").toString());
                            return lines;
                        }
                        // Breaking on a space drops the space by starting wrapAt after it.
                        if (text.charAt(pos) == ' ') {
                            lineElements.addElement(text.substring(wrapAt, pos));
                            wrapAt = pos + 1;
                        } else if (pos == text.length() - 1 || text.charAt(pos + 1) == ' ') {
                            // pos ends a word, so its character stays on this line without a
                            // hyphen, and the following space is skipped. At the text's end wrapAt
                            // passes length, and the empty last line is later removed.
                            pos++;
                            lineElements.addElement(text.substring(wrapAt, pos));
                            wrapAt = pos + 1;
                        } else if (pos == 0 || text.charAt(pos - 1) == ' ') {
                            // pos starts a word, so the whole word moves down; at pos 0 this adds
                            // an empty string.
                            lineElements.addElement(text.substring(wrapAt, pos));
                            wrapAt = pos;
                        } else {
                            // -2: a smiley was placed last, -1: no space seen on this line
                            switch (lastSpaceAt) {
                                // After a smiley nothing is added: the line closes and the text
                                // from wrapAt carries to the next line.
                                case -2:
                                    break;
                                case -1:
                                    // With no space to break at, the word is hyphenated before
                                    // pos, and pos's character starts the next line.
                                    lineElements.addElement(new StringBuffer().append(text.substring(wrapAt, pos)).append("-").toString());
                                    wrapAt = pos;
                                    break;
                                default:
                                    // Breaks at the last space. The loop's increment then resumes
                                    // one past the moved word's first character, whose width still
                                    // counts through the substring from wrapAt.
                                    lineElements.addElement(text.substring(wrapAt, lastSpaceAt));
                                    wrapAt = pos = lastSpaceAt + 1;
                                    break;
                            }
                        }
                        // Each break above opens a new line with width 0, since placed elements
                        // stay on the finished line.
                        lines.addElement(new Vector());
                        lineElements = (Vector) lines.lastElement();
                        onLastLine = lines.size() >= visibleLines;
                        width = 0;
                        lastSpaceAt = -1;
                        smileyStart = -1;
                        smileyEnd = 0;
                    }
                    break;
            }
            // Lookup runs only for a code at the text's start or right after a space.
            if (smileyStart >= 0 && (pos == 0 || text.charAt(pos - 1) == ' ')) {
                int smileyId = -1;
                // Needles grow from two characters. When the code found does not start with the
                // needle, no longer code can match and the loop stops. An exact hit is recorded
                // each round, so the longest code wins: in ":/B " the needle ":/" hits 65, ":/B"
                // hits 66, and ":/B " ends the loop.
                int matchEnd = pos + 2;
                while (matchEnd <= length) {
                    String needle = text.substring(pos, matchEnd);
                    int start = smileyStart;
                    int end = smileyEnd;
                    // Lower-bound search. If every code in the range is below the needle, start
                    // stops at smileyEnd and the startsWith test fails.
                    while (start < end) {
                        int mid = (start + end) >> 1;
                        if (smileyCodes[mid].compareTo(needle) < 0) {
                            start = mid + 1;
                        } else {
                            end = mid;
                        }
                    }
                    if (!smileyCodes[start].startsWith(needle)) {
                        break;
                    }
                    if (smileyCodes[start].equals(needle)) {
                        smileyId = start;
                    }
                    matchEnd++;
                }
                // matchEnd overshot by one, so matchEnd - 1 is the character after the last tested
                // prefix. It must be a space or the end, so ":)x" stays text.
                if (smileyId >= 0 && (matchEnd - 1 == text.length() || text.charAt(matchEnd - 1) == ' ')) {
                    // Pending text before the smiley is placed first and its width added, since
                    // width must cover everything on the line.
                    if (pos > wrapAt) {
                        String line = text.substring(wrapAt, pos);
                        lineElements.addElement(line);
                        width += f.stringWidth(line);
                    }
                    Image smiley = Icons.getSmiley(smileyImageIds[smileyId]);
                    // On the last allowed line, a smiley that leaves no room for "..." ends the
                    // result with "..." instead.
                    if (onLastLine) {
                        if (width + Icons.smileyCellSize + f.stringWidth("...") > w) {
                            lineElements.addElement("...");
                            return lines;
                        }
                    } else if (width + Icons.smileyCellSize > w) {
                        // Elsewhere, a smiley that does not fit moves whole to a new line.
                        lines.addElement(new Vector());
                        lineElements = (Vector) lines.lastElement();
                        onLastLine = lines.size() >= visibleLines;
                        width = 0;
                    }
                    // pos is set one before the character after the code, because the loop
                    // increments; the following space then gets the normal width test.
                    wrapAt = matchEnd - 1;
                    pos = wrapAt - 1;
                    lineElements.addElement(smiley);
                    width += Icons.smileyCellSize;
                    // -2 tells the mid-word break not to look back past the smiley for a space.
                    lastSpaceAt = -2;
                }
            }
        }
        // Leftover text from wrapAt is added as is. Otherwise a line left empty by a final break
        // is dropped, so "a\n" gives ["a"], [""].
        if (wrapAt < text.length()) {
            lineElements.addElement(text.substring(wrapAt, pos));
        } else if (lineElements.isEmpty()) {
            lines.removeElementAt(lines.size() - 1);
        }
        return lines;
    }

    /**
     * Keeps the longest prefix whose summed character widths plus dotsCount dots fit w, then
     * appends the dots. Example: w 30, dot width 2, one dot, characters 6 wide: 2 + 4·6 = 26 fits,
     * while a fifth character gives 32, so four characters and "." are returned. If the dots alone
     * exceed w, only the dots remain.
     */
    public static final String truncateText(String text, int w, Font f, int dotsCount) {
        if (f.stringWidth(text) <= w) {
            return text;
        }
        int width = f.charWidth('.') * dotsCount;
        int k = 0;
        while (k < text.length()) {
            int nextWidth = width + f.charWidth(text.charAt(k));
            if (nextWidth > w) {
                break;
            }
            width = nextWidth;
            k++;
        }
        String result = text.substring(0, k);
        for (int dot = 0; dot < dotsCount; dot++) {
            result = new StringBuffer().append(result).append(".").toString();
        }
        return result;
    }

    /**
     * The width estimate is 3 plus each label's width plus 10. When it exceeds w, the selected
     * label stays whole and each other label is cut to an equal share minus 13, with one dot.
     * Example: w 100, three labels, selected 30 wide: (100 - 30 - 10) / 2 - 13 = 17 px each. The
     * result is a new array.
     */
    public static final String[] shrinkLabels(String[] labels, int selectedIndex, int w) {
        int count = labels.length;
        String[] outLabels = new String[count];
        int totalWidth = 3;
        for (int index = 0; index < count; index++) {
            totalWidth += UiStyle.fontSmall.stringWidth(labels[index]);
            totalWidth += 10;
        }
        boolean truncate = totalWidth > w;
        int maxLabelWidth = 0;
        if (truncate) {
            int remaining = (w - UiStyle.fontSmall.stringWidth(labels[selectedIndex])) - 10;
            if (count > 1) {
                maxLabelWidth = (remaining / (count - 1)) - 13;
            }
        }
        for (int index = 0; index < count; index++) {
            outLabels[index] = labels[index];
            if (index != selectedIndex && truncate) {
                outLabels[index] = truncateText(outLabels[index], maxLabelWidth, UiStyle.fontSmall, 1);
            }
        }
        return outLabels;
    }

    /**
     * Initial great-circle bearing from point 1 to point 2, in degrees above -180 up to 180.
     * Inputs are degrees.
     */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double y = Math.sin(Math.toRadians(lon2 - lon1)) * Math.cos(Math.toRadians(lat2));
        double x = (Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))) - ((Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))) * Math.cos(Math.toRadians(lon2 - lon1)));
        double theta;
        // Holds when x is zero or negligible next to y, giving ±90°. Identical points give x = y =
        // 0 and so 90.
        if (x + y == y) {
            theta = y >= 0.0d ? 1.5707963267948966d : -1.5707963267948966d;
        } else {
            double theta2 = atan(y / x);
            // atan alone spans only -90..90, so ±180° moves the angle to the left half-plane; x
            // -1, y 1 gives -45° + 180° = 135°.
            if (x < 0.0d) {
                theta = theta2;
                if (theta2 <= 0.0d) {
                    theta += Math.PI;
                } else {
                    theta -= Math.PI;
                }
            } else {
                theta = theta2;
            }
        }
        return Math.toDegrees(theta);
    }

    /**
     * Mirrors non-positive arguments, so atanReduce only sees non-negative x.
     */
    public static double atan(double x) {
        if (x > 0.0d) {
            return atanReduce(x);
        }
        return -atanReduce(-x);
    }

    /**
     * Splits at tan(π/8) and tan(3π/8), so atanRational gets an argument no larger than about
     * 0.414 in magnitude. Large x uses π/2 − atan(1/x), and the middle band uses π/4 +
     * atan((x−1)/(x+1)); x = 1 gives π/4 + atanRational(0) = π/4.
     */
    private static double atanReduce(double x) {
        if (x < 0.41421356237309503d) {
            return atanRational(x);
        }
        if (x > 2.414213562373095d) {
            return 1.5707963267948966d - atanRational(1.0d / x);
        }
        return 0.7853981633974483d + atanRational((x - 1.0d) / (x + 1.0d));
    }

    /**
     * Rational approximation x·P(x²)/Q(x²) in Horner form. The equal constant terms make the ratio
     * 1 at x = 0, so the result tends to x.
     */
    private static double atanRational(double x) {
        double x2 = x * x;
        double numerator = (((x2 * 16.15364129822302d + 268.42548195503974d) * x2 + 1153.029351540485d) * x2 + 1780.406316433197d) * x2 + 896.7859740366387d;
        double denominator = ((((x2 + 58.95697050844462d) * x2 + 536.2653740312153d) * x2 + 1666.7838148816338d) * x2 + 2079.33497444541d) * x2 + 896.7859740366387d;
        return numerator / denominator * x;
    }

    /**
     * Writes x as 2^k·m, then returns k·ln 2 + ln m, with ln m from a series in f = m − 1 or s =
     * f/(2+f).
     */
    public static double ln(double x) {
        long bits = Double.doubleToLongBits(x);
        // hx holds sign, exponent and the top 20 mantissa bits; lx holds the low 32 bits.
        int hx = (int) (bits >> 32);
        int lx = (int) bits;
        int k = 0;
        if (hx < 1048576) {
            // zero, negative or subnormal argument
            if (((hx & 0x7fffffff) | lx) == 0) {
                return Double.NEGATIVE_INFINITY;
            }
            if (hx < 0) {
                // Negative input: 0/0 gives NaN.
                return (x - x) / 0.0d;
            }
            // Subnormals are scaled by 2^54, offset by k = -54, so the exponent field becomes
            // usable.
            k -= 54;
            x *= 1.8014398509481984E16d;
            hx = (int) (Double.doubleToLongBits(x) >> 32);
        }
        // Infinity or NaN: x + x returns +∞ or NaN.
        if (hx >= 2146435072) {
            return x + x;
        }
        // Unbiased exponent; hx then keeps only the 20 mantissa bits.
        k += (hx >> 20) - 1023;
        hx &= 0xfffff;
        // normalize the mantissa into [sqrt(2)/2, sqrt(2)]
        int normBit = (hx + 614244) & 0x100000;
        // m keeps x's mantissa with exponent field 0x3ff, giving [1, √2), or 0x3fe, giving [√2/2,
        // 1).
        double m = Double.longBitsToDouble(((hx | (normBit ^ 0x3ff00000)) & 0xffffffffL) << 32 | (Double.doubleToLongBits(x) & 0xffffffffL));
        k += normBit >> 20;
        double f = m - 1.0d;
        // The mantissa sits within two units of 1 in its top 20 bits, so |f| is tiny and f − f²/2
        // + f³/3 suffices.
        if ((0xfffff & (hx + 2)) < 3) {
            if (f == 0.0d) {
                // ln 1 is exactly 0. Otherwise x is a power of two: x = 8 gives k = 3 and 3·ln 2 ≈
                // 2.0794.
                if (k == 0) {
                    return 0.0d;
                }
                double dk = k;
                return dk * 0.6931471803691238d + dk * 1.9082149292705877E-10d;
            }
            double r = f * f * (0.5d - f * 0.3333333333333333d);
            if (k == 0) {
                return f - r;
            }
            double dk = k;
            return dk * 0.6931471803691238d - (r - dk * 1.9082149292705877E-10d - f);
        }
        // Uses ln(1+f) = 2·atanh(s), a polynomial in z = s². t2 holds the odd powers of z and t1
        // the even ones.
        double s = f / (f + 2.0d);
        double dk = k;
        double z = s * s;
        int aboveLow = hx - 398458;
        double w = z * z;
        int belowHigh = 440401 - hx;
        double t1 = w * (0.3999999999940942d + w * (0.22222198432149784d + w * 0.15313837699209373d));
        double t2 = z * (0.6666666666666735d + w * (0.2857142874366239d + w * (0.1818357216161805d + w * 0.14798198605116586d)));
        double r = t2 + t1;
        // The OR is positive only when both differences are non-negative and not both zero,
        // meaning hx is in 398458..440401. There f²/2 is kept as a separate term; elsewhere the
        // form f − s(f − R) is used.
        if ((aboveLow | belowHigh) > 0) {
            double hfsq = f * 0.5d * f;
            if (k == 0) {
                return f - (hfsq - s * (hfsq + r));
            }
            return dk * 0.6931471803691238d - (hfsq - (s * (hfsq + r) + dk * 1.9082149292705877E-10d) - f);
        }
        if (k == 0) {
            return f - s * (f - r);
        }
        return dk * 0.6931471803691238d - (s * (f - r) - dk * 1.9082149292705877E-10d - f);
    }

    /**
     * Reduces x = k·ln 2 + r with |r| at most about ln 2/2, approximates e^r rationally, then
     * scales by 2^k in the exponent bits. Example: x = 1 gives k = 1 and hi ≈ 0.307, and the
     * result ≈ 1.359 is doubled to 2.718.
     */
    public static double exp(double x) {
        double hi = 0.0d;
        double lo = 0.0d;
        int k = 0;
        long bits = Double.doubleToLongBits(x);
        int highWord = (int) (bits >> 32);
        int lx = (int) bits;
        int xsb = (highWord >> 31) & 1;
        int hx = highWord & 0x7fffffff;
        // hx is the absolute high word; this branch covers |x| of at least about 709.78.
        if (hx >= 1082535490) {
            if (hx >= 2146435072) {
                // NaN or infinity
                if (((hx & 0xfffff) | lx) != 0) {
                    return x + x;
                }
                if (xsb == 0) {
                    return x;
                }
                return 0.0d;
            }
            // Above about 709.78 the result overflows to +∞; below about −745.13 it underflows to
            // 0.
            if (x > 709.782712893384d) {
                return Double.POSITIVE_INFINITY;
            }
            if (x < -745.1332191019411d) {
                return 0.0d;
            }
        }
        // argument reduction: x = k*ln2 + r
        if (hx > 1071001154) {
            // For 0.5·ln 2 < |x| < 1.5·ln 2, k is 1 − 2·xsb, that is ±1 by sign, with no multiply.
            if (hx < 1072734898) {
                hi = x - ln2Hi[xsb];
                lo = ln2Lo[xsb];
                k = 1 - xsb - xsb;
            } else {
                // The constant is 1/ln 2, and the signed 0.5 makes the truncating cast round: x =
                // −3 gives −4.328 − 0.5, cast to −4.
                k = (int) (x * 1.4426950408889634d + roundingOffsets[xsb]);
                double dk = k;
                hi = x - dk * ln2Hi[0];
                lo = dk * ln2Lo[0];
            }
            // x now holds the reduced r.
            x = hi - lo;
        } else if (hx < 1043333120) {
            // For |x| below 2^-28 this test holds for every such x, so 1 + x is returned.
            if (x + 1.0E300d > 1.0d) {
                return x + 1.0d;
            }
        } else {
            // Otherwise |x| is at most 0.5·ln 2 and needs no reduction.
            k = 0;
        }
        double t = x * x;
        // e^r equals 1 + r + r·c/(2 − c), rearranged in the returns below.
        double c = x - t * (0.16666666666666602d + t * (-0.0027777777777015593d + t * (6.613756321437934E-5d + t * (-1.6533902205465252E-6d + t * 4.1381367970572385E-8d))));
        if (k == 0) {
            return 1.0d - (x * c / (c - 2.0d) - x);
        }
        // lo is applied apart from hi so the split ln 2 keeps its precision.
        double y = 1.0d - (lo - x * c / (2.0d - c) - hi);
        long yBits = Double.doubleToLongBits(y);
        int hy = (int) (yBits >> 32);
        // scale the result by 2^k
        if (k >= -1021) {
            // Adding k << 20 to the high word adds k to the exponent field; since y is near 1,
            // this is exact while the result stays normal.
            return Double.longBitsToDouble(((hy + (k << 20)) & 0xffffffffL) << 32 | (yBits & 0xffffffffL));
        }
        // Below k = −1021 the exponent would leave the normal range, so k + 1000 is added and the
        // result multiplied by 2^-1000.
        return Double.longBitsToDouble(((hy + ((k + 1000) << 20)) & 0xffffffffL) << 32 | (yBits & 0xffffffffL)) * 9.332636185032189E-302d;
    }

    /**
     * Uses the spherical law of cosines on a sphere of radius 6378.7 km, and dividing by 57.2958
     * turns degrees into radians. Example: (0, 0) to (0, 90) gives cosAngle ≈ 0 and angle π/2,
     * about 10 020 km.
     */
    public static final double sphericalDistance(double lat1, double lon1, double lat2, double lon2) {
        double arccos;
        double cosAngle = (Math.sin(lat1 / 57.2958d) * Math.sin(lat2 / 57.2958d)) + (Math.cos(lat1 / 57.2958d) * Math.cos(lat2 / 57.2958d) * Math.cos((lon2 / 57.2958d) - (lon1 / 57.2958d)));
        // A cosine outside [−1, 1] yields a NaN distance.
        if (cosAngle > 1.0d || cosAngle < -1.0d) {
            arccos = Double.NaN;
        } else {
            // arccos is π/2 − arcsin. arcsin is atan(c/√(1−c²)) up to c = 0.7, else π/2 −
            // atan(√(1−c²)/c), so no divisor falls below 0.7. The sign is restored after, as
            // arcsin is odd.
            boolean isNegative = false;
            if (cosAngle < 0.0d) {
                cosAngle = -cosAngle;
                isNegative = true;
            }
            if (cosAngle > 1.0d) {
                arccos = Double.NaN;
            } else {
                double s = Math.sqrt(1.0d - (cosAngle * cosAngle));
                double asin = cosAngle > 0.7d ? 1.5707963267948966d - atan(s / cosAngle) : atan(cosAngle / s);
                if (isNegative) {
                    asin = -asin;
                }
                arccos = asin;
            }
            arccos = 1.5707963267948966d - arccos;
        }
        return arccos * 6378.7d;
    }

    /**
     * -1 becomes "?". Anything up to 0.1 km, including other negatives, becomes "<100 m".
     */
    public static final String formatDistance(double d) {
        if (d == -1.0d) {
            return "?";
        }
        if (d < 1.0d) {
            if (d <= 0.1d) {
                return "<100 m";
            }
            // Here the metre value has three integer digits, so three characters give truncated
            // whole metres: 0.4567 gives "456.7" and then "456 m".
            return new StringBuffer().append(new StringBuffer().append(d * 1000.0d).append("").toString().substring(0, 3)).append(" m").toString();
        }
        String km = new StringBuffer().append(d).append("").toString();
        // From 9 km only the integer part remains (12.345 gives "12 km"). Below that, at most two
        // decimals are cut off, not rounded: 3.14159 gives "3.14 km" and 2.5 gives "2.5 km".
        String shortened = d >= 9.0d ? km.substring(0, km.indexOf(".")) : km.substring(0, Math.min(km.indexOf(".") + 3, km.length()));
        return new StringBuffer().append(shortened).append(" km").toString();
    }

    /**
     * The largest exceeded unit is used and the count floored. Under 60 s gives "0 minutes ago",
     * exactly 86400 s gives "24 hours ago", 7200 s past gives "2 hours ago", and 3 days ahead
     * gives "in 3 days".
     */
    public static String formatTimeAgo(long timeStamp) {
        long now = System.currentTimeMillis() / 1000L;
        boolean inFuture = false;
        // The difference is cast to int, so it must stay within about 68 years.
        int seconds = (int) (now - timeStamp);
        if (seconds < 0) {
            inFuture = true;
            seconds = -seconds;
        }
        int amount;
        String unit;
        if (seconds > 2592000) {
            amount = seconds / 2592000;
            unit = "month";
        } else if (seconds > 86400) {
            amount = seconds / 86400;
            unit = "day";
        } else if (seconds > 3600) {
            amount = seconds / 3600;
            unit = "hour";
        } else {
            amount = seconds / 60;
            unit = "minute";
        }
        // Every amount other than 1, including 0, takes the plural.
        if (amount != 1) {
            unit = new StringBuffer().append(unit).append("s").toString();
        }
        String result;
        if (inFuture) {
            result = new StringBuffer().append("in ").append(amount).append(" ").append(unit).toString();
        } else {
            result = new StringBuffer().append(amount).append(" ").append(unit).append(" ").append("ago").toString();
        }
        return result;
    }

    /**
     * Sends one text SMS through the Wireless Messaging API and reports success, closing the
     * connection on both paths.
     */
    public static boolean sendSms(String phoneNumber, String message) {
        String addr = new StringBuffer().append("sms://").append(phoneNumber).toString();
        MessageConnection smsConnection = null;
        try {
            smsConnection = (MessageConnection) Connector.open(addr);
            TextMessage textMessage = (TextMessage) smsConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            textMessage.setAddress(addr);
            textMessage.setPayloadText(message);
            smsConnection.send(textMessage);
            smsConnection.close();
            return true;
        } catch (Exception ioe) {
            // Any exception from opening, building or sending returns false, after closing the
            // connection if it opened; a failing close also gives false.
            try {
                if (smsConnection != null) {
                    smsConnection.close();
                }
                return false;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * When platformRequest returns true, an info alert asks the user to exit or minimize.
     * Exceptions are swallowed, so the caller sees no failure.
     */
    public static void openUrl(MainCanvas canvas, String url) {
        try {
            if (canvas.nulaz.platformRequest(url)) {
                canvas.showAlert("You need to exit or minimize Loqui if you want to visit the site.", "Info");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the 24-hour field, so 14:07 prints as "14:07" with ':' as sep.
     */
    public static String formatTime(Calendar cal, char sep) {
        StringBuffer timeText = new StringBuffer();
        // The hour is not padded, as in 9:05.
        timeText.append(cal.get(Calendar.HOUR_OF_DAY));
        timeText.append(sep);
        int minute = cal.get(Calendar.MINUTE);
        if (minute < 10) {
            timeText.append("0");
        }
        timeText.append(cal.get(Calendar.MINUTE));
        return timeText.toString();
    }

    /**
     * Returns {date, time} for a Unix time in the default zone. For example, 0 with a UTC default
     * zone, '/' and ':' gives "01/01/70" and "0:00".
     */
    public static String[] formatDate(long timeStamp, int dtFormat, char sep1, char sep2) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        long javaTimeStamp = timeStamp;
        // time stamps are always given in seconds
        javaTimeStamp *= 1000;
        cal.setTime(new Date(javaTimeStamp));
        String[] strings = new String[2];
        StringBuffer dateText = new StringBuffer();
        // MONTH is zero-based, hence the +1. The result is dd/mm/yy plus H:mm, with sep1 in the
        // date and sep2 in the time.
        if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
            dateText.append("0");
        }
        dateText.append(cal.get(Calendar.DAY_OF_MONTH));
        dateText.append(sep1);
        if (cal.get(Calendar.MONTH) + 1 < 10) {
            dateText.append("0");
        }
        dateText.append(cal.get(Calendar.MONTH) + 1);
        dateText.append(sep1);
        // Characters 2 and 3 of the year give its last two digits, which needs a four-digit year.
        dateText.append(String.valueOf(cal.get(Calendar.YEAR)).substring(2, 4));
        strings[0] = dateText.toString();
        strings[1] = formatTime(cal, sep2);
        return strings;
    }
}
