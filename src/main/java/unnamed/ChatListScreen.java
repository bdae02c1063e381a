package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Chat list screen showing chat threads.
 * <p>
 * A pinned "Create new message" row is kept alongside the threads. The left softkey
 * opens an "Actions" menu whose entries depend on the focused row; on thread rows two
 * entries are disabled depending on the list offset and on whether more chats follow.
 */
public final class ChatListScreen extends ItemListScreen2 {

    /** Shared pinned row ("Create new message"). */
    private static GeoCache[] defaultItems = null;

    /** Whether the chat list has been loaded for the current offset. */
    public static boolean loaded = false;

    /** Whether more chats follow this page; set from the first value of the chat list response (1 = true). */
    public static boolean hasMore = false;

    /** Offset of the first chat to list, sent as the {@code st} request parameter. */
    public static int listOffset = 0;

    /** Last loaded offset (to avoid redundant reloads). */
    private static int loadedOffset = 0;

    /**
     * Creates the chat list screen.
     *
     * @param owner host canvas for navigation/modals
     */
    public ChatListScreen(MainCanvas owner) {
        super(owner);

        loaded = false;
        this.labels = Labels.listHeader;
        this.tabLabels = Labels.tabLabels;
        this.expanded = false;

        // The pinned row is created once and shared.
        if(defaultItems == null) {
            defaultItems = new GeoCache[1];
            defaultItems[0] = new GeoCache(new Integer(0), "Create new message", 8);
        }
        this.pinnedItems = defaultItems;

        this.onEnter();
        this.threadEnabled = true;
    }

    /**
     * Handles the left softkey: stores the focused item as the current place and opens
     * an "Actions" menu for it. Row 0 and row 1 get a single action; other rows get the
     * full list, where the seventh entry is disabled while the list starts at 0 and the
     * eighth while no more chats follow.
     */
    @Override
    public final void onLeftKey() {
        AppData.currentPlace = (GeoCache)listItems.elementAt(focusIndex);
        short[] actions = null;

        if(focusIndex == 0) {
            actions = new short[] {0};
        } else if(focusIndex == 1) {
            actions = new short[] {27};
        } else {
            actions = new short[] {26, 27, 28, 29, 30, 31, 32, 33};
            boolean[] active = new boolean[actions.length];
            for(int i = 0; i < actions.length; i++) {
                active[i] = !((i == 6 && listOffset == 0) || (i == 7 && !hasMore));
            }
            ActionMenu menu = new ActionMenu(host, 0, actions, active, "Actions");
            host.setOverlay(menu);
            return;
        }

        ActionMenu contextMenu = new ActionMenu(host, 0,
                                                actions, null,
                                                "Actions");
        host.setOverlay(contextMenu);
    }

    /**
     * Loads chat threads when not yet loaded for the current offset:
     * <ol>
     *   <li>Clears the thread table and the current place, resets the selection.</li>
     *   <li>Fetches thread summaries from {@code get_chat_list.php} from the current offset.</li>
     *   <li>A status of -1 navigates to screen 307; otherwise each thread gets a label
     *       made of its recipients, date/time and id, and its latest message.</li>
     *   <li>Stores the threads in {@link AppData#chatsById} and refreshes the UI.</li>
     * </ol>
     */
    @Override
    public final void run() {
        if(!loaded || loadedOffset != listOffset) {

            // Invalidate previously loaded threads.
            AppData.chatsById.clear();
            AppData.currentPlace = null;

            host.screenLoading = true;

            // Reset selection and window.
            this.focusIndex = 0;
            this.scrollOffset = 0;
            this.windowPos = 0;
            this.listItems = AppData.getSortedByTime();
            this.rebuildList();

            try {
                // Request thread summaries (st = offset).
                final String request = "PHPSESSID=" + AppData.sessionId + "&st=" + listOffset;
                final String response = HttpHelper.post("http://www.service.example/mob/v0242/get_chat_list.php", request, true);
                JsonArray reader = new JsonArray(response);
                int status = reader.getInt(0);

                // -1 → session invalid
                if(status == -1) {
                    host.navigate((short) 307);
                } else {
                    hasMore = (status == 1);

                    JsonArray data = reader.getArray(1);
                    final int count = data.size();

                    for(int i = 0; i < count; i++) {

                        JsonObject thread = data.getObject(i);

                        // Build participant summary string
                        JsonArray recipients = thread.getArray("fr");
                        final int recipientCount = recipients.size();

                        String names = "";
                        if(recipientCount > 0) {
                            names = recipients.getString(0);
                        }
                        for(int j = 1; j < recipientCount; j++) {
                            names += ", " + recipients.getString(j);
                        }

                        // Timestamp → compact date/time
                        long ts = thread.getLong("ts");
                        String[] date = ChatUtils.formatDate(ts, 1, '/', ':');

                        // Preview record (latest message)
                        Record rec = new Record(names,
                                                thread.getString("bo"),
                                                ts);

                        ChatThread chat = new ChatThread((Integer)thread.get("ci"));
                        chat.name = names + " ("
                                    + date[0] + " "
                                    + date[1] + " "
                                    + "/" + chat.recordId + ")";
                        chat.addMessage(rec);
                        chat.setLastMessage(rec);

                        AppData.chatsById.put(chat.recordId, chat);
                    }
                }
            }  catch(Exception e) {
                host.showAlert("An unknown error has occurred. Please try again", "Error");
            }

            host.screenLoading = false;
            loaded = true;
            loadedOffset = listOffset;
            host.refreshAll();
        }
    }

    /**
     * Paints loading state overlay (if needed), the list, and footer.
     */
    @Override
    public final void paint(Graphics g) {
        super.paint(g);

        try {
            if(!loaded || loadedOffset != listOffset) {
                DrawUtil.drawLoading(g);
            }

            if(listItems != null) {
                this.paintList(g);
            }

            this.drawLabels(g);
        } catch(Exception ignore) {
        }
    }

    /**
     * Renders the glyphs of a row: the pinned row gets an icon with an edit overlay,
     * a thread row gets a new-message or read icon.
     */
    @Override
    public final void paintItem(Graphics g, int x, int y, Object item) {
        GeoCache place = (GeoCache)item;
        if(place.type == 8) {

            g.drawImage(Icons.noUnreadMessagesIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(Icons.editOverlay, x, y, Graphics.HCENTER | Graphics.VCENTER);

            return;
        }

        // New message flag is computed from unreadChatIds
        boolean newMessage = false;
        if(AppData.unreadChatIds != null && AppData.unreadChatIds.contains(place.recordId)) {
            newMessage = true;
            System.out.println("new message");
        } else {
            System.out.println("read message");
        }

        // Draw status glyph for chat thread.
        if(newMessage) {
            g.drawImage(Icons.messageIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.drawImage(Icons.noUnreadMessagesIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Rebuilds the list on (re)enter if content is not marked {@code updating}
     * or after the {@code dirty} flag was set.
     */
    @Override
    public final void onEnter() {
        if(!this.updating || this.dirty) {
            this.listItems = AppData.getSortedByTime();
            this.rebuildList();

            // Clamp selection to new bounds.
            if(focusIndex >= itemCount) {
                focusIndex = itemCount - 1;
                if(itemCount <= this.getVisibleCount()) {
                    scrollOffset = 0;
                } else {
                    scrollOffset = itemCount - this.getVisibleCount();
                }
                windowPos = focusIndex - scrollOffset;
            }
        }
    }

    /**
     * Performs the default action of the row under the cursor: action 0 for row 0,
     * action 27 for row 1, otherwise selects the thread and performs action 26.
     */
    final void openSelected() {
        if(focusIndex == 0) {
            ActionMenu.performAction(host, (short) 0);
        } else if(focusIndex == 1) {
            ActionMenu.performAction(host, (short) 27);
        } else {
            AppData.currentPlace = (GeoCache)listItems.elementAt(focusIndex);
            ActionMenu.performAction(host, (short) 26);
        }
    }
}
