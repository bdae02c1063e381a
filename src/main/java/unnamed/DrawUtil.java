/*
 * Static drawing helpers for MIDP Graphics, shared by the screens. They draw text on a baseline
 * that textY derives from a middle y, center-anchored boxes, a beveled scroll bar, a two-tone
 * label bubble, the header bar with clock and status icons, a toast box, per-entry status, avatar
 * and gender icons, an animated loading label, and rows that mix Strings and Images. The only
 * state of its own is dotTick and dots, which drawLoading advances on each call. Most helpers
 * leave the color and font they set on g, so callers set their own before drawing; drawBubble is
 * the only one that restores both.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil
{
    /**
     * Counts drawLoading calls between dots; dots holds the zero to three dots shown after
     * "Loading".
     */
    private static int dotTick = 0;
    private static String dots = "";

    /**
     * Moves y down by a quarter of the font height before text is drawn with a BASELINE anchor;
     * callers such as OptionsScreen pass a row's center y here. For a 16 px font, y 50 gives
     * baseline 54.
     */
    private static int textY(int y, Font f) { return y + f.getHeight() / 4; }

    /**
     * Leaves f and color set on g. BASELINE is ORed into anchor, so callers pass only a horizontal
     * anchor such as LEFT or HCENTER; adding a vertical one as well would make an anchor
     * combination MIDP rejects.
     */
    public static void drawText(Graphics g, String text, int x, int y, Font f, int color, int anchor)
    {
        g.setFont(f);
        g.setColor(color);
        g.drawString(text, x, textY(y, f), Graphics.BASELINE | anchor);
    }

    /**
     * x and y are the frame's center; the last argument is not read and the outline is always
     * black. With an odd width the integer halving puts the extra pixel on the right, e.g. width 9
     * at x 50 spans 46 to 55.
     */
    public static void drawFrame(Graphics g, int x, int y, int width, int height, int ignored)
    {
        g.setColor(0x000000);
        g.drawRect(x - width / 2, y - height / 2, width, height);
    }

    /**
     * Same center-based placement as drawFrame, but filled: width 9 at x 50 fills columns 46 to
     * 54.
     */
    public static void fillCenteredRect(Graphics g, int x, int y, int width, int height, int color)
    {
        g.setColor(color);
        g.fillRect(x - width / 2, y - height / 2, width, height);
    }

    /**
     * radius is used for both arc width and arc height, and 0 gives square corners.
     */
    public static void fillRoundedBox(Graphics g, int x, int y, int width, int height, int radius, int color)
    {
        g.setColor(color);
        g.fillRoundRect(x - width / 2, y - height / 2, width, height, radius, radius);
    }

    /**
     * The track is barWidth wide from x, y; the grip's top and height are fractions of height
     * given by pos and pageSize relative to contentSize. Example: height 100, pos 5, pageSize 8,
     * contentSize 20 gives grip top y + 25 and grip height 100 - 12/20*100 = 40.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int height, int pageSize, int pos, int contentSize)
    {
        g.setColor(0xeeeeee);
        g.fillRect(x, y, ScreenLayout.barWidth, height);
        g.setColor(0x000000);
        // The outline sits one pixel outside the fill on every side.
        g.drawRect(x - 1, y - 1, ScreenLayout.barWidth + 1, height + 1);
        double gripY = y + (double)pos / contentSize * (double)height;
        // When everything fits, visibleCount equals contentSize and the grip fills the whole
        // track: contentSize 5 with pageSize 8 gives grip height equal to height.
        int visibleCount = pageSize;
        if(contentSize < visibleCount)
            visibleCount = contentSize;
        double gripH = (double)height - (double)(contentSize - visibleCount) / contentSize * (double)height;
        g.setColor(0x999999);
        g.fillRect(x + 1, (int)gripY, ScreenLayout.barWidth - 2, (int)gripH);
        // Light top and left edges and dark right and bottom edges give the grip a raised look;
        // each edge ends at gripY + gripH - 1.
        g.setColor(0xffffff);
        g.drawLine(x + 1, (int)gripY, x + 1, (int)(gripY + gripH - 1));
        g.drawLine(x + 1, (int)gripY, x + ScreenLayout.barWidth - 2, (int)gripY);
        g.setColor(0x333333);
        g.drawLine(x + ScreenLayout.barWidth - 2, (int)gripY, x + ScreenLayout.barWidth - 2, (int)(gripY + gripH - 1));
        g.setColor(0x333333);
        g.drawLine(x + 1, (int)(gripY + gripH - 1), x + ScreenLayout.barWidth - 2, (int)(gripY + gripH - 1));
    }

    /**
     * Only text, x, y and height are used; the three ignored arguments are not read. Width is the
     * text's width in fontBoldSmall plus 10, so text 12 px wide gives a 22 px box, and null text
     * gives an empty 10 px box. The color and font of g are saved first and restored at the end.
     */
    public static void drawBubble(Graphics g, String text, boolean ignored1, int x, int y, int ignored2, int height, boolean ignored3)
    {
        int oldColor = g.getColor();
        Font oldFont = g.getFont();
        int width = (text == null ? 0 : UiStyle.fontBoldSmall.stringWidth(text)) + 10;
        int clipX = g.getClipX(); int clipY = g.getClipY(); int clipWidth = g.getClipWidth(); int clipHeight = g.getClipHeight();
        g.setColor(0x333333);
        g.fillRoundRect(x, y, width, height, 8, 8);
        // Clipping to the lower half makes the second fill repaint only that half black over the
        // grey, giving a two-tone box.
        g.setClip(x, y + height / 2, width, height);
        g.setColor(0x000000);
        g.fillRoundRect(x, y, width, height, 8, 8);
        // The caller's clip is put back before the outline, so the border is drawn around the
        // whole box.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.setColor(0x000000);
        g.drawRoundRect(x, y, width, height, 8, 8);

        if(text != null)
        {
            g.setColor(0xffffff);
            g.setFont(UiStyle.fontBoldSmall);
            g.drawString(text, x + width / 2 + 1, textY(y + height / 2, UiStyle.fontBoldSmall), Graphics.BASELINE | Graphics.HCENTER);
        }

        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    /**
     * canvas is not read. Draws, in order, a background strip, the clock with a shadow, the
     * unread-message icon right of the clock, the visibility icon left of it, a crossed-out signal
     * icon when there is no signal, and the first location icon at the far left.
     */
    public static void drawHeader(Graphics g, MainCanvas canvas)
    {
        int centerX = ScreenLayout.screenWidth / 2;
        // Draws topLeftFrame anchored at its right edge once for every x from screenWidth down to
        // 1, so the copies overlap one pixel apart and cover the full width.
        for(int i = ScreenLayout.screenWidth; i > 0; --i)
            g.drawImage(Icons.topLeftFrame, i, 0, Graphics.TOP | Graphics.RIGHT);

        g.setColor(0xffffff);
        // Vertical center of the header row: itemHeight 20 and listRowHeight 14 give (20 - 7) / 2
        // = 6.
        int centerY = (ScreenLayout.itemHeight - ScreenLayout.listRowHeight / 2) / 2;
        String time= ChatUtils.formatTime(Calendar.getInstance(TimeZone.getDefault()), ':');

        try
        {
            // A black copy one pixel up and left is drawn first, then the white copy on top, as a
            // drop shadow; any exception from drawing is swallowed so the icons below still draw.
            drawText(g, time, centerX - 1, centerY - 1, UiStyle.fontBoldSmall, 0x000000, Graphics.HCENTER);
            drawText(g, time, centerX , centerY, UiStyle.fontBoldSmall, 0xffffff, Graphics.HCENTER);
        } catch(Exception e)
        { }

        // offsetX2 is a quarter of five sixths of the width: width 240 gives offsetX 40, sideX 200
        // and offsetX2 50. Icons sit at centerX ± (offsetX2 + timeWidth) and at centerX ± 2 *
        // offsetX2.
        int offsetX = ScreenLayout.screenWidth / 6, sideX = ScreenLayout.screenWidth - offsetX, offsetX2 = sideX / 4;
        boolean hasMessages = AppData.unreadChatIds != null && AppData.unreadChatIds.size() > 0;
        // Half the width of the text after the first ':' (the "34" of "12:34"); it pushes the two
        // inner icons outward from the center. If time has no ':', indexOf returns -1 and the
        // whole string is measured.
        int timeWidth = UiStyle.fontBoldSmall.stringWidth(time.substring(time.indexOf(":") + 1, time.length())) / 2;

        if(hasMessages)
            g.drawImage(Icons.messageIcon, centerX + offsetX2 + timeWidth, centerY, Graphics.VCENTER | Graphics.RIGHT);
        else
            g.drawImage(Icons.noUnreadIconBarIcon, centerX + offsetX2 + timeWidth, centerY, Graphics.VCENTER | Graphics.RIGHT);

        // A myVisibility outside 0 to 2 draws no icon.
        switch(AppData.myVisibility)
        {
            case 0:
                g.drawImage(Icons.userUndercoverIcon, centerX - offsetX2 - timeWidth, centerY, Graphics.VCENTER | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(Icons.onlineIcon, centerX - offsetX2 - timeWidth, centerY, Graphics.VCENTER | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(Icons.userOnlineIcon, centerX - offsetX2 - timeWidth, centerY, Graphics.VCENTER | Graphics.LEFT);
                break;
        }

        // Without a signal, the signal icon is shown crossed out.
        if(!AppData.hasSignal)
        {
            // At width 240 the signal icon's right edge is at 120 + 100 = 220, and the blocked
            // overlay is drawn on the same spot.
            g.drawImage(Icons.mediumSignalIcon, centerX + offsetX2 * 2, centerY, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(Icons.blockedSelectedOverlay, centerX + offsetX2 * 2, centerY, Graphics.VCENTER | Graphics.RIGHT);
        }

        // The location slot always shows locationIcons[0]; at width 240 its left edge is at 20.
        g.drawImage(Icons.locationIcons[0], centerX - offsetX2 * 2, centerY, Graphics.VCENTER | Graphics.LEFT);
    }

    /**
     * Does nothing while toastText is empty. Otherwise it draws the text in a grey box 20 px tall,
     * flush with the right edge at y listRowHeight; the box is the text width plus 10 wide.
     */
    public static void drawStatusText(Graphics g)
    {
        if(!AppData.toastText.equals(""))
        {
            g.setColor(0x999999);
            g.setFont(UiStyle.fontSmall);
            int textWidth = UiStyle.fontSmall.stringWidth(AppData.toastText) + 10;
            int boxY = ScreenLayout.listRowHeight;
            // The clip is one pixel wider and taller than the fill because drawRect's right and
            // bottom edges fall at x + width and y + 20.
            g.setClip(ScreenLayout.screenWidth - textWidth, boxY, textWidth + 1, 21);
            g.fillRect(ScreenLayout.screenWidth - textWidth, boxY, textWidth, 20);
            g.setColor(0x333333);
            g.drawRect(ScreenLayout.screenWidth - textWidth, boxY, textWidth, 20);
            // A TOP anchor with its top at boxY + 10 - fontHeight / 2 centers the text vertically
            // in the box; x is the box's middle.
            g.drawString(AppData.toastText, ScreenLayout.screenWidth - textWidth / 2, (boxY + 10) - UiStyle.fontSmall.getHeight() / 2, Graphics.TOP  | Graphics.HCENTER);
            // The clip is reset to the full screen, not to the clip in effect before the call.
            g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        }
    }

    /**
     * Every image is centered on x, y, so overlays stack on the base icon in draw order, with the
     * last one on top. Type 3 shows the user's own visibility, using the same three icons as the
     * header.
     */
    public static void drawStatusIcons(Graphics g, int x, int y, GeoCache cache)
    {
        // Type 8 and type 3 ignore online. Other types use online, and offline entries always
        // get the friend overlay. buddyStatus 2 adds the blocked overlay.
        if(cache.type == 8)
        {
            // Type 8 always gets the online icon with both the friend and add overlays.
            g.drawImage(Icons.onlineIcon, x, y, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(Icons.friendOverlay, x, y, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(Icons.addOverlay, x, y, Graphics.VCENTER | Graphics.HCENTER);
        }
        else if(cache.type == 3)
        {
            switch(AppData.myVisibility)
            {
                case 0:
                    g.drawImage(Icons.userUndercoverIcon, x, y, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                case 1:
                    g.drawImage(Icons.onlineIcon, x, y, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                case 2:
                    g.drawImage(Icons.userOnlineIcon, x, y, Graphics.VCENTER | Graphics.HCENTER);
                    break;
            }
        }
        else
        {
            if(cache.online)
            {
                g.drawImage(Icons.onlineIcon, x, y, Graphics.VCENTER| Graphics.HCENTER);
                // Among online entries, only type 0 gets the friend overlay.
                if(cache.type == 0)
                    g.drawImage(Icons.friendOverlay, x, y, Graphics.VCENTER| Graphics.HCENTER);
                if(cache.buddyStatus == 2)
                    g.drawImage(Icons.blockedSelectedOverlay, x, y, Graphics.VCENTER| Graphics.HCENTER);
            }
            else
            {
                g.drawImage(Icons.offlineIcon, x, y, Graphics.VCENTER| Graphics.HCENTER);
                g.drawImage(Icons.friendOverlay, x, y, Graphics.VCENTER| Graphics.HCENTER);
                if(cache.buddyStatus == 2)
                    g.drawImage(Icons.blockedSelectedOverlay, x, y, Graphics.VCENTER| Graphics.HCENTER);
            }
        }
    }

    /**
     * A loaded image is drawn alone and the method returns. Otherwise the default avatar is drawn,
     * plus the refresh icon when hasImage and imageQueued are both true, centered half the width
     * and height of amountPublicItemsIcon in from the avatar's top-left corner.
     */
    public static void drawAvatar(Graphics g, int x, int y, GeoCache cache)
    {
        if(cache.image != null)
        {
            g.drawImage(cache.image, x, y, Graphics.VCENTER| Graphics.HCENTER);
            return;
        }

        g.drawImage(Icons.defaultAvatar, x, y, Graphics.VCENTER| Graphics.HCENTER);
        if(cache.hasImage && cache.imageQueued)
            g.drawImage(Icons.refreshIcon, x - (GeoCache.avatarWidth / 2) + Icons.amountPublicItemsIcon.getWidth() / 2, y - (GeoCache.avatarHeight / 2) +  Icons.amountPublicItemsIcon.getHeight() / 2, Graphics.VCENTER| Graphics.HCENTER);
    }

    public static void drawGenderIcon(Graphics g, int x, int y, GeoCache cache)
    {
        // Genders other than 1 and 2 use the fallback image 45.
        if(cache.gender == 1)
            g.drawImage(Icons.getSmiley(27), x, y, Graphics.VCENTER| Graphics.HCENTER);
        else if(cache.gender == 2)
            g.drawImage(Icons.getSmiley(26),  x, y, Graphics.VCENTER| Graphics.HCENTER);
        else
            g.drawImage(Icons.getSmiley(45), x, y, Graphics.VCENTER| Graphics.HCENTER);
    }

    /**
     * Every fifth call adds a dot and a fourth dot clears them, so the suffix cycles through "",
     * ".", ".." and "..." every 20 calls. x comes from the width of "Loading" alone, so the word
     * stays put as the dots are added.
     */
    public static void drawLoading(Graphics g)
    {
        ++dotTick;
        if(dotTick > 4)
        {
            dotTick = 0;
            dots += ".";
            if(dots.length() > 3)
                dots = "";
        }

        drawText(g, "Loading" + dots, ScreenLayout.screenWidth / 2 - UiStyle.fontBold.stringWidth("Loading") / 2, ScreenLayout.bottomY, UiStyle.fontBold, 0x333333, Graphics.LEFT);
    }

    /**
     * lines is a Vector of rows, each itself a Vector of String and Image parts for drawRichRow.
     * Rows are the font height + 2 apart, so a 14 px font puts them at y, y + 16 and y + 32. Color
     * is set once here because drawRichRow does not change it.
     */
    public static void drawLines(Graphics g, Vector lines, int x, int y, Font f, int color)
    {
        g.setColor(color);
        g.setFont(f);
        int lineCount = lines.size(), lineHeight = f.getHeight() + 2;
        for(int i = 0; i < lineCount; i++)
        {
            Vector segments = (Vector)lines.elementAt(i);
            drawRichRow(g, segments, x, y + i * lineHeight, f);
        }
    }

    public static void drawRichText(Graphics g, Vector segments, int x, int y, Font f, int color)
    {
        g.setColor(color);
        g.setFont(f);
        drawRichRow(g, segments, x, y, f);
    }

    /**
     * Walks the parts left to right from x. A String is drawn on the baseline from textY and
     * advances the cursor by its width. An Image is vertically centered on y and advances the
     * cursor by smileyCellSize, whatever its own width. Other objects are skipped without moving
     * the cursor.
     */
    private static void drawRichRow(Graphics g, Vector segments, int x, int y, Font f)
    {
        int cursorX = x;
        int textY = textY(y, f);
        g.setFont(f);
        int segmentCount = segments.size();
        for(int i = 0; i < segmentCount; i++)
        {
            Object part = segments.elementAt(i);
            if(part instanceof String)
            {
                g.drawString((String)part, cursorX, textY, Graphics.BASELINE | Graphics.LEFT);
                cursorX += f.stringWidth((String)part);
            }
            else if(part instanceof Image)
            {
                g.drawImage((Image)part, cursorX, y, Graphics.VCENTER | Graphics.LEFT);
                cursorX += Icons.smileyCellSize;
            }
        }
    }
}
