/*
 * Builds a GeoCache list from the source chosen by listType, puts a fixed entry in front, and
 * mirrors the names into items for the base list. onEnter rebuilds both vectors and clamps the
 * scroll state when the list has shrunk; drawItems paints the visible window with a highlight bar
 * and an icon per entry type. The left key acts on the selected entry through MapCanvas,
 * GeoMapHelper zoom or a navigate call, and the right key closes the screen; both clear
 * GeoMapHelper.placesUnderCrosshair, shared with the map.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lists GeoCache entries of the kind given by listType (218, 219 or 229); places holds the entries
 * and items their names in the same order.
 */
public final class ItemListScreen extends ItemList {
    /**
     * Entries in display order; index 0 is the inserted myPlace or zoom entry.
     */
    private Vector places = null;
    /**
     * Cached places.size() from the last onEnter, used as the row count by drawing and key
     * handling.
     */
    private int itemCount = 0;
    private short listType;
    /**
     * Shared entry placed first in list 229; choosing it zooms the map instead of opening an item.
     */
    private static GeoCache zoomToItemEntry = new GeoCache(new Integer(0), "-- Zoom to item --", -1);

    public ItemListScreen(final MainCanvas canvas, final short listType) {
        super(canvas);
        this.visibleCount = ScreenLayout.visibleRows;
        // The panel holds the visible rows plus two extra row heights for the header.
        this.height = this.visibleCount * ScreenLayout.rowSpacing + (ScreenLayout.rowSpacing << 1);
        // Sits 5 pixels above the footer: with 5 rows of 20, a 320-pixel screen and a 30-pixel
        // footer, height is 140 and panelY 145.
        this.panelY = ScreenLayout.screenHeight - this.height - ScreenLayout.footerHeight - 5;
        // Row centres start two row heights plus one pixel below the panel top, 186 in that
        // example.
        this.itemY = (ScreenLayout.rowSpacing << 1) + this.panelY + 1;
        this.labels = Labels.itemListKeys;
        this.listType = listType;
        // Any other listType keeps the inherited panelTitle.
        switch (this.listType) {
            case 218:
                this.panelTitle = "Fav Locations";
                break;
            case 219:
                this.panelTitle = "Friends";
                break;
            case 229:
                this.panelTitle = "Selected Items";
            default:
                break;
        }

        this.topIndex = 0;
        this.selectedIndex = 0;
        this.rowOffset = 0;
        // onEnter builds places and items from listType, so it must run after listType is set.
        this.onEnter();
    }

    public final void onEnter() {
        // Cleared first so nothing from the previous listing survives a rebuild.
        this.places = null;
        switch (this.listType) {
            case 218:
                this.places = AppData.getSortedFavourites();
                if (this.places == null) {
                    this.places = new Vector();
                }

                // Own place goes in front, so index 0 of the favourites list is always myPlace.
                this.places.insertElementAt(AppData.myPlace, 0);
                break;
            case 219:
                this.places = AppData.copyVector(AppData.friendList);
                if (this.places == null) {
                    this.places = new Vector();
                }

                int size = this.places.size();

                // drop entries without a timestamp and the own location
                for (int index = 0; index < size; ++index) {
                    final GeoCache entry;
                    if ((entry = (GeoCache) this.places.elementAt(index)).timestamp == -1L || entry.type == 3) {
                        this.places.removeElementAt(index);
                        --index;
                        --size;
                    }
                }

                // Inserted after the filter, so the type check cannot remove it.
                this.places.insertElementAt(AppData.myPlace, 0);
                break;
            case 229:
                // Presized to the crosshair count; the zoom entry added below grows it by one.
                this.places = new Vector(GeoMapHelper.placesUnderCrosshair.size());

                // Walking backwards lists the map items in reverse placesUnderCrosshair order.
                for (int index = GeoMapHelper.placesUnderCrosshair.size() - 1; index >= 0; --index) {
                    this.places.addElement(GeoMapHelper.placesUnderCrosshair.elementAt(index));
                }

                // From here on, real items start at index 1.
                this.places.insertElementAt(zoomToItemEntry, 0);
            default:
                break;
        }

        this.itemCount = this.places.size();
        // Fires when the list shrank under the old selection: with selectedIndex 7, 4 items and 5
        // visible rows, the selection moves to 3, topIndex to max(3 - 5 + 1, 0) = 0 and rowOffset
        // to 3.
        if (this.topIndex > this.itemCount || this.selectedIndex >= this.itemCount) {
            this.selectedIndex = this.itemCount - 1;
            this.topIndex = Math.max(this.selectedIndex - this.visibleCount + 1, 0);
            this.rowOffset = this.selectedIndex - this.topIndex;
        }

        final Enumeration entries = this.places.elements();
        // Names are copied in the same order as places, so an index selects the same entry in
        // both.
        this.items = new String[this.itemCount];

        for (int index = 0; entries.hasMoreElements(); ++index) {
            this.items[index] = ((GeoCache) entries.nextElement()).name;
        }

    }

    final void drawItems(final Graphics g) {
        // Stops at the list end when fewer entries than visible rows remain below topIndex.
        final int end = Math.min(this.itemCount, this.topIndex + this.visibleCount);

        for (int index = this.topIndex; index < end; ++index) {
            final GeoCache item = (GeoCache) this.places.elementAt(index);
            // y is the row centre, since the highlight bar spans half a row above and below it.
            final int y = this.itemY + ScreenLayout.rowSpacing * (index - this.topIndex);
            final String label;
            // Type 3 entries show a fixed label instead of their stored name.
            if (item.type == 3) {
                label = "-- Current Location --";
            } else {
                label = item.name;
            }

            // The selected row gets a bar in colour 0 and its text a different colour from other
            // rows.
            if (index == this.selectedIndex) {
                g.setColor(0);
                g.fillRect(this.panelX, y - ScreenLayout.rowSpacing / 2, this.width, ScreenLayout.rowSpacing);
                // Text is cut to the width left of the text column, with the same font used for
                // drawing.
                DrawUtil.drawText(g, ChatUtils.truncateText(label, this.width - ScreenLayout.columnStart, UiStyle.fontBoldSmall, 3), ScreenLayout.columnStart, y, UiStyle.fontBoldSmall, 16777215, Graphics.LEFT);
            } else {
                DrawUtil.drawText(g, ChatUtils.truncateText(label, this.width - ScreenLayout.columnStart, UiStyle.fontBoldSmall, 3), ScreenLayout.columnStart, y, UiStyle.fontBoldSmall, 3355443, Graphics.LEFT);
            }

            // The icon centre sits one icon width left of the text column.
            final int iconX = ScreenLayout.columnStart - Icons.onlineIcon.getWidth();
            // Types 0, 1, 2, 3, 6 and 7 get an icon; any other type is drawn as text only.
            switch (item.type) {
                case 0:
                    // The online flag picks between two base icons, then the friend overlay goes
                    // on top.
                    if (item.online) {
                        g.drawImage(Icons.onlineIcon, iconX, y, Graphics.VCENTER | Graphics.HCENTER);
                    } else {
                        g.drawImage(Icons.offlineIcon, iconX, y, Graphics.VCENTER | Graphics.HCENTER);
                    }

                    g.drawImage(Icons.friendOverlay, iconX, y, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                case 1:
                    // item.category indexes the six location icons, so it must stay within 0..5.
                    g.drawImage(Icons.locationIcons[item.category], iconX, y, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(Icons.friendOverlay, iconX, y, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                case 2:
                    // Same 0..5 category indexing as the locationIcons case.
                    g.drawImage(Icons.locationGrssIcons[item.category], iconX, y, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                case 3:
                    g.drawImage(Icons.meIcon, iconX, y, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                case 6:
                    g.drawImage(Icons.onlineIcon, iconX, y, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                case 7:
                    g.drawImage(Icons.locationIcons[item.category], iconX, y, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                default:
                    break;
            }
        }

    }

    public final void onRightKey() {
        // Clears the crosshair selection so it does not carry into the next map pick.
        GeoMapHelper.placesUnderCrosshair.removeAllElements();
        this.host.closeSubScreen();
    }

    public final void onLeftKey() {
        GeoCache selected;
        switch (this.listType) {
            case 218:
                selected = (GeoCache) this.places.elementAt(this.selectedIndex);
                // The own place is refreshed first so the target uses its current coordinates.
                if (selected.type == 3) {
                    MainCanvas.refreshLocation();
                }

                // Centres the map on the chosen entry and leaves the list.
                MapCanvas.setTarget(selected.longitude, selected.latitude);
                this.host.closeSubScreen();
                return;
            case 219:
                selected = (GeoCache) this.places.elementAt(this.selectedIndex);
                if (selected.type == 3) {
                    MainCanvas.refreshLocation();
                }

                MapCanvas.setTarget(selected.longitude, selected.latitude);
                this.host.closeSubScreen();
                break;
            case 229:
                // the first entry zooms in on the selected items
                if (this.selectedIndex == 0) {
                    // At zoom 17 nothing changes except an info alert and closing the list.
                    if (GeoMapHelper.zoomLevel == 17) {
                        this.host.showAlert("You are already at the highest zoom level", "Info");
                        this.host.closeSubScreen();
                        return;
                    }

                    // Zoom steps up by 4, jumps to 12 from below 8 and is capped at 17: 5 gives
                    // 12, 10 gives 14, 15 gives 17.
                    if (GeoMapHelper.zoomLevel + 4 <= 17) {
                        if (GeoMapHelper.zoomLevel < 8) {
                            GeoMapHelper.selectZoom(12);
                        } else {
                            GeoMapHelper.selectZoom(GeoMapHelper.zoomLevel + 4);
                        }
                    } else {
                        GeoMapHelper.selectZoom(17);
                    }

                    // Centres on the first real item, which sits at index 1 behind the zoom entry.
                    if (this.itemCount > 1) {
                        selected = (GeoCache) this.places.elementAt(1);
                        MapCanvas.setTarget(selected.longitude, selected.latitude);
                    }

                    GeoMapHelper.placesUnderCrosshair.removeAllElements();
                    this.host.closeSubScreen();
                    return;
                }

                // Any other row stores its entry as the current place, then the screen for 216 is
                // opened.
                AppData.currentPlace = (GeoCache) this.places.elementAt(this.selectedIndex);
                GeoMapHelper.placesUnderCrosshair.removeAllElements();
                this.host.navigate((short) 216);
                return;
            default:
                break;
        }
    }
}
