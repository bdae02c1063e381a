/*
 * Shows a popup menu of numbered actions and runs whichever one the user picks. The constructor
 * turns each action code into a label, an icon and an overlay in parallel arrays, then sizes the
 * box and places it above the left or right soft-key arrow. paint draws the visible rows, and onUp
 * and onDown move the highlight through a scrolling window of rows. onLeftKey and onActivate hand
 * the selected code to the static performAction. That method checks for a session, then mostly
 * navigates or sets static fields on AppData, ChatForm, ChatScreen, InfoScreen and other screens.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Options popup whose rows are held in parallel arrays indexed by row: actionCodes, enabled,
 * itemLabels, icons and iconOverlays.
 */
public final class ActionMenu extends Popup {
    /**
     * Side the menu opens from: 0 anchors it to the left arrow and text, and any other value
     * anchors it to the right.
     */
    private int alignment;

    /**
     * Set when there are more items than ScreenLayout.maxVisibleRows. It adds a scroll bar column
     * to the width and lets the window scroll.
     */
    private boolean scrollable = false;

    /**
     * Codes that performAction dispatches on, one per row; the array length fixes the number of
     * rows.
     */
    private short[] actionCodes;

    /**
     * Per-row flags. Disabled rows are drawn grey and onLeftKey ignores them. paint fills a null
     * array with true.
     */
    private boolean[] enabled;

    private String[] itemLabels;
    private Image[] icons, iconOverlays;

    /**
     * Absolute index of the highlighted row. onUp and onDown keep selectedIndex equal to
     * scrollOffset plus visibleCursor.
     */
    private int selectedIndex = 0;
    /**
     * Index of the first row shown. It stays between 0 and itemCount minus visibleCount, so
     * scrollOffset plus visibleCount never passes the last row.
     */
    private int scrollOffset = 0;
    /**
     * Position of the highlight inside the visible window, from 0 to visibleCount minus 1.
     */
    private int visibleCursor = 0;
    /**
     * Rows drawn at once: the screen's maximum, cut down to itemCount when the list is shorter.
     */
    private int visibleCount;
    private int itemCount;

    private int menuWidth;
    private int menuHeight;
    private int titleHeight;
    private int menuX;
    private int menuY;
    /**
     * Graphics.LEFT or Graphics.RIGHT, used with VCENTER for icons and alone for labels, so rows
     * grow away from the chosen edge.
     */
    private int anchor;
    private int textX;
    private int rowStartY;
    /**
     * Anchor x for icons: 3 pixels in from the left edge, or 3 in from the right edge when
     * right-aligned.
     */
    private int iconX;

    /**
     * Title is cut to fit the screen width in the bold small font before any width is measured, so
     * the menu never widens for an overlong title.
     */
    public ActionMenu(MainCanvas mainCanvas, int alignment, short[] actionCodes, boolean[] enabled, String title) {
        super(mainCanvas);

        this.alignment = alignment;

        this.actionCodes = actionCodes;
        this.enabled = enabled;
        // Assigns the inherited labels field from the shared default set.
        this.labels = Labels.defaultLabels;

        this.visibleCount = ScreenLayout.maxVisibleRows;
        this.title = ChatUtils.truncateText(title, ScreenLayout.screenWidth, UiStyle.fontBoldSmall, 3);

        int len = this.actionCodes.length;
        this.itemLabels = new String[len];
        this.icons = new Image[len];
        this.iconOverlays = new Image[len];

        // Codes with no case here leave their label, icon and overlay null. Codes 19, 22, 24, 51
        // and 52 pick the icon by AppData.currentPlace.category, so currentPlace must be set
        // before those codes are used.
        for (int i = 0; i < len; i++) {
            switch (this.actionCodes[i]) {
                case 0:
                case 39:
                case 46:
                case 53:
                    this.itemLabels[i] = "Goto Website";
                    this.icons[i] = Icons.webIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 1:
                    this.itemLabels[i] = "Add a Friend";
                    this.icons[i] = Icons.onlineIcon;
                    this.iconOverlays[i] = Icons.addOverlay;
                    break;
                case 2:
                    this.itemLabels[i] = "View Profile";
                    this.icons[i] = Icons.onlineIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 3:
                    this.itemLabels[i] = "Show on Map";
                    this.icons[i] = Icons.mapMenuIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 4:
                    this.itemLabels[i] = "Send Message";
                    this.icons[i] = Icons.messageIcon;
                    this.iconOverlays[i] = Icons.editOverlay;
                    break;
                case 5:
                    this.itemLabels[i] = "Call Friend";
                    this.icons[i] = Icons.callIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 6:
                    this.itemLabels[i] = "Block Friend";
                    this.icons[i] = Icons.onlineIcon;
                    this.iconOverlays[i] = Icons.blockedSelectedOverlay;
                    break;
                case 7:
                    this.itemLabels[i] = "Delete Friend";
                    this.icons[i] = Icons.deleteIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 8:
                    this.itemLabels[i] = "Add to Friends";
                    this.icons[i] = Icons.onlineIcon;
                    this.iconOverlays[i] = Icons.addOverlay;
                    break;
                case 9:
                    this.itemLabels[i] = "Zoom In/Out";
                    this.icons[i] = Icons.zoomIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 10:
                    this.itemLabels[i] = "GoTo Location";
                    this.icons[i] = Icons.locationIcons[0];
                    this.iconOverlays[i] = Icons.arrowRightOverlay;
                    break;
                case 11:
                    this.itemLabels[i] = "GoTo Friend";
                    this.icons[i] = Icons.onlineIcon;
                    this.iconOverlays[i] = Icons.arrowRightOverlay;
                    break;
                case 12:
                case 18:
                    this.itemLabels[i] = "Set as My Location";
                    this.icons[i] = Icons.meIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 13:
                    this.itemLabels[i] = "Create Location";
                    this.icons[i] = Icons.locationIcons[0];
                    this.iconOverlays[i] = Icons.addOverlay;
                    break;
                case 14:
                    this.itemLabels[i] = "Update Items";
                    this.icons[i] = Icons.refreshIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 15:
                    this.itemLabels[i] = "Viewable Items";
                    this.icons[i] = Icons.viewablePublicMapItemsIcon;
                    this.iconOverlays[i] = Icons.statusOverlay;
                    break;
                case 16:
                    this.itemLabels[i] = "Send My Location";
                    this.icons[i] = Icons.callIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 17:
                    this.itemLabels[i] = "Show on Map";
                    this.icons[i] = Icons.mapMenuIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 19:
                    this.itemLabels[i] = "Share With Public";
                    this.icons[i] = Icons.locationIcons[AppData.currentPlace.category];
                    this.iconOverlays[i] = Icons.statusOverlay;
                    break;
                case 20:
                    this.itemLabels[i] = "Delete Location";
                    this.icons[i] = Icons.deleteIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 21:
                    this.itemLabels[i] = "Create Location";
                    this.icons[i] = Icons.locationIcons[0];
                    this.iconOverlays[i] = Icons.addOverlay;
                    break;
                case 22:
                    this.itemLabels[i] = "Add To Favorites";
                    this.icons[i] = Icons.locationIcons[AppData.currentPlace.category];
                    this.iconOverlays[i] = Icons.statusOverlay;
                    break;
                case 23:
                    this.itemLabels[i] = "Show on Map";
                    this.icons[i] = Icons.mapMenuIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 24:
                    this.itemLabels[i] = "View Similar";
                    this.icons[i] = Icons.locationGrssIcons[AppData.currentPlace.category];
                    this.iconOverlays[i] = Icons.arrowRightOverlay;
                    break;
                case 25:
                    this.itemLabels[i] = "Subscribe";
                    this.icons[i] = Icons.locationGrssIcons[0];
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 26:
                    this.itemLabels[i] = "Read";
                    this.icons[i] = Icons.messageIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 27:
                    this.itemLabels[i] = "New";
                    this.icons[i] = Icons.messageIcon;
                    this.iconOverlays[i] = Icons.editOverlay;
                    break;
                case 28:
                    this.itemLabels[i] = "Reply";
                    this.icons[i] = Icons.messageIcon;
                    this.iconOverlays[i] = Icons.arrowLeftOverlay;
                    break;
                case 29:
                    this.itemLabels[i] = "Forward";
                    this.icons[i] = Icons.messageIcon;
                    this.iconOverlays[i] = Icons.arrowRightOverlay;
                    break;
                case 30:
                    this.itemLabels[i] = "Delete";
                    this.icons[i] = Icons.deleteIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 31:
                    this.itemLabels[i] = "Delete All";
                    this.icons[i] = Icons.deleteIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 32:
                    this.itemLabels[i] = "Newer Messages";
                    this.icons[i] = Icons.messageIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 33:
                    this.itemLabels[i] = "Older Messages";
                    this.icons[i] = Icons.messageIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 34:
                    this.itemLabels[i] = "Newer";
                    this.icons[i] = Icons.messageIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 35:
                    this.itemLabels[i] = "Older";
                    this.icons[i] = Icons.messageIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 36:
                    this.itemLabels[i] = "Add Comment";
                    this.icons[i] = Icons.messageIcon;
                    this.iconOverlays[i] = Icons.editOverlay;
                    break;
                case 37:
                    this.itemLabels[i] = "Newer";
                    this.icons[i] = Icons.messageIcon;
                    this.iconOverlays[i] = Icons.arrowRightOverlay;
                    break;
                case 38:
                    this.itemLabels[i] = "Older";
                    this.icons[i] = Icons.messageIcon;
                    this.iconOverlays[i] = Icons.arrowLeftOverlay;
                    break;
                case 40:
                    this.itemLabels[i] = "Unblock Friend";
                    this.icons[i] = Icons.onlineIcon;
                    this.iconOverlays[i] = Icons.blockedSelectedOverlay;
                    break;
                case 41:
                    this.itemLabels[i] = "Rate";
                    this.icons[i] = Icons.locationIcons[0];
                    this.iconOverlays[i] = Icons.editOverlay;
                    break;
                case 42:
                    this.itemLabels[i] = "Edit";
                    this.icons[i] = Icons.locationIcons[0];
                    this.iconOverlays[i] = Icons.editOverlay;
                    break;
                case 43:
                    this.itemLabels[i] = "Change";
                    this.icons[i] = Icons.locationIcons[0];
                    this.iconOverlays[i] = Icons.editOverlay;
                    break;
                case 44:
                    this.itemLabels[i] = "Edit";
                    this.icons[i] = Icons.webIcon;
                    this.iconOverlays[i] = Icons.editOverlay;
                    break;
                case 45:
                    this.itemLabels[i] = "Edit";
                    this.icons[i] = Icons.locationIcons[0];
                    this.iconOverlays[i] = Icons.editOverlay;
                    break;
                case 47:
                    this.itemLabels[i] = "Open Category";
                    this.icons[i] = Icons.locationGrssIcons[3];
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 48:
                    this.itemLabels[i] = "View All";
                    this.icons[i] = Icons.locationGrssIcons[3];
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 49:
                    this.itemLabels[i] = "View None";
                    this.icons[i] = Icons.locationGrssIcons[3];
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 50:
                    this.itemLabels[i] = "View";
                    this.icons[i] = Icons.onlineIcon;
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 51:
                    this.itemLabels[i] = "View Details";
                    this.icons[i] = Icons.locationIcons[AppData.currentPlace.category];
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                case 52:
                    this.itemLabels[i] = "View Details";
                    this.icons[i] = Icons.locationGrssIcons[AppData.currentPlace.category];
                    this.iconOverlays[i] = Icons.emptyOverlay;
                    break;
                default:
                    break;
            }
        }
        // itemCount is the length of the arrays, not the number of codes that matched a case.
        this.itemCount = this.itemLabels.length;
        // With 7 items and 4 rows allowed, the menu scrolls. With 3 items, visibleCount drops to 3
        // and the box shrinks to fit.
        if (this.itemCount > this.visibleCount) {
            this.scrollable = true;
        }
        else {
            this.visibleCount = this.itemCount;
        }

        // widest of the title and the icon-plus-label rows
        int maxWidth = UiStyle.fontBoldSmall.stringWidth(this.title);
        // Width is the larger of the title width and the widest icon-plus-label. For example, a
        // 60-pixel title and a 16-pixel icon with a 70-pixel label give 86, then 101 after the
        // 15-pixel margin.
        for (int i = 0; i < this.itemCount; i++)
            if (Icons.iconWidth + UiStyle.fontSmall
                    .stringWidth(this.itemLabels[i]) > maxWidth) maxWidth = Icons.iconWidth
                    + UiStyle.fontSmall.stringWidth(this.itemLabels[i]);
        this.menuWidth = maxWidth + 15;

        // Heights are in bars. With barHeight 20 and 4 rows, titleHeight is 30 and menuHeight is
        // (int)(30 + 4.5 * 20) = 120, leaving half a bar of padding.
        this.titleHeight = (int) (1.5 * ScreenLayout.barHeight);
        this.menuHeight = (int) (this.titleHeight + (this.visibleCount + 0.5)
                * ScreenLayout.barHeight);
        // The box sits so its bottom is one footer height above the arrow position. Left alignment
        // starts at the arrow's x; right alignment ends there.
        if (this.alignment == 0) {
            this.menuX = ScreenLayout.leftArrowPos[0];
            this.menuY = ScreenLayout.leftArrowPos[1] - this.menuHeight
                    - ScreenLayout.footerHeight;
            this.anchor = Graphics.LEFT;
            this.iconX = this.menuX + 3;
            this.textX = this.iconX + Icons.iconWidth + 5;
        }
        else {
            // menuWidth does not yet include the scroll bar here, so a right-aligned menu's right
            // edge matches the arrow before the bar column is added.
            this.menuX = ScreenLayout.rightArrowPos[0] - this.menuWidth;
            this.menuY = ScreenLayout.rightArrowPos[1] - this.menuHeight
                    - ScreenLayout.footerHeight;
            this.anchor = Graphics.RIGHT;
            this.iconX = this.menuX + this.menuWidth - 3;
            this.textX = this.iconX - Icons.iconWidth - 5;
        }
        // First row centre: half a bar below the title plus a quarter bar of padding. With
        // barHeight 20 that is menuY + 30 + 15.
        this.rowStartY = this.menuY + this.titleHeight
                + (int) (0.75 * ScreenLayout.barHeight);
        // The bar column is added after the x positions are fixed, so it widens the box to the
        // right without moving menuX, iconX or textX.
        if (this.scrollable) this.menuWidth += ScreenLayout.barWidth; // scroll bar
    }

    /**
     * Draws whatever drawLabels paints first, then clips to the box and paints the box over it.
     * The full-screen clip is restored at the end, so later painting is not limited to the menu.
     */
    public final void paint(Graphics g) {
        drawLabels(g);

        g.setClip(this.menuX, this.menuY, this.menuWidth + 1,
                this.menuHeight + 1);
        g.setColor(0xFFFFFF);
        g.fillRect(this.menuX, this.menuY, this.menuWidth + 1, this.menuHeight + 1);
        // Draws the bar image with its right edge at every column across the width. That covers
        // the top whatever the image's own width, and the clip trims the overhang.
        for (int i = this.menuWidth + 1; i > 0; i--)
            g.drawImage(Icons.iconBar, this.menuX + i, this.menuY,
                    Graphics.TOP | Graphics.RIGHT);
        // title drawn twice: dark shadow, then white text on top
        DrawUtil.drawText(g,
                this.title.toUpperCase(),
                this.menuX + this.menuWidth / 2 - 1,
                this.menuY + this.titleHeight / 2 - 1,
                UiStyle.fontBoldSmall,
                0x00000000, Graphics.HCENTER);
        // Same text one pixel right and down of the shadow, so a dark outline shows at the
        // top-left.
        DrawUtil.drawText(g,
                this.title.toUpperCase(),
                this.menuX + this.menuWidth / 2,
                this.menuY + this.titleHeight / 2,
                UiStyle.fontBoldSmall,
                0xFFFFFF, Graphics.HCENTER);

        // Outline is drawn after the fills so the header image does not cover it.
        g.setColor(0x00000000);
        g.drawRect(this.menuX, this.menuY, this.menuWidth, this.menuHeight);
        if (this.itemLabels != null) {
            int y = this.rowStartY;
            // without explicit flags every action counts as enabled
            if (this.enabled == null) {
                // Created here once and kept, so later paints and onLeftKey see an all-true array.
                this.enabled = new boolean[this.actionCodes.length];
                int len = this.actionCodes.length;
                for (int i = 0; i < len; i++) {
                    this.enabled[i] = true;
                }
            }
            // Only rows scrollOffset through scrollOffset + visibleCount - 1 are drawn. For
            // example, offset 1 with 4 visible draws rows 1 to 4.
            int end = this.scrollOffset + this.visibleCount;
            for (int row = this.scrollOffset; row < end; row++) {
                // Selected row: a black bar centred on y with white text, or grey when the action
                // is disabled.
                if (row == this.selectedIndex) {
                    g.setColor(0x000000);
                    // The bar is one barHeight tall, from y minus half a bar, and inset one pixel
                    // from the left border.
                    g.fillRect(this.menuX + 1, y - ScreenLayout.barHeight / 2, this.menuWidth - 1, ScreenLayout.barHeight);
                    g.drawImage(this.icons[row], this.iconX, y, this.anchor | Graphics.VCENTER);
                    g.drawImage(this.iconOverlays[row], this.iconX, y, this.anchor | Graphics.VCENTER);
                    int color = this.enabled[row] ? 0xFFFFFF : 0x999999;
                    DrawUtil.drawText(g, this.itemLabels[row], this.textX, y, UiStyle.fontSmall, color, this.anchor);
                }
                else {
                    // Unselected rows are drawn straight on the white fill, with dark grey text,
                    // or lighter grey when disabled.
                    g.drawImage(this.icons[row], this.iconX, y, this.anchor | Graphics.VCENTER);
                    g.drawImage(this.iconOverlays[row], this.iconX, y, this.anchor | Graphics.VCENTER);
                    int color = this.enabled[row] ? 0x333333 : 0x999999;
                    DrawUtil.drawText(g, this.itemLabels[row], this.textX, y, UiStyle.fontSmall, color, this.anchor);
                }
                // Row centres are one barHeight apart, matching the height of the highlight bar.
                y += ScreenLayout.barHeight;
            }
        }
        // The scroll bar goes on the side away from the anchor: the right edge of a left-aligned
        // menu, or the left edge of a right-aligned one. It spans the area below the title.
        if (this.scrollable) {
            int x = this.menuX;
            if (this.alignment == 0) x += this.menuWidth
                    - ScreenLayout.barWidth;
            // Given the window size, the first visible row and the total rows, so the thumb can
            // show which part of the list is shown.
            DrawUtil.drawScrollBar(g, x, this.menuY
                    + this.titleHeight, this.menuHeight - this.titleHeight,
                    this.visibleCount, this.scrollOffset, this.itemCount);
        }
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    }

    /**
     * The select key behaves exactly like the left soft key.
     */
    final void onActivate() {
        onLeftKey();
    }

    /**
     * Moves the highlight up a row and reports whether the key was used. At the top of the window
     * it scrolls instead of moving the cursor. From row 0 it wraps to the last row with the window
     * at the end: with 7 items and 4 visible, index 6, cursor 3, offset 3.
     */
    final boolean onUp() {
        if (this.itemLabels != null) {
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
                if (this.visibleCursor == 0 && this.scrollOffset > 0)
                    this.scrollOffset--;
                else
                    this.visibleCursor--;
            }
            else {
                this.selectedIndex = this.itemCount - 1;
                this.visibleCursor = this.visibleCount - 1;
                this.scrollOffset = this.itemCount - this.visibleCount;
            }
            return true;
        }
        return false;
    }

    /**
     * Moves the highlight down a row. At the bottom of the window it scrolls by one: index 3 with
     * cursor 3 goes to index 4 with offset 1. From the last row it wraps to the first, with the
     * window reset to the top.
     */
    final boolean onDown() {
        if (this.itemLabels != null) {
            if (this.selectedIndex < this.itemCount - 1) {
                this.selectedIndex++;
                if (this.visibleCursor < this.visibleCount - 1)
                    this.visibleCursor++;
                else
                    this.scrollOffset++;
            }
            else {
                this.selectedIndex = 0;
                this.scrollOffset = 0;
                this.visibleCursor = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Closes the menu without running anything.
     */
    public final void onRightKey() {
        this.host.clearOverlay();
    }

    /**
     * Runs the selected action, then closes the menu and redraws everything. Disabled rows do
     * nothing, and the menu stays open. This reads enabled directly, so it relies on the array
     * given to the constructor or the one paint creates.
     */
    public final void onLeftKey() {
        if (this.enabled[this.selectedIndex]) {
            performAction(this.host, this.actionCodes[this.selectedIndex]);
            this.host.clearOverlay();
            this.host.refreshAll();
        }
    }

    /**
     * Runs one action code against the canvas and shared static state. Most branches navigate to a
     * numbered screen or set a mode or offset field that another screen reads. Codes without a
     * case, and some branches that fall through, simply return.
     */
    public static void performAction(MainCanvas mainCanvas, short action) {
        // these actions need a session, which exists only after signing in
        if (AppData.sessionId == null) {
            switch (action) {
                case 0:
                case 1:
                case 4:
                case 6:
                case 7:
                case 13:
                case 19:
                case 20:
                case 21:
                case 24:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 53:
                case 54:
                    mainCanvas.showAlert("Please wait until the signing in process has ended to do this action", "Info");
                    return;
                default:
                    break;
            }
        }

        switch (action) {
            case 0:
                // Only acts when a website address is known; otherwise the method just ends.
                if (AppData.websiteUrl != null) {
                    ChatUtils.openUrl(mainCanvas, AppData.websiteUrl);
                    return;
                }
                break;
            case 1:
                mainCanvas.navigate((short) 203);
                return;
            case 2:
            case 51:
            case 52:
                mainCanvas.navigate((short) 216);
                break;
            // Three show-on-map codes share one path. A place of type 3 is refreshed first, then
            // the map target is set with longitude before latitude, and then the map screen opens.
            case 3:
            case 17:
            case 23:
                if (AppData.currentPlace.type == 3) MainCanvas.refreshLocation();
                MapCanvas.setTarget(AppData.currentPlace.longitude, AppData.currentPlace.latitude);
                mainCanvas.navigate((short) 7);
                return;
            case 4:
                // Fills in the single recipient from the current place before opening the message
                // form in mode 0.
                AppData.recipientIds = AppData.currentPlace.recordId.toString();
                AppData.recipientNames = AppData.currentPlace.name;
                ChatForm.mode = 0;
                mainCanvas.navigate((short) 403);
                return;
            case 5:
                try {
                    // Treats null, the empty string and the literal text "null" all as having no
                    // phone number.
                    if (AppData.currentPlace.phone == null || AppData.currentPlace.phone.equals("") || AppData.currentPlace.phone.equals("null")) {
                        mainCanvas.showAlert("This user does not have a defined phone number", "Info");
                        return;
                    }
                    // Asks the platform to dial through a tel: request. Any exception it throws
                    // becomes a generic error alert instead of reaching the caller.
                    mainCanvas.nulaz.platformRequest("tel:" + AppData.currentPlace.phone);
                    break;
                } catch (Exception e) {
                    mainCanvas.showAlert("An unknown error has occurred. Please try again", "Error");
                    return;
                }
            case 6:
            case 40: {
                // Runs the status change on a minimum-priority background thread so the key
                // handler returns at once. Codes 6 and 40 share this path.
                Thread thread = new Thread(new StatusChangeTask(mainCanvas));
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
                return;
            }
            case 7:
                mainCanvas.navigate((short) 309);
                return;
            case 8:
                new AddFriendForm(mainCanvas, true,
                        true, "Add a friend by username");
                return;
            case 9:
                GeoMapHelper.scheduleRefresh();
                return;
            case 10:
                mainCanvas.navigate((short) 218);
                return;
            case 11:
                mainCanvas.navigate((short) 219);
                return;
            case 12:
                // Starts a new StartupThread against the canvas and returns at once.
                new StartupThread(mainCanvas).start();
                return;
            case 13:
                // Refreshes the map centre first, so the pending place gets the current centre
                // coordinates and not stale ones.
                MapCanvas.updateCenter();
                // Pending place with id 0 and an empty name at the centre point. The popup then
                // asks for confirmation before going on with code 407.
                AppData.pendingPlace = new GeoCache(
                        new Integer(0),
                        "",
                        GeoMapHelper.centerLat,
                        GeoMapHelper.centerLon,
                        1
                );
                mainCanvas.showPopup("Do you want to create a location here?", "Create Location?", (short) 407,
                        true);
                return;
            case 14:
                // Only raises a flag; the refresh happens when PollingTask next checks it.
                PollingTask.refreshRequested = true;
                return;
            case 15:
                mainCanvas.navigate((short) 228);
                return;
            case 16:
                mainCanvas.navigate((short) 413);
                return;
            case 18:
                // Starts a LocalizeThread; code 18 does not navigate.
                new LocalizeThread(mainCanvas).start();
                return;
            case 19:
                mainCanvas.navigate((short) 314);
                return;
            case 20:
                mainCanvas.navigate((short) 310);
                return;
            case 21:
                mainCanvas.navigate((short) 406);
                return;
            case 22:
                mainCanvas.navigate((short) 319);
                return;
            case 24:
                mainCanvas.navigate((short) 221);
                return;
            case 25:
                mainCanvas.navigate((short) 220);
                return;
            case 26:
                mainCanvas.navigate((short) 205);
                return;
            case 27:
                // The same form code 206 is used for new (mode 0) and forward (mode 1). Reply
                // (mode 2) uses 403, like code 4.
                ChatForm.mode = 0;
                mainCanvas.navigate((short) 206);
                return;
            case 28:
                ChatForm.mode = 2;
                mainCanvas.navigate((short) 403);
                return;
            case 29:
                ChatForm.mode = 1;
                mainCanvas.navigate((short) 206);
                return;
            case 30:
                mainCanvas.navigate((short) 311);
                return;
            case 31:
                mainCanvas.navigate((short) 312);
                return;
            case 32: {
                // Pages the list back 25 entries, clamped at 0. The main screen's run method then
                // runs on a new thread so the key handler does not block.
                ChatListScreen.listOffset -= 25;
                if (ChatListScreen.listOffset < 0) ChatListScreen.listOffset = 0;
                Thread t = new Thread(mainCanvas.mainScreen);
                t.start();
                return;
            }
            case 33: {
                // Pages forward 25 entries and reloads on a new thread, as code 32 does.
                ChatListScreen.listOffset += 25;
                Thread t = new Thread(mainCanvas.mainScreen);
                t.start();
                return;
            }
            case 34:
                // Steps the chat start back by 10, clamped at 0. The clamped and unclamped paths
                // both end the method, since nothing follows the switch.
                ChatScreen.startOffset -= 10;
                if (ChatScreen.startOffset < 0) {
                    ChatScreen.startOffset = 0;
                    return;
                }
                break;
            case 35:
                ChatScreen.startOffset += 10;
                return;
            case 36:
                EditInfoForm.mode = 6;
                mainCanvas.navigate((short) 409);
                return;
            case 37:
                // Pages comments back by one page, clamped at 0, and sets pendingTask to 0 for
                // InfoScreen to act on. Code 38 pages forward the same way.
                InfoScreen.commentOffset -= UiStyle.commentsPerPage;
                if (InfoScreen.commentOffset < 0) InfoScreen.commentOffset = 0;
                InfoScreen.pendingTask = 0;
                return;
            case 38:
                InfoScreen.commentOffset += UiStyle.commentsPerPage;
                InfoScreen.pendingTask = 0;
                return;
            case 39:
                // Opens a link built from the place's record id and the session id, but only when
                // the place has a URL; otherwise it shows the first alert text under the second as
                // the title. Code 53 does the same with a different query key.
                if (AppData.currentPlace.hasUrl) ChatUtils.openUrl(mainCanvas, "http://www.service.example/mob/v0242/go_to_url.php?li=" + AppData.currentPlace.recordId + "&PHPSESSID=" + AppData.sessionId);
                else mainCanvas.showAlert(Labels.alertTexts[0],
                        Labels.alertTexts[1]);
                return;
            case 41:
                // Only sets pendingTask to 1 for InfoScreen; nothing else is run here.
                InfoScreen.pendingTask = 1;
                return;
            case 42:
                // Codes 42, 43, 44, 45, 36 and 54 all open form 409 and differ only in the
                // EditInfoForm.mode they set first: 0, 3, 4, 5, 6 and 7.
                EditInfoForm.mode = 0;
                mainCanvas.navigate((short) 409);
                return;
            case 43:
                EditInfoForm.mode = 3;
                mainCanvas.navigate((short) 409);
                return;
            case 44:
                EditInfoForm.mode = 4;
                mainCanvas.navigate((short) 409);
                return;
            case 45:
                EditInfoForm.mode = 5;
                // Text longer than Cons.LONG_INFO_SIZE gets a yes/no warning instead of direct
                // navigation. The warning carries the same code 409, so going on leads to the same
                // form.
                if (AppData.currentPlace.longInfo.length() > Cons.LONG_INFO_SIZE) {
                    mainCanvas.showPopup(
                            "The text you are trying to edit is too long to be displayed and some information may be lost if you save it. Do you want to continue?",
                            "Warning", (short) 409, true);
                    return;
                }
                mainCanvas.navigate((short) 409);
                return;
            case 46:
                // Opens a feed item link built from the current record id and session id, with no
                // URL check.
                ChatUtils.openUrl(mainCanvas,
                        "http://feeds.service.example/mob/v022/go_feeditem_url.php?fi=" + AppData.currentPlace.recordId + "&PHPSESSID=" + AppData.sessionId);
                return;
            // Casts mainCanvas.subScreen to CategoryScreen, so it must be one when code 47 runs or
            // a ClassCastException is thrown. It sets mode 1, shows the category's items, then
            // calls resetMode, in that order.
            case 47:
                ((CategoryScreen) mainCanvas.subScreen).mode = 1;
                ((CategoryScreen) mainCanvas.subScreen).showCategoryItems();
                ((CategoryScreen) mainCanvas.subScreen).resetMode();
                return;
            case 48:
                // Selects or unselects the current category by id, then recounts. Codes 48 and 49
                // differ only in the first call.
                CategoryScreen.selectCategory(AppData.currentCategory.categoryId);
                CategoryScreen.refreshCategoryCounts();
                return;
            case 49:
                CategoryScreen.unselectCategory(AppData.currentCategory.categoryId);
                CategoryScreen.refreshCategoryCounts();
                return;
            case 50:
                // Shows the place's short info as the alert text, with its name as the title.
                mainCanvas.showAlert(AppData.currentPlace.shortInfo,
                        AppData.currentPlace.name);
                return;
            case 53:
                if (AppData.currentPlace.hasUrl) ChatUtils.openUrl(mainCanvas, "http://www.service.example/mob/v0242/go_to_url.php?ui=" + AppData.currentPlace.recordId + "&PHPSESSID=" + AppData.sessionId);
                else mainCanvas.showAlert(Labels.alertTexts[0],
                        Labels.alertTexts[1]);
                return;
            case 54:
                EditInfoForm.mode = 7;
                mainCanvas.navigate((short) 409);
                return;
            default:
                break;
        }
    }

}
