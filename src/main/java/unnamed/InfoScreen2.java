/*
 * Lists places for the category of AppData.currentPlace. run collects the ids of feeds in that
 * category and asks ServerFetcher for feed items near a position. The position is the map center
 * when the host's screenId is 7 and the user's own place otherwise. feedItems and items are filled
 * together, so a row index picks the matching GeoCache. The left key and activation make that
 * place current and navigate to screen 216, and the right key closes the screen.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoScreen2 extends ItemList
{
    private ScrollingText scroller;
    private Image categoryIcon;
    /**
     * Same length and order as items; onLeftKey relies on this when it reads a place by the
     * selected row index.
     */
    private Vector feedItems;

    public InfoScreen2(MainCanvas canvas)
    {
        super(canvas);
        this.threadEnabled = true;
        this.panelTitle = "Info";
        this.labels = Labels.defaultLabels;
        this.scroller = new ScrollingText(canvas);
    }

    public final void onLeftKey()
    {
        AppData.currentPlace = (GeoCache)this.feedItems.elementAt(this.selectedIndex);
        if (AppData.currentPlace != null)
        {
            this.host.navigate((short)216);
        }

    }

    public final void onRightKey()
    {
        this.scroller = null;
        this.host.closeSubScreen();
    }

    final void onActivate()
    {
        this.onLeftKey();
    }

    /**
     * On any exception it shows an error alert and closes the screen. The finally block clears the
     * toast on success and on failure.
     */
    public final void run()
    {
        try
        {
            this.host.showToast("Loading infos...", false, false);
            int count = AppData.feedList.size();
            Vector feedIds = new Vector();

            for (int index = 0; index < count; ++index)
            {
                ChatItem feed;
                if ((feed = (ChatItem)AppData.feedList.elementAt(index)).categoryId == AppData.currentPlace.category)
                {
                    feedIds.addElement(feed.feedId);
                }
            }

            double longitude;
            double latitude;
            if (this.host.screenId == 7)
            {
                longitude = GeoMapHelper.centerLon;
                latitude = GeoMapHelper.centerLat;
            }
            else
            {
                longitude = AppData.myPlace.longitude;
                latitude = AppData.myPlace.latitude;
            }

            Vector places;
            // Feed ids are joined into one string by AppData.joinCsv and sent with the chosen
            // latitude and longitude.
            Enumeration enumeration = (places = ServerFetcher.loadFeedItems(AppData.joinCsv(feedIds), latitude, longitude)).elements();
            this.feedItems = new Vector(places.size());
            this.items = new String[places.size()];
            int position = 0;
            GeoCache place = null;

            while (enumeration.hasMoreElements())
            {
                place = (GeoCache)enumeration.nextElement();
                this.feedItems.addElement(place);
                this.items[position] = place.name;
                ++position;
            }

            // place is the last item returned, so the title and icon come from its category. With
            // no results, the title stays "Info" and categoryIcon stays null.
            if (place != null)
            {
                ChatItem category = AppData.findCategory(place.category);
                this.panelTitle = category.label;
                // The icon array is indexed directly by categoryId.
                this.categoryIcon = Icons.locationGrssIcons[category.categoryId];
            }
        }
        catch (Exception e)
        {
            this.host.showAlert("An unknown error has occurred. Please try again", "Error");
            this.host.closeSubScreen();
            return;
        }
        finally
        {
            this.host.clearToast("Loading infos...", true);
        }

    }

    /**
     * Every row's text is truncated, never scrolled, and the width is 6 pixels narrower than in
     * the category list so the category icon fits at leadingIconX.
     */
    public final void drawItem(Graphics graphics, int count, int index)
    {
        short row = (short)(index - this.topIndex);
        int rowY = this.itemY + ScreenLayout.rowSpacing * row;
        if (index == this.selectedIndex && this.stripedRows && this.hasFocus)
        {
            DrawUtil.fillRoundedBox(graphics, ScreenLayout.screenWidth / 2, rowY, ScreenLayout.contentRight - 1, ScreenLayout.rowSpacing, 0, 0);
        }

        if (index % 2 == 0 && this.stripedRows)
        {
            DrawUtil.fillRoundedBox(graphics, ScreenLayout.screenWidth / 2, rowY, ScreenLayout.contentRight - 1, ScreenLayout.rowSpacing, 0, 15658734);
        }

        graphics.drawImage(this.categoryIcon, this.leadingIconX, rowY, 3);
        DrawUtil.drawText(graphics, ChatUtils.truncateText(this.items[index], this.width - ScreenLayout.scrollBarMargin - this.itemX - 6, UiStyle.fontSmall, 3), this.itemX, rowY, UiStyle.fontSmall, 3355443, this.anchor);
    }

    public final boolean onUp()
    {
        this.scroller.reset();
        return super.onUp();
    }

    public final boolean onDown()
    {
        this.scroller.reset();
        return super.onDown();
    }
}
