/*
 * Holds every app image in static fields, filled from jar resources by loadIcons, which must run
 * before any getter or field is used. Images load in groups, each in its own try, so a failing
 * resource skips only the rest of its group and later groups still load. Arrow frames are cut from
 * one sprite sheet and smileys from a table image, using smileyCellSize from the static
 * initializer. getArrowIcon, getArrowAltIcon and getSmiley index those arrays, and getTabIcons
 * gathers the private tab images into the tab bar order.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Icons {
    public static Image mapTargetIcon;
    private static Image friendListIcon;
    private static Image locationListIcon;
    private static Image chatsIcon;
    private static Image settingsIcon;
    private static Image mapIcon240;
    private static Image helpIcon;
    private static Image exitIcon;
    public static Image placeholderIcon;
    public static Image selectedIcon;
    public static Image transparentIcon;
    public static Image backIcon;
    public static Image iconBar;
    public static Image topLeftFrame;
    public static Image topRightFrame;
    public static Image searchStrip;
    public static Image searchStripLeft;
    public static Image searchStripRight;
    public static Image leftSideBar;
    public static Image rightSideBar;
    public static Image addOverlay;
    public static Image arrowLeftOverlay;
    public static Image arrowRightOverlay;
    public static Image currentOverlay;
    public static Image editOverlay;
    public static Image friendOverlay;
    public static Image statusOverlay;
    public static Image blockedSelectedOverlay;
    public static Image emptyOverlay;
    public static Image checkbox;
    public static Image checkboxChecked;
    public static Image checkboxGreyed;
    public static Image radioButton;
    public static Image radioButtonChecked;
    public static Image radioButtonGreyed;
    public static Image mapMenuIcon;
    public static Image deleteIcon;
    public static Image noUnreadMessagesIcon;
    public static Image messageIcon;
    public static Image mediumSignalIcon;
    public static Image callIcon;
    public static Image webIcon;
    public static Image zoomIcon;
    public static Image noUnreadIconBarIcon;
    public static Image refreshIcon;
    /**
     * Six location markers, one per colour, indexed by an item category from 0 to 5.
     */
    public static Image[] locationIcons;
    public static Image ratingGrey;
    public static Image ratingYellow;
    public static Image amountPublicItemsIcon;
    public static Image dataCounterIcon;
    public static Image dataVolumeIcon;
    public static Image soundIcon;
    public static Image vibrateIcon;
    public static Image viewablePublicMapItemsIcon;
    public static Image passwordIcon;
    /**
     * Second set of six markers with the same 0..5 category indexing as locationIcons.
     */
    public static Image[] locationGrssIcons;
    public static Image userOnlineIcon;
    public static Image userUndercoverIcon;
    public static Image onlineIcon;
    public static Image offlineIcon;
    public static Image triangleBottom;
    public static Image triangleLeft;
    public static Image blankMap;
    public static Image mapNoImage;
    /**
     * Twelve frames from the top row of the arrow sheet, one per 30-degree heading step;
     * arrowFramesAlt holds the matching second row.
     */
    private static Image[] arrowFrames;
    private static Image[] arrowFramesAlt;
    public static Image networkIcon;
    /**
     * 72 smiley cells, six rows of twelve, stored row by row so index = row * 12 + column.
     */
    public static Image[] smileys;
    public static Image meIcon;
    /**
     * Pixel side of one smiley cell in the table image, set to 16 in the static initializer.
     */
    public static int smileyCellSize;
    public static int smileyMaxSize;
    public static Image defaultAvatar;

    /**
     * Loads all images; a failed createImage leaves the remaining fields of that group at their
     * previous value (null on the first call) and moves on to the next group.
     */
    public static final void loadIcons() {
        try {
            // Tab bar images, read back only through getTabIcons except selectedIcon.
            chatsIcon = Image.createImage("/org/torvevio/nulaz/images/240/dt_Chats.png");
            exitIcon = Image.createImage("/org/torvevio/nulaz/images/240/dt_Exit.png");
            friendListIcon = Image.createImage("/org/torvevio/nulaz/images/240/dt_FriendList.png");
            helpIcon = Image.createImage("/org/torvevio/nulaz/images/240/dt_Help.png");
            locationListIcon = Image.createImage("/org/torvevio/nulaz/images/240/dt_LocationList.png");
            mapIcon240 = Image.createImage("/org/torvevio/nulaz/images/240/dt_Map.png");
            settingsIcon = Image.createImage("/org/torvevio/nulaz/images/240/dt_Settings.png");
            selectedIcon = Image.createImage("/org/torvevio/nulaz/images/240/dt_Selected.png");
        } catch (Exception e) {
        }

        try {
            // Overlays are drawn on top of a base icon at the same position.
            addOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/add.png");
            arrowLeftOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/arrowL.png");
            arrowRightOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/arrowR.png");
            editOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/edit.png");
            currentOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/current.png");
            friendOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/f.png");
            statusOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/status.png");
            blockedSelectedOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/blockedSelected.png");
            emptyOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/empty.png");
        } catch (Exception e) {
        }

        try {
            checkbox = Image.createImage("/org/torvevio/nulaz/images/common/checkbox.png");
            checkboxChecked = Image.createImage("/org/torvevio/nulaz/images/common/checkboxcheck.png");
            checkboxGreyed = Image.createImage("/org/torvevio/nulaz/images/common/checkboxgreyed.png");
            radioButton = Image.createImage("/org/torvevio/nulaz/images/common/radiobutton.png");
            radioButtonChecked = Image.createImage("/org/torvevio/nulaz/images/common/radiobuttoncheck.png");
            radioButtonGreyed = Image.createImage("/org/torvevio/nulaz/images/common/radiobuttongreyed.png");
        } catch (Exception e) {
        }

        try {
            // A failure here leaves avatar, online and offline icons null, which
            // ItemListScreen.drawItems then draws.
            userOnlineIcon = Image.createImage("/org/torvevio/nulaz/images/user/user_online.png");
            Image.createImage("/org/torvevio/nulaz/images/user/user_online.png");
            userUndercoverIcon = Image.createImage("/org/torvevio/nulaz/images/user/user_undercover.png");
            ratingGrey = Image.createImage("/org/torvevio/nulaz/images/common/ratingGrey.png");
            ratingYellow = Image.createImage("/org/torvevio/nulaz/images/common/ratingYellow.png");
            onlineIcon = Image.createImage("/org/torvevio/nulaz/images/user/online.png");
            meIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/me_icon.png");
            defaultAvatar = Image.createImage("/org/torvevio/nulaz/images/240/avatarDefault.png");
            offlineIcon = Image.createImage("/org/torvevio/nulaz/images/user/offline.png");
        } catch (Exception e) {
        }

        try {
            messageIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/message.png");
            noUnreadMessagesIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/noUnreadMessages.png");
            noUnreadIconBarIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/noUnreadMessagesIconBar.png");
            // iconWidth follows the message icon; if any of these three loads fails first it stays
            // 0.
            iconWidth = messageIcon.getWidth();
        } catch (Exception e) {
        }

        try {
            // Frame pieces for the tab bar, the top corners, the search strip and both side bars.
            iconBar = Image.createImage("/org/torvevio/nulaz/images/240/iconBar.png");
            topLeftFrame = Image.createImage("/org/torvevio/nulaz/images/240/sf_top_l.png");
            topRightFrame = Image.createImage("/org/torvevio/nulaz/images/240/sf_top_r.png");
            searchStrip = Image.createImage("/org/torvevio/nulaz/images/240/ss.png");
            searchStripLeft = Image.createImage("/org/torvevio/nulaz/images/240/ss_l.png");
            searchStripRight = Image.createImage("/org/torvevio/nulaz/images/240/ss_r.png");
            rightSideBar = Image.createImage("/org/torvevio/nulaz/images/240/rsb.png");
            leftSideBar = Image.createImage("/org/torvevio/nulaz/images/240/lsb.png");
        } catch (Exception e) {
        }

        try {
            // The array is created before loading, so a failed image leaves null slots rather than
            // a null array. Slots 0..5 are what item.category selects in ItemListScreen.
            locationIcons = new Image[6];
            locationIcons[0] = Image.createImage("/org/torvevio/nulaz/images/location/loc_black.png");
            locationIcons[1] = Image.createImage("/org/torvevio/nulaz/images/location/loc_purple.png");
            locationIcons[2] = Image.createImage("/org/torvevio/nulaz/images/location/loc_red.png");
            locationIcons[3] = Image.createImage("/org/torvevio/nulaz/images/location/loc_yellow.png");
            locationIcons[4] = Image.createImage("/org/torvevio/nulaz/images/location/loc_blue.png");
            locationIcons[5] = Image.createImage("/org/torvevio/nulaz/images/location/loc_green.png");
        } catch (Exception e) {
        }

        try {
            // the sheet holds 12 square frames per row, two rows
            Image sheet;
            // Frame side is a twelfth of the sheet width, e.g. a 288-pixel sheet gives 24-pixel
            // frames; the sheet must be at least two frames high, or createImage throws and the
            // catch leaves the frame arrays partly empty.
            int frameSize = (sheet = Image.createImage("/org/torvevio/nulaz/images/common/arrows.png")).getWidth() / 12;
            arrowFrames = new Image[12];
            arrowFramesAlt = new Image[12];

            for (int frame = 0; frame < 12; ++frame) {
                // Top row at y 0; the alternate frame below it starts at y = frameSize.
                arrowFrames[frame] = Image.createImage(sheet, frame * frameSize, 0, frameSize, frameSize, 0);
                arrowFramesAlt[frame] = Image.createImage(sheet, frame * frameSize, frameSize, frameSize, frameSize, 0);
            }
        } catch (Exception e) {
        }

        try {
            mapMenuIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/map.png");
            Image.createImage("/org/torvevio/nulaz/images/menuIcons/gpsGoodSignal.png");
            mediumSignalIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/gpsMediumSignal.png");
            Image.createImage("/org/torvevio/nulaz/images/menuIcons/gpsNoSignal.png");
            deleteIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/delete.png");
            callIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/call2.png");
            webIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/web.png");
            zoomIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/zoom.png");
            refreshIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/refresh.png");
        } catch (Exception e) {
        }

        try {
            amountPublicItemsIcon = Image.createImage("/org/torvevio/nulaz/images/settings/amountPublicItems.png");
            dataVolumeIcon = Image.createImage("/org/torvevio/nulaz/images/settings/dataVolume.png");
            dataCounterIcon = Image.createImage("/org/torvevio/nulaz/images/settings/dataCounter.png");
            Image.createImage("/org/torvevio/nulaz/images/settings/language.png");
            soundIcon = Image.createImage("/org/torvevio/nulaz/images/settings/sound.png");
            vibrateIcon = Image.createImage("/org/torvevio/nulaz/images/settings/vibrate.png");
            viewablePublicMapItemsIcon = Image.createImage("/org/torvevio/nulaz/images/settings/viewablePublicMapItems.png");
            passwordIcon = Image.createImage("/org/torvevio/nulaz/images/settings/password.png");
        } catch (Exception e) {
        }

        // loadSmileys has its own try, so a broken smiley table does not stop the groups after it.
        loadSmileys();

        try {
            // Array created before loading, so a failed image leaves null slots rather than a null
            // array.
            locationGrssIcons = new Image[6];
            locationGrssIcons[0] = Image.createImage("/org/torvevio/nulaz/images/location/grss_black.png");
            locationGrssIcons[1] = Image.createImage("/org/torvevio/nulaz/images/location/grss_purple.png");
            locationGrssIcons[2] = Image.createImage("/org/torvevio/nulaz/images/location/grss_red.png");
            locationGrssIcons[3] = Image.createImage("/org/torvevio/nulaz/images/location/grss_yellow.png");
            locationGrssIcons[4] = Image.createImage("/org/torvevio/nulaz/images/location/grss_blue.png");
            locationGrssIcons[5] = Image.createImage("/org/torvevio/nulaz/images/location/grss_green.png");
        } catch (Exception e) {
        }

        try {
            mapTargetIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/mapicon_target.png");
            Image.createImage("/org/torvevio/nulaz/images/common/triangleTop.png");
            triangleBottom = Image.createImage("/org/torvevio/nulaz/images/common/triangleBottom.png");
            triangleLeft = Image.createImage("/org/torvevio/nulaz/images/common/triangleLeft.png");
            blankMap = Image.createImage("/org/torvevio/nulaz/images/common/blank_map.png");
            mapNoImage = Image.createImage("/org/torvevio/nulaz/images/common/map_noImage.png");
            networkIcon = Image.createImage("/org/torvevio/nulaz/images/240/network.png");
        } catch (Exception e) {
        }

        try {
            // Back and transparent tab images, loaded last.
            backIcon = Image.createImage("/org/torvevio/nulaz/images/240/dt_Back.png");
            transparentIcon = Image.createImage("/org/torvevio/nulaz/images/240/dt_Transparant.png");
        } catch (Exception e) {
        }

    }

    // picks one of 12 frames, 30 degrees each
    public static final Image getArrowIcon(double degrees) {
        // A single +360 turns a negative heading into its positive equal, e.g. -90 becomes 270.
        if (degrees < 0.0D) {
            degrees += 360.0D;
        }

        // Both divisions truncate, which equals dividing the whole degrees by 30: 95.7 gives 95,
        // then 31, then frame 3, covering 90 to 119 degrees; callers keep degrees at or above -360
        // and below 360 so the index stays in 0..11.
        int frame = ((int) degrees / 3) / 10;
        return arrowFrames[frame];
    }

    public static final Image getArrowAltIcon(double degrees) {
        if (degrees < 0.0D) {
            degrees += 360.0D;
        }

        // Same 30-degree stepping as getArrowIcon, read from the second sheet row.
        int frame = ((int) degrees / 3) / 10;
        return arrowFramesAlt[frame];
    }

    public static final void loadSmileys() {
        // The null check makes this run once; the array is assigned before the table loads, so a
        // failed load leaves null cells and later calls do not retry.
        if (smileys == null) {
            try {
                smileys = new Image[72];
                Image table = Image.createImage("/org/torvevio/nulaz/images/common/mysmileys_table.png");
                int index = 0;

                for (int row = 0; row < 6; ++row) {
                    for (int column = 0; column < 12; ++column) {
                        // Cell origin is column * 16 and row * 16, e.g. index 13 is row 1, column
                        // 1 at (16, 16); the table must be at least 192 by 96 pixels.
                        smileys[index] = Image.createImage(table, column * smileyCellSize, row * smileyCellSize, smileyCellSize, smileyCellSize, 0);
                        ++index;
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    public static final Image getSmiley(int index) {
        // Index must be 0..71; an entry is null if the table failed to load.
        return smileys[index];
    }

    /**
     * Returns a new array each call in tab order friends, map, locations, chats, settings, help,
     * exit; slots are null where their load group failed.
     */
    public static final Image[] getTabIcons() {
        Image[] icons;
        (icons = new Image[7])[0] = friendListIcon;
        icons[1] = mapIcon240;
        icons[2] = locationListIcon;
        icons[3] = chatsIcon;
        icons[4] = settingsIcon;
        icons[5] = helpIcon;
        icons[6] = exitIcon;
        return icons;
    }

    static {
        // Set during class initialisation, so the cell size is in place before loadSmileys can
        // run.
        smileyCellSize = 16;
        smileyMaxSize = 15;
    }

    /** Width of the menu icons, set by loadIcons. */
    public static int iconWidth;
}
