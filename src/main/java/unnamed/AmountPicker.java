/*
 * Lets the user pick one of five amounts and save it as AppData.publicItemCount. The constructor
 * turns the stored count into a 1-based selectedIndex, and the arrow handlers keep that index
 * within 1 to choices.length. paint draws one bar per choice and fills those up to the selection,
 * then prints the chosen amount. onRightKey writes the amount back, sets
 * PollingTask.refreshRequested, saves the settings and closes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AmountPicker extends TitledPanel
{
    private short selectedIndex = -1;
    private int[] choices = { 10, 25, 50, 75, 100 };

    public AmountPicker(MainCanvas mainCanvas)
    {
        super(mainCanvas);

        // A matching count sets the index to its position plus one, so a stored 50 gives 3.
        for(int i = 0, ii = choices.length; i < ii; i++)
            if (choices[i] == AppData.publicItemCount)
                selectedIndex = (short) (i + 1);
        // selectedIndex is 1-based; fall back to the first choice
        if (selectedIndex == -1)
            selectedIndex = 1;

        labels = Labels.STATE_PICKER;
        panelTitle = "#Public Items";
    }

    public final void onLeftKey() { }

    public final void onRightKey()
    {
        try
        {
            // The chosen amount is stored in publicItemCount before saving, so the saved settings hold
            // the new value.
            AppData.publicItemCount = (short) choices[selectedIndex-1];
            PollingTask.refreshRequested = true;
            AppData.saveSettings();
            // If any step throws, the exception is swallowed and the later steps are skipped, so a
            // failed save leaves the screen open.
            host.closeSubScreen();
        }
        catch (Exception e)
        {
        }
    }

    final boolean onUp()
    {
            // Stopping at choices.length keeps selectedIndex-1 a valid array index.
            if (selectedIndex < choices.length)
            {
                selectedIndex++;
            }

        return true;
    }
    
    final void onRight()
    {
            if (selectedIndex < choices.length)
            {
                selectedIndex++;
            }
    }

    final boolean onDown()
    {
            // Stopping at 1 keeps selectedIndex-1 from going below 0.
            if (selectedIndex > 1)
            {
                selectedIndex--;
            }

        return true;
    }
    
    final void onLeft()
    {
            if (selectedIndex > 1)
            {
                selectedIndex--;
            }
    }

    public final void paint(Graphics g)
    {
        super.paint(g);

        // draw bars:
        int barWidth = (int)(ScreenLayout.screenWidth / 10 * 1.5);
        int barHeight = ScreenLayout.barHeight;
        // On a 240-wide screen barWidth is 36, so the first bar starts 36 pixels in.
        int barX = barWidth;
        int barY = ScreenLayout.barY;
        g.setColor(0x000000);
        for(int i = 1; i < choices.length + 1; i++)
        {
            if (i <= selectedIndex)
            {
                g.setColor(0x333333);
                g.fillRoundRect(barX, barY, ScreenLayout.screenWidth / 10, barHeight, 0, 0);
                g.setColor(0x000000);
            }

            g.drawRoundRect(barX, barY, ScreenLayout.screenWidth / 10, barHeight, 0, 0);
            // Each bar is a tenth of the height taller and starts that much higher, so
            // barY+barHeight stays fixed and the bottoms line up.
            barX += ScreenLayout.screenWidth / 10 + ScreenLayout.screenWidth / 20;
            barHeight += ScreenLayout.screenHeight / 10;
            barY -= ScreenLayout.screenHeight / 10;
        }
        
        // draw explanation text:
        String shown = "You will receive up to:";
        // The label sits one font height above the four-fifths line, where the amount is drawn.
        int textY = (int)(ScreenLayout.screenHeight * 4 / 5.0 - UiStyle.fontBoldSmall.getHeight());
        DrawUtil.drawText(g, shown,
            ScreenLayout.screenWidth / 2, textY, UiStyle.fontBoldSmall,
                    0x333333, Graphics.HCENTER);

        // draw selected amount:
        shown = String.valueOf(choices[selectedIndex-1]);
        textY = (int)(ScreenLayout.screenHeight * 4  / 5.0);
        DrawUtil.drawText(g, shown,
            ScreenLayout.screenWidth / 2, textY, UiStyle.fontBoldSmall,
                    0x333333, Graphics.HCENTER);        

        shown = String.valueOf(choices[selectedIndex-1]);
        textY = (int)(ScreenLayout.screenHeight * 4  / 5.0);
        DrawUtil.drawText(g, shown,
            ScreenLayout.screenWidth / 2, textY, UiStyle.fontBoldSmall,
                    0x333333, Graphics.HCENTER);
    }
}
