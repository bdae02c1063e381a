/*
 * Base panel that fills a white box at panelX and panelY with the given width and height, then
 * draws a tiled title bar, a black border and panelTitle centered with a one-pixel black shadow.
 * BaseCanvas paints its own content after that. Subclasses set panelTitle and may change the
 * geometry and anchor fields.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TitledPanel extends BaseCanvas
{
    protected String panelTitle;
    protected int width;
    protected int height;
    protected int panelX;
    protected int panelY;
    private int titleCenterX;
    protected int anchor;
    protected Font titleFont;

    public TitledPanel(MainCanvas canvas)
    {
        super(canvas);
        this.title = null;
        this.titleFont = UiStyle.fontLarge;
        this.panelX = ScreenLayout.rowInset;
        this.panelY = ScreenLayout.rowInset;
        this.width = ScreenLayout.contentRight;
        this.height = ScreenLayout.listBottom;
        this.titleCenterX = ScreenLayout.screenWidth / 2;
        this.anchor = Graphics.HCENTER;
    }

    public void paint(Graphics graphics)
    {
        graphics.setColor(16777215);
        graphics.fillRect(this.panelX, this.panelY, this.width, this.height);
        this.drawTitle(graphics);
        // The clip is reset to the full screen before the superclass paints, so the title-bar clip
        // can't cut later drawing.
        graphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        super.paint(graphics);
    }

    protected final void drawTitle(Graphics graphics)
    {
        // The clip limits the title bar to 1.2 row heights; it is restored to the full screen
        // afterwards.
        graphics.setClip(this.panelX, this.panelY, this.width, (int)((double)ScreenLayout.rowSpacing * 1.2D));

        // The image is drawn at every x from the right edge to the left, which tiles it across the
        // panel whatever the image width.
        for (int x = this.width + this.panelX; x > this.panelX; --x)
        {
            graphics.drawImage(Icons.iconBar, x, this.panelY, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        graphics.setColor(0);
        graphics.drawRect(this.panelX, this.panelY, this.width, this.height);
        // shadow first, then the title in white on top
        DrawUtil.drawText(graphics, this.panelTitle, this.titleCenterX - 1, this.panelY + (int)((double)ScreenLayout.rowSpacing * 0.6D) - 1, UiStyle.fontBoldLarge, 0, Graphics.HCENTER);
        DrawUtil.drawText(graphics, this.panelTitle, this.titleCenterX, this.panelY + (int)((double)ScreenLayout.rowSpacing * 0.6D), UiStyle.fontBoldLarge, 16777215, Graphics.HCENTER);
    }
}
