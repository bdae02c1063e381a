/*
 * Draws one line of text clipped to a given width and, when the text is wider than that, scrolls
 * it left as a marquee across repeated draws. Both draw methods cache the text and layout and
 * restart the scroll only when the text changes. Later calls with animate set request another
 * repaint in 100 ms and move the text one step through advance. The scroll holds at the start for
 * 15 steps, stops once the end of the text reaches the right edge, and then starts over.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText {
    private int offset;
    /**
     * Scroll position in pixels; negative values are the pause before scrolling starts.
     */
    private int position;
    private int scrollStep;
    private MainCanvas canvas;
    private String text;
    private int width;
    private int x;
    private int y;
    private Font font;
    private int color;
    private Vector lines;
    private int textWidth;
    /**
     * True while the cache holds the wrapped form; drawScrolling clears it, so switching methods
     * rebuilds the cache.
     */
    private boolean wrapped;
    private boolean overflows;

    public ScrollingText(MainCanvas host) {
        this.offset = 0;
        this.position = -15;
        this.scrollStep = 1;
        this.canvas = null;
        this.text = null;
        this.font = null;
        this.wrapped = false;
        this.overflows = false;
        this.canvas = host;
    }

    public final void reset() {
        this.canvas.repaintPending = false;
        this.offset = 0;
        // Restarts with a 15-step pause, so the text holds still before it scrolls.
        this.position = -15 * this.scrollStep;
        this.text = null;
    }

    public final void drawScrolling(Graphics gc, String text, int width, int x, int y, Font font, int color, int step, boolean animate) {
        this.wrapped = false;
        if (this.text == null || !this.text.equals(text)) {
            this.text = text;
            this.width = width;
            this.x = x;
            this.y = y;
            this.font = font;
            this.color = color;
            this.textWidth = this.font.stringWidth(text);
            if (this.textWidth <= this.width) {
                this.overflows = false;
                this.canvas.repaintPending = false;
            } else {
                this.overflows = true;
                // Text that does not fit keeps the canvas repainting every 100 ms so it can
                // scroll; text that fits clears the pending repaint.
                this.canvas.requestRepaint(100);
            }
            this.offset = 0;
            this.scrollStep = step;
            this.position = -15 * this.scrollStep;
        } else if (this.overflows && animate) {
            if (!this.canvas.repaintPending) {
                this.canvas.requestRepaint(100);
            }
            this.advance();
        }
        // Clipping to the box hides the part of the text shifted left of x by the offset.
        gc.setClip(this.x, 0, width, ScreenLayout.screenHeight);
        DrawUtil.drawText(gc, this.text, this.x - this.offset, this.y, this.font, this.color, Graphics.LEFT);
        gc.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    }

    public final void drawWrapped(Graphics gc, String text, int width, int x, int y, Font font, int color, int step, boolean animate) {
        if (!this.wrapped || this.lines == null || this.text == null || !this.text.equals(text)) {
            this.wrapped = true;
            this.text = text;
            // The first element of the result is a list of text strings and smiley parts; the
            // width is the sum of all parts.
            Vector result = ChatUtils.wrapText(this.text, 10000, font, true);
            this.lines = (Vector) result.firstElement();
            this.offset = 0;
            this.x = x;
            this.width = width;
            this.font = font;
            this.color = color;
            this.textWidth = 0;
            int size = this.lines.size();
            for (int i = 0; i < size; ++i) {
                if (this.lines.elementAt(i) instanceof String) {
                    this.textWidth += font.stringWidth((String) this.lines.elementAt(i));
                } else {
                    // non-text parts are smiley icons
                    this.textWidth += Icons.smileyCellSize;
                }
            }
            if (this.textWidth <= this.width) {
                this.overflows = false;
                this.canvas.repaintPending = false;
            } else {
                this.overflows = true;
                this.canvas.requestRepaint(100);
            }
            this.scrollStep = step;
            this.position = -15 * this.scrollStep;
        } else if (this.overflows && animate) {
            if (!this.canvas.repaintPending) {
                this.canvas.requestRepaint(100);
            }
            this.advance();
        }
        gc.setClip(this.x, 0, width, ScreenLayout.screenHeight);
        DrawUtil.drawRichText(gc, this.lines, this.x - this.offset, y, this.font, this.color);
        gc.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    }

    /**
     * Moves one step, waits at offset 0 during the negative pause, and follows the position only
     * while the end of the text is still past the right edge. With width 100, text width 130 and
     * step 2: the position starts at -30 and reaches 0 after 15 steps; the offset then follows 2,
     * 4 and so on up to 32 and stays there. At position 62, 130-62+30 is less than 100, so the
     * position goes back to -30.
     */
    private void advance() {
        this.position += this.scrollStep;
        if (this.textWidth - this.position + 15 * this.scrollStep < this.width) {
            this.position = -(15 * this.scrollStep);
        }
        if (this.position <= 0) {
            this.offset = 0;
            return;
        }
        if (this.width + this.position - this.scrollStep <= this.textWidth) {
            this.offset = this.position;
        }
    }
}
