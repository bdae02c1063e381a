/*
 * Lets the user pick feeds by category in a list with two modes. Mode 0 shows category labels from
 * AppData.feedCategories, and mode 1 shows the labels of the feeds in one category. run loads the
 * categories once per load flag, recounts them and fills items with category names. In mode 0,
 * onActivate opens the feed list through showCategoryItems and then resetMode; in mode 1 it
 * toggles the feed's id in AppData.selectedFeedIds. refreshCategoryCounts keeps each category's
 * feedCount and selectedCount, and AppData.selectedCategoryIds, in line with selectedFeedIds, and
 * drawItem reads them to choose checkbox icons. Rows are matched to data by label, so each lookup
 * takes the first entry with that label.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CategoryScreen extends ItemList
{
    // 0 lists the categories, 1 lists the feeds of one category
    public int mode;
    /**
     * Label of the category opened by showCategoryItems; resetMode uses it as the panel title in
     * mode 1.
     */
    private String categoryName;
    /**
     * Draws the focused row's text as scrolling text; onRightKey sets it to null when leaving from
     * mode 0.
     */
    private ScrollingText scroller;

    public CategoryScreen(MainCanvas canvas)
    {
        super(canvas);
        this.mode = 0;
        // mode must be 0 before resetMode runs, so that the screen starts with the category title,
        // category labels and the first row selected.
        this.resetMode();
        this.threadEnabled = true;
        this.scroller = new ScrollingText(canvas);
    }

    /**
     * Sets the title and soft-key labels for the current mode and moves the selection and scroll
     * back to the top row. It never changes items, so showCategoryItems or loadCategoryNames must
     * fill items first.
     */
    public final void resetMode()
    {
        if (this.mode == 0)
        {
            this.panelTitle = "Select Category";
            this.labels = Labels.categoryLabels;
            this.anchor = 4;
        }
        else
        {
            this.panelTitle = this.categoryName;
            this.labels = Labels.defaultLabels;
            this.anchor = 4;
        }

        this.selectedIndex = 0;
        this.rowOffset = 0;
        this.topIndex = 0;
    }

    public final void onLeftKey()
    {
        if (this.mode == 0)
        {
            // The selected row's text is matched against category labels, and the first category
            // with an equal label becomes AppData.currentCategory.
            String name = this.items[this.selectedIndex];
            Vector categories = AppData.feedCategories;
            int count = categories.size();
            ChatItem found = null;

            for (int index = 0; index < count; ++index)
            {
                ChatItem category;
                if ((category = (ChatItem)categories.elementAt(index)).label.equals(name))
                {
                    found = category;
                    break;
                }
            }

            AppData.currentCategory = found;
            // Action codes depend on how many of the category's feeds are selected: all gives 47
            // and 49, none gives 47 and 48, and some gives all three. Example: feedCount 5 and
            // selectedCount 5 gives {47, 49}. A category with no feeds has both counts at 0, so it
            // also takes the first branch.
            short[] actions;
            if (AppData.currentCategory.feedCount == AppData.currentCategory.selectedCount)
            {
                actions = new short[]{47, 49};
            }
            else if (AppData.currentCategory.selectedCount == 0.0D)
            {
                actions = new short[]{47, 48};
            }
            else
            {
                actions = new short[]{47, 48, 49};
            }

            ActionMenu menu = new ActionMenu(this.host, 0, actions, null, "Actions");
            this.host.setOverlay(menu);
        }
        else
        {
            this.onActivate();
        }

    }

    public final void onRightKey()
    {
        // In mode 0 the screen closes. feedCategoriesLoaded is cleared so the next run fetches the
        // categories again, and the main screen is flagged dirty and re-entered. In mode 1 it goes
        // back to the category list, recounting first so the checkboxes show toggles made in the
        // feed list.
        if (this.mode == 0)
        {
            ((ItemListScreen2)this.host.mainScreen).dirty = true;
            AppData.feedCategoriesLoaded = false;
            ((LocationListScreen)this.host.mainScreen).onEnter();
            this.scroller = null;
            this.host.closeSubScreen();
        }
        else
        {
            refreshCategoryCounts();
            this.loadCategoryNames();
            this.resetMode();
            this.host.refreshAll();
        }
    }

    /**
     * For each category, scans every feed to count the feeds with a matching categoryId and those
     * whose id is in selectedFeedIds, then syncs selectedCategoryIds: a category with any selected
     * feed is added, one with none is removed. Example: category 3 with feeds 10 and 11 and
     * selectedFeedIds {11} ends with feedCount 2, selectedCount 1 and 3 in selectedCategoryIds.
     */
    public static void refreshCategoryCounts()
    {
        Vector updated = new Vector();
        int categoryCount = AppData.feedCategories.size();
        int feedCount = AppData.feedList.size();

        for (int categoryIndex = 0; categoryIndex < categoryCount; ++categoryIndex)
        {
            ChatItem category;
            (category = (ChatItem)AppData.feedCategories.elementAt(categoryIndex)).feedCount = 0.0D;
            category.selectedCount = 0.0D;

            // category.feedCount counts the category's feeds, category.selectedCount the selected ones
            for (int feedIndex = 0; feedIndex < feedCount; ++feedIndex)
            {
                ChatItem feed;
                if ((feed = (ChatItem)AppData.feedList.elementAt(feedIndex)).categoryId == category.categoryId)
                {
                    ++category.feedCount;
                    if (AppData.selectedFeedIds.contains(feed.feedId))
                    {
                        ++category.selectedCount;
                    }
                }
            }

            // updated holds the same objects in the same order, and it replaces feedCategories
            // only after the loop.
            updated.addElement(category);
            // Ids are boxed so that contains and removeElement compare them with equals against
            // the stored Integer values.
            Integer categoryId = new Integer(category.categoryId);
            if (category.selectedCount == 0.0D && AppData.selectedCategoryIds.contains(categoryId))
            {
                AppData.selectedCategoryIds.removeElement(categoryId);
            }
            else if (category.selectedCount != 0.0D && !AppData.selectedCategoryIds.contains(categoryId))
            {
                AppData.selectedCategoryIds.addElement(categoryId);
            }
        }

        AppData.feedCategories = updated;
    }

    final void onActivate()
    {
        if (this.mode == 0)
        {
            this.showCategoryItems();
            this.resetMode();
        }
        else
        {
            Integer feedId = findFeedId(this.items[this.selectedIndex], AppData.feedList);
            // Toggle: an id already present is removed and an absent one is added, so activating
            // the row twice undoes the first activation.
            if (AppData.selectedFeedIds.contains(feedId))
            {
                AppData.selectedFeedIds.removeElement(feedId);
            }
            else
            {
                AppData.selectedFeedIds.addElement(feedId);
            }
        }

        this.host.refreshAll();
    }

    public final void run()
    {
        // Loading runs only while the flag is false. Exceptions are swallowed and the flag is set
        // anyway, so a failed load is not tried again until onRightKey clears the flag. The
        // finally block removes the toast on both paths.
        if (!AppData.feedCategoriesLoaded)
        {
            try
            {
                this.host.showToast("Loading infos...", false, false);
                ServerFetcher.loadFeedCategories();
                refreshCategoryCounts();
            }
            catch (Exception e)
            {
                ;
            }
            finally
            {
                this.host.clearToast("Loading infos...", true);
            }

            AppData.feedCategoriesLoaded = true;
        }

        this.loadCategoryNames();
        this.host.refreshAll();
    }

    /**
     * Copies category labels into items in list order and returns to mode 0. The selection is left
     * as it is; onRightKey calls resetMode afterwards.
     */
    private void loadCategoryNames()
    {
        int count;
        this.items = new String[count = AppData.feedCategories.size()];

        for (int index = 0; index < count; ++index)
        {
            this.items[index] = ((ChatItem)AppData.feedCategories
                .elementAt(index)).label;
        }

        this.mode = 0;
    }

    /**
     * Draws one row at itemY plus rowSpacing for each row below topIndex. The focused selected row
     * gets a dark box and scrolling white text. Other rows get a light box on even indices and
     * truncated grey text. The checkbox follows: in mode 0 it is empty, checked, or greyed and
     * checked; in mode 1 it is checked only for selected feeds.
     */
    public final void drawItem(Graphics graphics, int count, int index)
    {
        short row = (short)(index - this.topIndex);
        int rowY = this.itemY + ScreenLayout.rowSpacing * row;
        if (index == this.selectedIndex && this.stripedRows && this.hasFocus)
        {
            DrawUtil.fillRoundedBox(
                graphics, ScreenLayout.screenWidth / 2, rowY, ScreenLayout.contentRight - 1,
                ScreenLayout.rowSpacing, 0, 0);
            this.scroller.drawScrolling(
                graphics, this.items[index], this.width - ScreenLayout.scrollBarMargin - this.itemX,
                this.itemX, rowY, UiStyle.fontSmall, 16777215,
                ScreenLayout.scrollStep, this.hasFocus);
        }
        else
        {
            if (index % 2 == 0 && this.stripedRows)
            {
                DrawUtil.fillRoundedBox(
                    graphics, ScreenLayout.screenWidth / 2, rowY, ScreenLayout.contentRight - 1,
                    ScreenLayout.rowSpacing, 0, 15658734);
            }

            DrawUtil.drawText(
                graphics, ChatUtils.truncateText(
                    this.items[index], this.width - ScreenLayout.scrollBarMargin - this.itemX,
                    UiStyle.fontSmall, 3), this.itemX, rowY,
                UiStyle.fontSmall, 3355443, this.anchor);
        }

        short iconX = (short)ScreenLayout.iconColumnX;
        short iconY = (short)(this.itemY + ScreenLayout.rowSpacing * (index - this.topIndex));
        if (this.mode == 0)
        {
            Integer categoryId = new Integer(findCategoryId(this.items[index], AppData.feedCategories));
            // Membership in selectedCategoryIds, kept by refreshCategoryCounts, decides whether
            // any check mark is drawn.
            if (AppData.selectedCategoryIds.contains(categoryId))
            {
                int id = findCategoryId(this.items[index], AppData.feedCategories);
                ChatItem category = null;
                int categoryCount = AppData.feedCategories.size();

                // stops at the category with this id
                for (int position = 0; position < categoryCount
                    && (category = (ChatItem)AppData.feedCategories.elementAt(position)).categoryId != id; ++position)
                {
                }

                // No fewer selected than total means every feed is selected, so a plain box with a
                // check is drawn. A partial selection gets a greyed box with a check instead.
                if (!(category.selectedCount < category.feedCount))
                {
                    graphics.drawImage(Icons.checkbox, iconX, iconY, 10);
                    graphics.drawImage(Icons.checkboxChecked, iconX, iconY, 10);
                    return;
                }

                graphics.drawImage(Icons.checkboxGreyed, iconX, iconY, 10);
                graphics.drawImage(Icons.checkboxChecked, iconX, iconY, 10);
            }
            else
            {
                graphics.drawImage(Icons.checkbox, iconX, iconY, 10);
            }
            return;
        }

        graphics.drawImage(Icons.checkbox, iconX, iconY, 10);
        if (AppData.selectedFeedIds.contains(findFeedId(this.items[index], AppData.feedList)))
        {
            graphics.drawImage(Icons.checkboxChecked, iconX, iconY, 10);
        }
    }

    /**
     * Linear search by label; returns the categoryId of the first match, or -1 when no label
     * matches.
     */
    private static int findCategoryId(
        String label, Vector list)
    {
        int count = list.size();

        for (int index = 0; index < count; ++index)
        {
            ChatItem item;
            if ((item = (ChatItem)list
                    .elementAt(index)).label.equals(label))
            {
                return item.categoryId;
            }
        }

        return -1;
    }

    /**
     * Returns the feedId of the first feed with this label, or null when no label matches.
     */
    private static Integer findFeedId(String label, Vector list)
    {
        int count = list.size();

        for (int index = 0; index < count; ++index)
        {
            ChatItem item;
            if ((item = (ChatItem)
                    list.elementAt(index)).label.equals(label))
            {
                return item.feedId;
            }
        }

        return null;
    }

    /**
     * Switches to mode 1. It stores the selected label as categoryName and fills items with the
     * labels of feeds whose categoryId matches, in feedList order. names is sized for every feed
     * and then trimmed to found. Example: 6 feeds with 2 in the category gives items of length 2.
     */
    public final void showCategoryItems()
    {
        this.categoryName = this.items[this.selectedIndex];
        int categoryId
            = findCategoryId(this.categoryName, AppData.feedCategories);
        String[] names
            = new String[AppData.feedList.size()];
        int found = 0;

        for (int index = 0; index < names.length; ++index)
        {
            if (((ChatItem)AppData.feedList
                    .elementAt(index)).categoryId
                == categoryId)
            {
                names[found] = ((ChatItem)AppData.feedList
                    .elementAt(index)).label;
                ++found;
            }
        }

        this.items = new String[found];
        System.arraycopy(names, 0, this.items, 0, found);
        this.mode = 1;
    }

    /**
     * Removes each feed of the category from selectedFeedIds. Category counts are not changed
     * here; refreshCategoryCounts recomputes them.
     */
    public static void unselectCategory(int categoryId)
    {
        int count = AppData.feedList.size();

        for (int index = 0; index < count; ++index)
        {
            ChatItem feed;
            if ((feed = (ChatItem)AppData.feedList
                    .elementAt(index)).categoryId
                    == categoryId
                && AppData.selectedFeedIds.contains(feed.feedId))
            {
                AppData.selectedFeedIds.removeElement(feed.feedId);
            }
        }
    }

    /**
     * Adds only feeds that are not already selected, so selectedFeedIds gets no duplicate ids.
     */
    public static void selectCategory(int categoryId)
    {
        int count = AppData.feedList.size();

        for (int index = 0; index < count; ++index)
        {
            ChatItem feed;
            if ((feed = (ChatItem)AppData.feedList
                    .elementAt(index)).categoryId
                    == categoryId
                && !AppData.selectedFeedIds.contains(feed.feedId))
            {
                AppData.selectedFeedIds.addElement(feed.feedId);
            }
        }
    }
}
