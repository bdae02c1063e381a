/*
 * Lets the user choose auto mode (dataVolume 0) or a manual level from 1 to 5. modeChecked mirrors
 * which radio button is on. The left key selects a mode, left and right step the manual level, and
 * paint shows five growing bars with the level's title and description, or a note in auto mode. On
 * exit, settings are saved and a reload is requested when the new setting is auto or above a
 * nonzero earlier manual level.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class VolumeScreen extends ItemList
{
    private boolean[] modeChecked;
    /**
     * dataVolume when the screen opened; onRightKey compares against it.
     */
    private short savedMode;

    public VolumeScreen(MainCanvas canvas)
    {
        super(canvas);
        this.modeChecked = new boolean[2];
        this.savedMode = AppData.dataVolume;
        this.labels = Labels.defaultLabels;
        this.panelTitle = "Set data volume";
        this.items = new String[2];
        this.items[0] = "Auto mode";
        this.modeChecked[0] = AppData.dataVolume == 0;
        this.items[1] = "Manual mode";
        this.modeChecked[1] = AppData.dataVolume != 0;
    }

    /**
     * Choosing manual while in auto starts at level 4. Choosing manual while already in manual
     * keeps the current level.
     */
    public final void onLeftKey()
    {
        if (this.selectedIndex == 0)
        {
            AppData.dataVolume = 0;
            this.modeChecked[1] = false;
            this.modeChecked[0] = true;
        }
        else if (AppData.dataVolume == 0)
        {
            this.modeChecked[1] = true;
            this.modeChecked[0] = false;
            AppData.dataVolume = 4;
        }
    }

    public final void onRightKey()
    {
        AppData.saveSettings();
        // Example: saved 2 and new 4 requests a reload, saved 4 and new 2 doesn't, and saved 0
        // with new 3 doesn't because savedMode 0 is excluded.
        if (AppData.dataVolume == 0 || AppData.dataVolume > this.savedMode && this.savedMode != 0)
        {
            PollingTask.reloadRequested = true;
        }

        this.host.closeSubScreen();
    }

    /**
     * Applies only in manual mode and stops at level 5.
     */
    final void onRight()
    {
        if (this.modeChecked[1] && AppData.dataVolume < 5)
        {
            ++AppData.dataVolume;
        }
    }

    /**
     * Applies only in manual mode and stops at level 1, so manual never reaches 0, the auto value.
     */
    final void onLeft()
    {
        if (this.modeChecked[1] && AppData.dataVolume > 1)
        {
            --AppData.dataVolume;
        }
    }

    public final void paint(Graphics graphics)
    {
        super.paint(graphics);
        if (this.modeChecked[1])
        {
            // Bars start 1.5 tenths of the width in, and each is a tenth wide with a twentieth
            // gap. Each next bar is screenHeight/15 taller and its top is raised by the same
            // amount, so all bottoms line up.
            int barX = (int)((double)(ScreenLayout.screenWidth / 10) * 1.5D);
            int barHeight = ScreenLayout.barHeight;
            int barY = ScreenLayout.barY;
            graphics.setColor(0);

            // five bars, each taller than the one before; filled up to the current level
            for (int level = 1; level <= 5; ++level)
            {
                if (AppData.dataVolume >= level)
                {
                    graphics.setColor(3355443);
                    graphics.fillRoundRect(barX, barY, ScreenLayout.screenWidth / 10, barHeight, 0, 0);
                    graphics.setColor(0);
                }

                graphics.drawRoundRect(barX, barY, ScreenLayout.screenWidth / 10, barHeight, 0, 0);
                barX += ScreenLayout.screenWidth / 10 + ScreenLayout.screenWidth / 20;
                barHeight += ScreenLayout.screenHeight / 15;
                barY -= ScreenLayout.screenHeight / 15;
            }

            // Level 1..5 indexes volumeTitles and volumeDescriptions at 0..4.
            DrawUtil.drawText(graphics, Labels.volumeTitles[AppData.dataVolume - 1], ScreenLayout.screenWidth / 2, (int)(4 * ScreenLayout.screenHeight / 5.0D - (double)UiStyle.fontBoldSmall.getHeight()), UiStyle.fontBoldSmall, 3355443, Graphics.HCENTER);
            DrawUtil.drawText(graphics, Labels.volumeDescriptions[AppData.dataVolume - 1], ScreenLayout.screenWidth / 2, (int)(4 * ScreenLayout.screenHeight / 5.0D), UiStyle.fontBoldSmall, 3355443, Graphics.HCENTER);
        }
        else
        {
            int margin = ScreenLayout.screenWidth / 9;
            DrawUtil.drawLines(graphics, ChatUtils.wrapText("Update frequency is reduced when you are not using the phone in order to maximize battery life.", ScreenLayout.screenWidth - margin - 10, UiStyle.fontSmall, false), margin, ScreenLayout.screenHeight / 2, UiStyle.fontSmall, 3355443);
        }
    }

    /**
     * The selected row gets a dark box and white text, other rows grey text; the checked radio
     * image is drawn over the plain one for the active mode.
     */
    public final void drawItem(Graphics graphics, int count, int index)
    {
        short iconX = (short)ScreenLayout.iconColumnX;
        short rowY = (short)(this.itemY + ScreenLayout.rowSpacing * (index - this.topIndex));
        if (this.selectedIndex == index)
        {
            DrawUtil.fillRoundedBox(graphics, ScreenLayout.screenWidth / 2, rowY, ScreenLayout.contentRight - 1, ScreenLayout.rowSpacing, 0, 0);
        }

        graphics.drawImage(Icons.radioButton, iconX, rowY, Graphics.VCENTER | Graphics.HCENTER);
        if (this.modeChecked[index])
        {
            graphics.drawImage(Icons.radioButtonChecked, iconX, rowY, Graphics.VCENTER | Graphics.HCENTER);
        }

        if (this.selectedIndex == index)
        {
            DrawUtil.drawText(graphics, this.items[index], this.itemX, rowY, UiStyle.fontSmall, 16777215, this.anchor);
        }
        else
        {
            DrawUtil.drawText(graphics, this.items[index], this.itemX, rowY, UiStyle.fontSmall, 3355443, this.anchor);
        }
    }
}
