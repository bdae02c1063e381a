/*
 * Animates a progress bar with no end point. Each paint draws a grey track and places a slider
 * whose offset from center is sliderPosition percent of the track width the slider doesn't cover.
 * It then moves the slider 2 steps, wrapping from above 50 back to -50. White rectangles over both
 * ends hide any slider part past the track, and a frame is drawn around it. An optional image and
 * AppData.toastText are drawn at fixed spots, and key presses are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingBar extends BaseCanvas
{
    /**
     * Slider offset in percent, kept within -50..50 by the wrap in paint.
     */
    private short sliderPosition;
    Image image;

    public LoadingBar(MainCanvas canvas)
    {
        super(canvas);
        this.sliderPosition = -50;
        canvas.requestRepaint(40);
    }

    public void paint(Graphics graphics)
    {
        super.paint(graphics);
        DrawUtil.fillCenteredRect(graphics, ScreenLayout.centerX, ScreenLayout.centerY, ScreenLayout.trackWidth, ScreenLayout.barHeight, 10066329);
        DrawUtil.fillCenteredRect(graphics, ScreenLayout.centerX + 2, ScreenLayout.centerY + 1, ScreenLayout.trackWidth, ScreenLayout.barHeight - 2, 13421772);

        // Example: trackWidth 100, sliderWidth 20 and position -50 give centerX - 40, so the
        // slider's center sweeps across the 80 free pixels.
        int sliderX = ScreenLayout.centerX + this.sliderPosition * (ScreenLayout.trackWidth - ScreenLayout.sliderWidth) / 100;
        DrawUtil.fillCenteredRect(graphics, sliderX, ScreenLayout.centerY, ScreenLayout.sliderWidth, ScreenLayout.barHeight, 0);
        DrawUtil.fillCenteredRect(graphics, sliderX - 1, ScreenLayout.centerY - 1, ScreenLayout.sliderWidth - 2, ScreenLayout.barHeight - 2, 10066329);
        DrawUtil.fillCenteredRect(graphics, sliderX, ScreenLayout.centerY, ScreenLayout.sliderWidth - 2, ScreenLayout.barHeight - 2, 3355443);
        // the slider runs from -50 to 50, then starts over
        this.sliderPosition += 2;
        if (this.sliderPosition > 50)
        {
            this.sliderPosition = -50;
        }
        graphics.setColor(16777215);
        // Drawn after the slider, these white blocks cover one slider width beyond each end of the
        // track.
        graphics.fillRect(ScreenLayout.centerX - ScreenLayout.trackWidth / 2 - ScreenLayout.sliderWidth, ScreenLayout.centerY - ScreenLayout.barHeight / 2, ScreenLayout.sliderWidth, ScreenLayout.barHeight);
        graphics.fillRect(ScreenLayout.centerX + ScreenLayout.trackWidth / 2, ScreenLayout.centerY - ScreenLayout.barHeight / 2, ScreenLayout.sliderWidth, ScreenLayout.barHeight);
        DrawUtil.drawFrame(graphics, ScreenLayout.centerX, ScreenLayout.centerY, ScreenLayout.trackWidth, ScreenLayout.barHeight, 0);
        if (this.image != null)
        {
            graphics.drawImage(this.image, ScreenLayout.screenWidth / 2, ScreenLayout.screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (AppData.toastText != null)
        {
            DrawUtil.drawText(graphics, AppData.toastText, ScreenLayout.trackLeft, ScreenLayout.trackTextY, UiStyle.fontBoldSmall, 3355443, Graphics.LEFT);
        }
    }

    public final void handleKey(int key)
    {
    }
}
