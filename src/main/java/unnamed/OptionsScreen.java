/*
 * An options list with two tabs. onEnter fills itemNames, icons and overlayIcons for the tab in
 * selectedTab. onUp and onDown move focusIndex with wrap-around while keeping scrollOffset and
 * windowPos in step, paint draws the visible window, and handleAction turns the focused row into a
 * navigate call or a setting change. Those list fields are not declared here and are shared by
 * every method. paint indexes icons and overlayIcons by row, so onEnter must run first; the
 * constructor calls it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * List screen with two tabs chosen by selectedTab: 0 shows the option rows and 1 the sub-option
 * rows. Each tab has its own labels, icons and overlays, which are rebuilt by onEnter.
 */
public final class OptionsScreen extends ItemListScreen2
{
    /**
     * Parallel to itemNames: row i draws icons[i] with overlayIcons[i] on top. Both arrays are
     * rebuilt on each onEnter.
     */
    private Image[] icons = null;
    private Image[] overlayIcons = null;
    /**
     * firstGreyRow and secondGreyRow are first-tab rows that are drawn in grey text and select
     * Labels.hintHighlight. maxRows keeps visibleRows from construction and decides in paint
     * whether the scroll bar is shown.
     */
    private int firstGreyRow = 2, secondGreyRow = 3, maxRows;

    public OptionsScreen(MainCanvas host)
    {
        super(host);

        labels = Labels.hintNormal;
        tabLabels = Labels.tabTitles;
        maxRows = ScreenLayout.visibleRows;
        onEnter();
    }
    
    /**
     * On the first tab, focusIndex 0 gives case 1, which points currentPlace at myPlace and opens
     * screen 216, and focusIndex 8 gives case 9, the password toggle. The grey rows 2 and 3 map to
     * cases 3 and 4, which have no branch, so selecting them does nothing.
     */
    final void handleAction() {
        switch (this.selectedTab) {
            case 0:
                // the cases of the first tab are numbered one above the focused row
                switch (this.focusIndex + 1) {
                    case 0:
                        this.host.navigate((short)326);
                        break;
                    case 1:
                        AppData.currentPlace = AppData.myPlace;
                        this.host.navigate((short)216);
                        break;
                    case 2:
                        // sessionId stays null until sign-in ends. Until then the alert is shown
                        // and the method returns before any navigation.
                        if (AppData.sessionId == null) {
                            this.host.showAlert("Please wait until the signing in process has ended to do this action", "Info");
                            return;
                        }
                        VisibilityScreen.returnScreenId = 6;
                        this.host.navigate((short)202);
                        break;
                    case 5:
                        this.host.navigate((short)214);
                        break;
                    case 6:
                        this.host.navigate((short)215);
                        break;
                    case 7:
                        this.host.navigate((short)231);
                        break;
                    case 8:
                        this.host.navigate((short)234);
                        break;
                    case 9:
                        // Flips the setting and stores it with saveUser before refreshAll; row 8's
                        // label and overlay are only rebuilt when onEnter runs.
                        AppData.rememberPassword = !AppData.rememberPassword;
                        AppData.saveUser();
                        this.host.refreshAll();
                }
                break;
            case 1:
                // The second tab's cases use focusIndex itself, with no offset.
                switch (this.focusIndex) {
                    case 0:
                        this.host.navigate((short)207);
                        break;
                    case 1:
                        this.host.navigate((short)232);
                        break;
                    case 2:
                        this.host.navigate((short)201);
                        break;
                    case 3:
                        this.host.navigate((short)223);
                        break;
                    case 4:
                        this.host.navigate((short)228);
                }
        }
    }

    public final void onLeftKey()
    {
        handleAction();
    }

    /**
     * windowPos is the focused row's place inside the visible window. Moving up from the window's
     * top row scrolls by lowering scrollOffset instead of windowPos. Returns false when there are
     * no items; unlike onDown, it does not call repaint.
     */
    final boolean onUp()
    {
        if(itemNames != null)
        {
            if(focusIndex > 0)
            {
                focusIndex--;

                if(windowPos == 0)
                    scrollOffset--;
                else
                    windowPos--;
            }
            else
            {
                // Wraps from the first row to the last: with 12 items and 7 visible rows,
                // scrollOffset becomes 5 and windowPos 6, so the last row shows at the bottom.
                focusIndex = itemNames.length - 1;
                if(itemNames.length <= ScreenLayout.visibleRows)
                {
                    scrollOffset = 0;
                    windowPos = itemNames.length - 1;
                }
                else
                {
                    scrollOffset = itemNames.length - ScreenLayout.visibleRows;
                    windowPos = ScreenLayout.visibleRows - 1;
                }
            }
            updateHint();
            return true;
        }
        else
            return false;
    }

    final boolean onDown()
    {
        if(itemNames != null)
        {
            if(focusIndex < itemNames.length - 1)
            {
                focusIndex++;

                // The window scrolls once focus passes its last row: with scrollOffset 0 and 7
                // visible rows, focusIndex 7 gives scrollOffset 1 and leaves windowPos unchanged.
                if(focusIndex == scrollOffset + ScreenLayout.visibleRows)
                    scrollOffset++;
                else
                    windowPos++;
            }
            else
            {
                // Wrapping from the last row back to the top resets all three positions.
                focusIndex = 0;
                scrollOffset = 0;
                windowPos = 0;
            }
            updateHint();
            repaint();
            return true;
        }
        else
            return false;
    }

    /**
     * itemNames is set to the Labels array itself, not a copy, so writing index 8 changes
     * Labels.optionLabels for every user of it. Index 8 is the password row, whose label and
     * overlay follow rememberPassword.
     */
    public final void onEnter()
    {
        // updateHint reads only selectedTab and focusIndex, so it can run before itemNames is
        // replaced.
        updateHint();
        switch(selectedTab)
        {
            case 0:
                itemNames = Labels.optionLabels;

                if(AppData.rememberPassword)
                    itemNames[8] = "Remember password ON";
                else
                    itemNames[8] = "Remember password OFF";

                icons = new Image[Labels.optionLabels.length];
                icons[0] = Icons.userOnlineIcon;
                icons[1] = Icons.userOnlineIcon;
                icons[2] = Icons.mediumSignalIcon;
                icons[3] = Icons.mediumSignalIcon;
                icons[4] = Icons.soundIcon;
                icons[5] = Icons.vibrateIcon;
                icons[6] = Icons.zoomIcon;
                icons[7] = Icons.amountPublicItemsIcon;
                icons[8] = Icons.passwordIcon;

                overlayIcons = new Image[Labels.optionLabels.length];
                overlayIcons[0] = Icons.emptyOverlay;
                overlayIcons[1] = Icons.statusOverlay;
                overlayIcons[2] = Icons.emptyOverlay;
                overlayIcons[3] = Icons.emptyOverlay;
                overlayIcons[4] = Icons.emptyOverlay;
                overlayIcons[5] = Icons.emptyOverlay;
                overlayIcons[6] = Icons.emptyOverlay;
                overlayIcons[7] = Icons.emptyOverlay;
                if(AppData.rememberPassword)
                    overlayIcons[8] = Icons.emptyOverlay;
                else
                    overlayIcons[8] = Icons.blockedSelectedOverlay;

                break;
            case 1:
                itemNames = Labels.subOptionLabels;

                icons = new Image[Labels.subOptionLabels.length];
                icons[0] = Icons.dataCounterIcon;
                icons[1] = Icons.viewablePublicMapItemsIcon;
                icons[2] = Icons.dataVolumeIcon;
                icons[3] = Icons.amountPublicItemsIcon;
                icons[4] = Icons.viewablePublicMapItemsIcon;

                overlayIcons = new Image[Labels.subOptionLabels.length];
                overlayIcons[0] = Icons.emptyOverlay;
                overlayIcons[1] = Icons.statusOverlay;
                overlayIcons[2] = Icons.emptyOverlay;
                overlayIcons[3] = Icons.emptyOverlay;
                overlayIcons[4] = Icons.statusOverlay;
        }
    }

    /**
     * Draws at most visibleRows rows, starting at scrollOffset. A row's center y is itemHeight +
     * listRowHeight * (i - scrollOffset) + contentTop. For example, 20 + 14*2 + 10 = 58 for the third
     * visible row.
     */
    public final void paint(Graphics g)
    {
        super.paint(g);
        int rows = ScreenLayout.visibleRows;

        // With fewer items than visibleRows, only that many rows are drawn, so indexing stays
        // inside itemNames.
        if(itemNames.length < ScreenLayout.visibleRows)
            rows = itemNames.length;

        // i runs over absolute item indices from scrollOffset, and i - scrollOffset is the row's
        // slot on screen.
        for(int i = scrollOffset, length = i + rows; i < length; i++)
        {
            if((i == focusIndex) && hasFocus)
            {
                // The focused row gets a black full-width bar and its text in white through
                // itemRenderer.drawScrolling, which is given the width left after the column
                // start, the scroll bar and 5 px.
                DrawUtil.fillRoundedBox(g, ScreenLayout.screenWidth / 2, ScreenLayout.itemHeight + (ScreenLayout.listRowHeight * (i - scrollOffset)) + ScreenLayout.contentTop, ScreenLayout.screenWidth, ScreenLayout.listRowHeight, 0, 0x0);
                itemRenderer.drawScrolling(g, itemNames[i], ScreenLayout.screenWidth - ScreenLayout.barWidth - ScreenLayout.columnStart - 5, ScreenLayout.columnStart, ScreenLayout.itemHeight + (ScreenLayout.listRowHeight * (i - scrollOffset)) + ScreenLayout.contentTop, UiStyle.fontBoldSmall, 0xffffff, ScreenLayout.scrollStep, hasFocus);
            }
            else
            {
                String itemText = ChatUtils.truncateText(itemNames[i], (ScreenLayout.screenWidth - ScreenLayout.columnStart), UiStyle.fontSmall, 3);
                // Striping uses the absolute index, so the grey background stays with its item as
                // the list scrolls.
                if((i % 2) == 0)
                    DrawUtil.fillRoundedBox(g, ScreenLayout.screenWidth / 2, ScreenLayout.itemHeight + (ScreenLayout.listRowHeight * (i - scrollOffset)) + ScreenLayout.contentTop, ScreenLayout.screenWidth, ScreenLayout.listRowHeight, 0, 0xeeeeee);

                int textColor = 0x333333;
                // Grey text applies only on the first tab.
                if(selectedTab == 0 && (i == firstGreyRow || i == secondGreyRow))
                    textColor = 0x999999;
                DrawUtil.drawText(g, itemText, ScreenLayout.columnStart, ScreenLayout.itemHeight + (ScreenLayout.listRowHeight * (i - scrollOffset)) + ScreenLayout.contentTop, UiStyle.fontSmall, textColor, Graphics.LEFT);
            }
            // The icon and overlay are drawn for every visible row, focused or not.
            g.drawImage(icons[i], ScreenLayout.listIconX, ScreenLayout.itemHeight + (ScreenLayout.listRowHeight * (i - scrollOffset)) + ScreenLayout.contentTop,  Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(overlayIcons[i], ScreenLayout.listIconX, ScreenLayout.itemHeight + (ScreenLayout.listRowHeight * (i - scrollOffset)) + ScreenLayout.contentTop,  Graphics.VCENTER | Graphics.HCENTER);
        }
        
        // The scroll bar appears only when there are more items than maxRows and the list has
        // focus; it gets scrollOffset as the position and visibleRows as the page size.
        if((itemNames.length > maxRows) && hasFocus)
            DrawUtil.drawScrollBar(g, ScreenLayout.topRightX, (ScreenLayout.itemHeight - (ScreenLayout.listRowHeight / 2) + 2) + ScreenLayout.contentTop - 2, ScreenLayout.scrollBarHeight, ScreenLayout.visibleRows, scrollOffset, itemNames.length);
    }

    /**
     * First-tab grey rows get Labels.hintHighlight; every other row, and every row of the second
     * tab, gets hintNormal.
     */
    private void updateHint()
    {
        if(selectedTab == 0)
        {
            if(focusIndex == firstGreyRow || focusIndex == secondGreyRow)
                labels = Labels.hintHighlight;
            else
                labels = Labels.hintNormal;
        }
        else
            labels = Labels.hintNormal;
    }
}
