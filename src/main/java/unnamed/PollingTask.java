/*
 * Runs the app's background session on its own minimum-priority thread: it loads stored items,
 * signs in, starts the image download thread, then polls the server in a loop until stop is
 * requested. Each pass can resolve the current cell tower to a position, then posts to the poll
 * endpoint. When the reply differs from the previous one, run and the load methods read it block
 * by block through the shared stepIndex cursor into messages, friends, a friend request and the
 * home item. Results go into static AppData fields and the canvas is refreshed. Between passes the
 * thread sleeps in 500 ms ticks until the timeout runs out, a reload is flagged or stop is
 * requested.
 */
package unnamed;

import java.util.TimerTask;
import java.util.Vector;

public final class PollingTask
extends TimerTask {
    private MainCanvas canvas;
    private Thread thread;
    /**
     * Set by stop and checked between network stages, so a stop takes effect at the next check
     * rather than by interrupting a request in progress.
     */
    private boolean stopRequested;
    /**
     * Milliseconds waited since the last pass, grown in 500 ms ticks and compared against the
     * timeout.
     */
    private int elapsed;
    /**
     * Cursor into the poll reply array, shared by run and the load methods; each reader increments
     * it before reading, so it always points at the last element consumed.
     */
    private int stepIndex;
    /**
     * Previous poll reply; an identical reply is not parsed again.
     */
    private String lastResponse;
    /**
     * Position last sent to or received from the server; pollServer compares it with the current
     * position to decide whether to send coordinates.
     */
    private double lastLat;
    private double lastLon;
    /**
     * Asks the wait loop to reload the map layers without starting a new poll; it is cleared when
     * consumed.
     */
    public static boolean refreshRequested;
    /**
     * Ends the wait between passes early so the next poll starts at once.
     */
    public static boolean reloadRequested;
    /**
     * Snapshot of AppData.friendRequestOpen taken at the start of each pass; while it is true,
     * loadFriendRequest does not replace the pending request.
     */
    private boolean requestPopupOpen;
    private String updateAnswer;
    private static final String platform;
    /**
     * When false, pollServer never includes coordinates in the poll request.
     */
    private static boolean forceLocationRequest;

    static {
        refreshRequested = false;
        reloadRequested = false;
        platform = System.getProperty("microedition.platform");
        forceLocationRequest = true;
    }

    /**
     * Starts the worker thread at once, so run may begin before the constructor returns to the
     * caller; the given coordinates seed lastLat and lastLon.
     */
    public PollingTask(MainCanvas canvas, double latitude, double longitude) {
        this.stopRequested = false;
        this.elapsed = 0;
        this.canvas = canvas;
        this.lastLat = latitude;
        this.lastLon = longitude;
        // TimerTask implements Runnable, so this task runs on its own dedicated thread rather than
        // on a Timer.
        this.thread = new Thread(this);
        this.thread.setPriority(Thread.MIN_PRIORITY);
        this.thread.start();
    }

    public final void stop(boolean sleep) {
        this.stopRequested = true;
        this.thread = null;
    }

    public final void run() {
        this.canvas.showToast("Loading friends & locations ...", false, false);
        AppData.loadItems();
        this.canvas.refreshAll();
        // A failed login calls stop, which sets stopRequested, so the poll loop below never runs
        // and the thread ends.
        if (!this.login()) {
            this.stop(false);
        } else {
            AppData.saveUser();
            Thread imageThread = new Thread(new ImageDownloadTask());
            imageThread.setPriority(Thread.MIN_PRIORITY);
            imageThread.start();
            this.canvas.showToast("Localizing...", true, false);
        }
        pollLoop:
        while (!this.stopRequested) {
            // The user counts as idle after 30 s without a key press.
            if (!AppData.userIdle && System.currentTimeMillis() - AppData.lastKeyTime > 30000L) {
                AppData.userIdle = true;
            }
            // While the user is idle and dataVolume is 0, every pass doubles the poll timeout up
            // to 900000 ms; for example 500000 becomes 1000000 and is capped to 900000.
            if (AppData.userIdle && AppData.dataVolume == 0) {
                AppData.defaultTimeoutMs = Math.min(AppData.defaultTimeoutMs << 1, 900000);
            }
            try {
                this.requestPopupOpen = AppData.friendRequestOpen;
                if (!AppData.noCellInfo) {
                    String cellResponse = null;
                    try {
                        // The cell readings are stored in AppData before the cell-ID lookup, so
                        // they are available even when the lookup is off.
                        if (CellInfo.hasCellInfo()) {
                            AppData.mcc = CellInfo.getCountryCode();
                            AppData.mnc = CellInfo.getNetworkId();
                            AppData.lac = CellInfo.getLac();
                            AppData.cellId = CellInfo.getCellId();
                            int signal = 0;
                            StringBuffer digits = new StringBuffer();
                            String signalProperty;
                            if ((signalProperty = System.getProperty("com.nokia.mid.networksignal")) != null) {
                                // keep only the number between "(" and the unit
                                digits.append(signalProperty.substring(signalProperty.indexOf("(") + 1, signalProperty.indexOf("d") - 1));
                                // For a value such as "(75 dBm)", the substring runs from just
                                // after "(" to the character before the space that comes before
                                // "d", which gives "75"; the result is negated to -75.
                                signal = -Integer.parseInt(digits.toString());
                            }
                            AppData.signalDbm = signal;
                        }
                        // assembled but not sent
                        StringBuffer cellParams = new StringBuffer(new StringBuffer().append("PHPSESSID=").append(AppData.sessionId).append("&mcc=").append(AppData.mcc).append("&mnc=").append(AppData.mnc).append("&lac=").append(AppData.lac).append("&cellid=").append(AppData.cellId).toString());
                        if (AppData.signalDbm != 1) {
                            cellParams.append("&cellstr=");
                            cellParams.append(AppData.signalDbm);
                        }
                        // The cell tower is resolved to a position only when cell-ID localization
                        // is enabled.
                        if (AppData.cellIdLocalization) {
                            cellResponse = HttpHelper.post("http://www.mapplet.example/mob/v0242/CellId_server.php", new StringBuffer().append("mcc=").append(AppData.mcc).append("&mnc=").append(AppData.mnc).append("&lac=").append(AppData.lac).append("&cellid=").append(AppData.cellId).toString(), true);
                        }
                        if (cellResponse != null) {
                            JsonObject cellResult = new JsonObject(cellResponse);
                            if (AppData.cellIdLocalization) {
                                // Only result code 0 moves the user to the returned "a" and "o"
                                // coordinates; any other code leaves the position unchanged.
                                switch (cellResult.getInt("r")) {
                                    case 0: {
                                        AppData.updateLocation(cellResult.getDouble("a"), cellResult.getDouble("o"));
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception cellError) {
                    }
                }
                String pollResponse = this.pollServer();
                // A stop that arrives during the request ends the thread before the reply is
                // applied.
                if (this.stopRequested) {
                    return;
                }
                // A null reply or one equal to the previous reply skips parsing, but the layers,
                // request check and refresh below still run.
                if (pollResponse != null && (this.lastResponse == null || !this.lastResponse.equals(pollResponse))) {
                    try {
                        this.lastResponse = pollResponse;
                        JsonArray reader = new JsonArray(pollResponse);
                        this.stepIndex = 0;
                        // A first element of -1 sends the canvas to screen 307 and skips the rest
                        // of the reply.
                        if (reader.getInt(this.stepIndex) == -1) {
                            this.canvas.navigate((short) 307);
                        } else {
                            // the response is a sequence of blocks read in order through stepIndex
                            this.stepIndex = this.stepIndex + 1;
                            JsonObject ratingItem = reader.getObject(this.stepIndex);
                            AppData.myPlace.rating = ratingItem.getInt("rt");
                            // For a reply with 2 messages, 1 friend and no requests, the layout
                            // is: 0 status, 1 rating, 2 message count, 3 and 4 messages, 5 friend
                            // count, 6 friend, 7 request count, 8 home item. The load calls must
                            // keep this order.
                            this.loadMessages(reader);
                            this.loadFriends(reader);
                            this.loadFriendRequest(reader);
                            this.stepIndex = this.stepIndex + 1;
                            JsonObject homeItem = reader.getObject(this.stepIndex);
                            if (AppData.websiteItem != null) {
                                AppData.websiteItem.name = homeItem.getString("at");
                            } else {
                                // The home item is created once with id -1 and type 5; later
                                // replies only rename it.
                                AppData.websiteItem = new GeoCache(new Integer(-1), homeItem.getString("at"), 5);
                            }
                            AppData.websiteUrl = homeItem.getString("al");
                        }
                    }
                    catch (Exception parseError) {
                    }
                }
                // Map layers are reloaded on every pass, whether the reply changed or not.
                this.updateMapLayers();
                if (refreshRequested) {
                    refreshRequested = false;
                }
                // A pending friend request marks the popup as open and shows screen 302. The next
                // pass's snapshot then keeps the request from being replaced.
                if (AppData.requestUserId != null) {
                    AppData.friendRequestOpen = true;
                    this.canvas.navigate((short) 302);
                }
                this.canvas.refreshAll();
                System.gc();
                this.elapsed = 0;
                // The timeout is read once per pass, so a change made during the wait takes effect
                // only on the next pass.
                int timeout = AppData.getTimeoutMs();
                do {
                    // The timeout ends the wait only while the canvas is not loading a screen. The
                    // labelled continue starts the next pass and skips the reloadRequested reset
                    // below.
                    if (this.elapsed >= timeout && !this.canvas.screenLoading) {
                        continue pollLoop;
                    }
                    if (this.stopRequested) {
                        return;
                    }
                    // An expired toast is cleared here, at most 500 ms after its expiry.
                    if (AppData.toastExpiry != -1L && AppData.toastExpiry < System.currentTimeMillis()) {
                        this.canvas.showToast("", false, false);
                    }
                    Thread.sleep(500L);
                    this.elapsed += 500;
                    // A refresh request is handled inside the wait, reloading the layers without
                    // polling or resetting elapsed.
                    if (refreshRequested) {
                        refreshRequested = false;
                        this.canvas.showToast("Loading infos...", false, false);
                        this.updateMapLayers();
                        this.canvas.clearToast("Loading infos...", true);
                    }
                } while (!reloadRequested);
                // A reload request ends the wait; the flag is cleared and the next pass starts at
                // once.
                reloadRequested = false;
            }
            catch (Exception pollError) {
            }
        }
    }

    /**
     * Posts the session id and platform name and returns the raw reply, or null if the request
     * throws.
     */
    private String pollServer() {
        String result = null;
        try {
            // Coordinates are sent only when forceLocationRequest is true and the position has
            // moved since the last send; otherwise only the session is posted.
            if (this.lastLat == AppData.myPlace.latitude && this.lastLon == AppData.myPlace.longitude || !forceLocationRequest) {
                result = HttpHelper.post("http://www.mapplet.example/mob/v0242/poll4.php", new StringBuffer().append("PHPSESSID=").append(AppData.sessionId).append("&USER_AGENT=").append(platform).toString(), true);
            } else {
                AppData.saveSettings();
                result = HttpHelper.post("http://www.mapplet.example/mob/v0242/poll4.php", new StringBuffer().append("PHPSESSID=").append(AppData.sessionId).append("&USER_AGENT=").append(platform).append("&a=").append(AppData.myPlace.latitude).append("&o=").append(AppData.myPlace.longitude).toString(), true);
                // Recording the sent position means the next pass sends coordinates again only
                // after another move.
                this.lastLat = AppData.myPlace.latitude;
                this.lastLon = AppData.myPlace.longitude;
            }
        }
        catch (Exception e) {
        }
        return result;
    }

    /**
     * Posts the stored credentials, then applies the returned profile, session id and favourites,
     * and finally loads feed categories. It returns false on any rejection, error or stop, and
     * each rejection path first shows its own popup or alert.
     */
    private boolean login() {
        try {
            this.canvas.closePopup();
            this.canvas.clearForm();
            this.canvas.showToast("Signing in ...", false, false);
            String response;
            try {
                // Name, password and phone are URL-encoded; the fixed version string is sent with
                // them.
                response = HttpHelper.post("http://www.mapplet.example/mob/v0242/login_all.php", new StringBuffer().append("un=").append(HttpHelper.urlEncode(AppData.myPlace.name)).append("&ps=").append(HttpHelper.urlEncode(AppData.myPlace.password)).append("&p=").append(HttpHelper.urlEncode(AppData.myPlace.phone)).append("&v=").append("0.243_No_240x320").toString(), true);
            }
            catch (SecurityException ex) {
                this.canvas.showPopup("Network not available. Please grant internet access to Mapplet.", "Error", (short) 99, false);
                // A SecurityException from the post is reported as missing network permission, and
                // login fails.
                this.canvas.showToast("Post unrequest", false, false);
                return false;
            }
            // Element 0 holds the user object and element 1 holds the favourites block read by
            // loadFavourites.
            JsonArray reader = new JsonArray(response);
            JsonObject item = reader.getObject(0);
            if (this.stopRequested) {
                return false;
            }
            String result = item.getString("r");
            // Code "1" means unregistered and fails unless an SMS registration was already sent.
            // Code "2" means wrong credentials. Code "3" exits the app. Any other code continues.
            if (result.equalsIgnoreCase("1")) {
                if (!SmsSendForm.smsSent) {
                    this.canvas.closeMainScreen();
                    this.canvas.showPopup("This account has not been registered yet. Please complete the registration process now.", "Error", (short) 321, false);
                    return false;
                }
            } else {
                if (result.equalsIgnoreCase("2")) {
                    this.canvas.closeMainScreen();
                    this.canvas.showPopup("Login/password incorrect. Please try again.", "Error", (short) 401, false);
                    return false;
                }
                if (result.equalsIgnoreCase("3")) {
                    this.canvas.nulaz.exit();
                    return false;
                }
            }
            // Stop is checked again before and after the long profile and favourites stage, so a
            // stop requested during login ends it early.
            if (this.stopRequested) {
                return false;
            }
            this.canvas.showToast("Loading user info ...", false, false);
            this.updateAnswer = item.getString("u");
            AppData.serverMessage = item.getString("ms");
            AppData.myPlace.latitude = item.getDouble("a");
            AppData.myPlace.longitude = item.getDouble("o");
            // Seeding the last sent position with the server's position keeps the first poll from
            // sending back what was just received.
            this.lastLat = AppData.myPlace.latitude;
            this.lastLon = AppData.myPlace.longitude;
            AppData.saveSettings();
            MapCanvas.setTarget(AppData.myPlace.longitude, AppData.myPlace.latitude);
            GeoMapHelper.centerLon = AppData.myPlace.longitude;
            GeoMapHelper.centerLat = AppData.myPlace.latitude;
            AppData.myPlace.hasPosition = true;
            AppData.myPlace.longInfo = "(n) This isn't awesome enough to have a profile. (n)";
            AppData.myPlace.shortInfo = item.getString("i");
            AppData.myPlace.recordId = (Integer) item.get("ui");
            AppData.myPlace.timestamp = item.getLong("ts");
            AppData.myPlace.gender = item.getInt("gn");
            AppData.myPlace.birthDate = item.getString("bd");
            AppData.myPlace.rating = item.getInt("rt");
            AppData.myPlace.hasUrl = item.getInt("ur") != 0;
            AppData.myPlace.latestImageDate = item.getLong("av");
            AppData.myPlace.hasImage = AppData.myPlace.latestImageDate != 0L;
            AppData.myVisibility = item.getInt("ss");
            // The session id returned here replaces the stored one and is sent with every later
            // poll.
            AppData.sessionId = item.getString("psi");
            PollingTask.loadFavourites(reader.getArray(1));
            if (this.stopRequested) {
                return false;
            }
            this.canvas.showToast("Downloading feeds...", false, false);
            ServerFetcher.loadFeedCategories();
            this.canvas.clearToast("Downloading feeds...", true);
        }
        catch (SecurityException ex) {
            this.canvas.showPopup("Network not available. Please grant internet access to Mapplet.", "Error", (short) 99, false);
            return false;
        }
        catch (Exception ex) {
            this.canvas.showAlert("An unknown error has occurred. Please try again", "Error");
            return false;
        }
        // An update answer other than "yes" is kept as the update URL.
        if (!this.updateAnswer.equalsIgnoreCase("yes")) {
            AppData.updateUrl = this.updateAnswer;
        }
        // A non-empty server message opens screen 306 after a successful login.
        if (!AppData.serverMessage.equals("")) {
            this.canvas.navigate((short) 306);
        }
        System.gc();
        return true;
    }

    /**
     * Reads a block laid out as a count followed by that many objects, walking from the last
     * object to the first. Existing favourites are updated in place, and new ones are added to
     * both the map and the list. Afterwards deleted entries are removed, distances are updated,
     * the list is sorted, and the result is saved with the removal flag.
     */
    private static void loadFavourites(JsonArray reader) {
        int count = reader.getInt(0);
        if (count > 0) {
            for (int index = count; index > 0; --index) {
                JsonObject item = reader.getObject(index);
                Integer locationId = (Integer) item.get("li");
                String name = item.getString("n");
                GeoCache place;
                if (AppData.favouritesById.containsKey(locationId)) {
                    place = (GeoCache) AppData.favouritesById.get(locationId);
                } else {
                    place = new GeoCache(locationId, name, 1);
                    AppData.favouriteList.addElement(place);
                }
                place.longitude = item.getDouble("o");
                place.latitude = item.getDouble("a");
                place.shortInfo = item.getString("i");
                // An info text that is empty or the literal "null" is replaced by a placeholder
                // prompt.
                if (place.shortInfo.equals("null") || place.shortInfo.equals("")) {
                    place.shortInfo = "<Set your own short info>";
                }
                place.latestImageDate = item.getLong("av");
                place.hasImage = place.latestImageDate != 0L;
                int category = item.getInt("ci");
                // Categories above 5 are reduced modulo 100 and reset to 0 if still above 5; for
                // example 103 becomes 3, and 250 becomes 50 and then 0.
                if (category > 5) {
                    category %= 100;
                    if (category > 5) {
                        category = 0;
                    }
                }
                place.category = category;
                place.hasUrl = item.getInt("ur") != 0;
                place.rating = (short) item.getInt("rt");
                place.hasPosition = true;
                // Each favourite received in this reply is marked as seen before removeDeleted
                // runs over the map and list.
                place.seenInPoll = true;
                AppData.favouritesById.put(locationId, place);
            }
        }
        boolean removed = AppData.removeDeleted(AppData.favouritesById, AppData.favouriteList);
        AppData.updateDistances(AppData.favouritesById);
        AppData.shellSortByDistance(AppData.favouriteList);
        AppData.saveFavourites(removed);
    }

    /**
     * Reads the message block: a count, then one object per message. Each message is added to its
     * conversation in chatsById, and the sound or vibration alert fires the first time a
     * conversation id appears in unreadChatIds.
     */
    private void loadMessages(JsonArray reader) {
        this.stepIndex = this.stepIndex + 1;
        int count = reader.getInt(this.stepIndex);
        if (count > 0) {
            Integer chatId = null;
            ChatThread chat = null;
            // The unread list is created lazily on the first reply that contains messages.
            if (AppData.unreadChatIds == null) {
                AppData.unreadChatIds = new Vector();
            }
            for (; count > 0; --count) {
                this.stepIndex = this.stepIndex + 1;
                JsonObject messageItem = reader.getObject(this.stepIndex);
                chatId = (Integer) messageItem.get("cid");
                String names = "";
                JsonArray list = messageItem.getArray("fr");
                int size = list.size();
                // Sender names are joined with ", ", so ["Ann", "Bo"] becomes "Ann, Bo".
                if (size > 0) {
                    names = list.getString(0);
                }
                for (int k = 1; k < size; ++k) {
                    names = new StringBuffer().append(names).append(", ").append(list.getString(k)).toString();
                }
                long timestamp = messageItem.getLong("ts");
                Record message = new Record(names, messageItem.getString("bo"), timestamp);
                if (AppData.chatsById.containsKey(chatId)) {
                    chat = (ChatThread) AppData.chatsById.get(chatId);
                    chat.addMessage(message);
                    chat.setLastMessage(message);
                    AppData.chatsById.put(chatId, chat);
                } else if (ChatListScreen.listOffset == 0) {
                    String[] dateParts = ChatUtils.formatDate(timestamp, 1, '/', ':');
                    chat = new ChatThread(chatId);
                    // The title is the sender names followed by the formatted date and time of the
                    // message and the conversation id, all in parentheses.
                    chat.name = new StringBuffer().append(names).append(" (").append(dateParts[0]).append(" ").append(dateParts[1]).append(" /").append(chatId).append(")").toString();
                    chat.addMessage(message);
                    chat.setLastMessage(message);
                    AppData.chatsById.put(chatId, chat);
                }
                // notify only once per conversation
                if (!AppData.unreadChatIds.contains(chatId)) {
                    if (AppData.messageSound) {
                        this.canvas.playSound("/org/torvevio/nulaz/audio/fluit.mp3");
                    }
                    if (AppData.messageVibration) {
                        this.canvas.display.vibrate(1500);
                    }
                    AppData.unreadChatIds.addElement(chatId);
                }
            }
        }
    }

    /**
     * Reads the friend block: a count, then one user object per friend. Each user is updated in
     * friendsById and added to friendList. Then deleted entries are removed, the friends are
     * saved, distances are updated, and friendList is replaced by a sorted copy.
     */
    private void loadFriends(JsonArray reader) {
        int count;
        String userName;
        JsonObject userItem;
        GeoCache userInfo;
        this.stepIndex = this.stepIndex + 1;
        for (count = reader.getInt(this.stepIndex); count > 0; --count) {
            this.stepIndex = this.stepIndex + 1;
            userItem = reader.getObject(this.stepIndex);
            Integer userId = (Integer) userItem.get("bi");
            // The user's own entry maps to myPlace and skips all other fields.
            if (userId.intValue() == AppData.myPlace.recordId.intValue()) {
                AppData.friendsById.put(AppData.myPlace.recordId, AppData.myPlace);
                AppData.myPlace.seenInPoll = true;
                continue;
            }
            userName = userItem.getString("un");
            boolean known = false;
            if (AppData.friendsById.containsKey(userId)) {
                userInfo = (GeoCache) AppData.friendsById.get(userId);
                known = true;
            } else {
                userInfo = new GeoCache(userId, userName, 0);
            }
            userInfo.latestImageDate = userItem.getLong("av");
            userInfo.hasImage = userInfo.latestImageDate != 0L;
            userInfo.seenInPoll = true;
            // A nonzero "ss" marks the user online; the alert fires only for a new user or one who
            // was offline, so staying online notifies once.
            if (userItem.getInt("ss") != 0) {
                // notify when a user comes online
                if (!known || !userInfo.online) {
                    if (AppData.onlineSound) {
                        this.canvas.playSound("/org/torvevio/nulaz/audio/online.mp3");
                    }
                    if (AppData.onlineVibration) {
                        this.canvas.display.vibrate(1500);
                    }
                }
                userInfo.online = true;
            } else {
                userInfo.online = false;
            }
            // A "re" value of 2 gives buddy status 2; every other value gives 1.
            if (userItem.getInt("re") == 2) {
                userInfo.buddyStatus = 2;
            } else {
                userInfo.buddyStatus = 1;
            }
            userInfo.phone = userItem.getString("p");
            userInfo.gender = userItem.getInt("gn");
            userInfo.birthDate = userItem.getString("bd");
            userInfo.rating = userItem.getInt("rt");
            userInfo.shortInfo = userItem.getString("i");
            if (userInfo.shortInfo.equalsIgnoreCase("null")) {
                userInfo.shortInfo = "<Set your own short info>";
            }
            userInfo.timestamp = userItem.getLong("ts");
            userInfo.hasUrl = userItem.getInt("ur") != 0;
            // The latitude is read as a string, and an empty value means no position, which leaves
            // the stored coordinates and hasPosition as they were.
            if (!(userName = userItem.getString("a")).equalsIgnoreCase("")) {
                userInfo.latitude = Double.parseDouble(userName);
                userInfo.longitude = userItem.getDouble("o");
                userInfo.hasPosition = true;
            }
            AppData.friendsById.put(userInfo.recordId, userInfo);
            AppData.friendList.addElement(userInfo);
        }
        boolean removed = AppData.removeDeleted(AppData.friendsById, AppData.publicUserList);
        AppData.saveFriends(removed);
        AppData.updateDistances(AppData.friendsById);
        AppData.friendList = AppData.sortFriends();
    }

    /**
     * Reads the friend request block: a count, then one object per request. It clears the pending
     * request first, so only requests in this reply count. The cursor still advances over every
     * entry so that later blocks stay aligned. When the popup is not open, the last entry becomes
     * the pending request.
     */
    private void loadFriendRequest(JsonArray reader) {
        this.stepIndex = this.stepIndex + 1;
        AppData.requestUserId = null;
        AppData.requestUserName = null;
        int count = reader.getInt(this.stepIndex);
        while (count > 0) {
            this.stepIndex = this.stepIndex + 1;
            JsonObject userItem = reader.getObject(this.stepIndex);
            Integer userId = (Integer) userItem.get("uid");
            String userName = userItem.getString("un");
            if (!this.requestPopupOpen) {
                AppData.requestUserId = userId;
                AppData.requestUserName = userName;
            }
            --count;
        }
    }

    /**
     * Reloads public users, public locations and, on the map screen, feed items, then flags the
     * map for a rebuild. On screen 7 it queries around the map centre; elsewhere it queries around
     * the user's own position. Stop is checked between the fetches.
     */
    private void updateMapLayers() {
        double lon;
        double lat = lon = 0.0;
        if (this.stopRequested) {
            return;
        }
        if (this.canvas.screenId == 7) {
            MapCanvas.updateCenter();
            lat = GeoMapHelper.centerLat;
            lon = GeoMapHelper.centerLon;
        }
        // Public users are fetched around the map centre only on screen 7 with public users shown;
        // the loaded flag records which of the two queries ran.
        if (this.canvas.screenId == 7 && AppData.showPublicUsers) {
            ServerFetcher.loadPublicUsers(lat, lon);
            FriendsListScreen.loaded = false;
        } else {
            ServerFetcher.loadPublicUsers(AppData.myPlace.latitude, AppData.myPlace.longitude);
            FriendsListScreen.loaded = true;
        }
        if (this.stopRequested) {
            return;
        }
        if (this.canvas.screenId == 7 && AppData.showPublicLocations) {
            ServerFetcher.loadPublicLocations(lat, lon);
            LocationListScreen.publicLoaded = false;
        } else {
            ServerFetcher.loadPublicLocations(AppData.myPlace.latitude, AppData.myPlace.longitude);
            LocationListScreen.publicLoaded = true;
        }
        if (this.stopRequested) {
            return;
        }
        if (this.canvas.screenId == 7 && AppData.showFeedItems) {
            String feedIdsCsv = AppData.joinCsv(AppData.selectedFeedIds);
            // A joined id list of "-1" means no feed is selected, which clears the feed items
            // instead of fetching.
            if (!feedIdsCsv.equals("-1")) {
                AppData.feedItems = ServerFetcher.loadFeedItems(feedIdsCsv, lat, lon);
                // A null feed result sends the canvas to screen 307.
                if (AppData.feedItems == null) {
                    this.canvas.navigate((short) 307);
                }
            } else {
                AppData.feedItems = null;
            }
        }
        // The map is marked for a rebuild even when a fetch was skipped.
        GeoMapHelper.rebuildPending = true;
    }
}
