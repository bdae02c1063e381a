/*
 * Shows details for the current place or user in three tabs: a summary list (tab 0), wrapped long
 * info text (tab 1) and comment rows (tab 2). The constructor and loadItems build the summary rows
 * from AppData.currentPlace. paint starts a background thread when pendingTask and the selected
 * tab call for it, and run either fetches info and comments by HTTP POST or submits the star
 * rating, then repoints visibleItems at the vector for the current tab. The key handlers move the
 * selection, step the rating on the rating row, switch tabs, or open ActionMenu overlays and
 * perform commands chosen by placeType and the selected row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Place comments / info
public final class InfoScreen extends TabBar implements Runnable {
	// Comments
	private static boolean hasMoreComments;
	/**
	 * Start offset sent as the st parameter when comments are fetched; showCommentMenu disables
	 * its second item while this is 0.
	 */
	public static int commentOffset = 0;

	// 0 loadInfo, 1 setRating
	public static int pendingTask = 0;
	// Type of the shown place
	private int placeType = 0;
	// Comments
	private Vector commentRows;
	/**
	 * Wrapped lines of the long info text, set by run; stays null until the first load finishes,
	 * so paint checks visibleItems for null.
	 */
	private Vector infoLines;
	/**
	 * Rows of the summary tab, rebuilt from the current place by each loadItems call.
	 */
	private Vector menuItems;
	/**
	 * Points at menuItems, infoLines or commentRows depending on selectedTab; refreshVisibleItems
	 * must run after a tab change or after any of those vectors is replaced.
	 */
	private Vector visibleItems = null;
	// Selected rating (stars)
	private int rating = 0;
	// Font
	private Font font = UiStyle.fontBoldSmall;
	/**
	 * Font height; together with itemPadding it gives the vertical step between rows.
	 */
	private final int lineHeight;
	private final int itemPadding;
	/**
	 * Rows that fit in the list area; the constructor counts a last row that fits without its
	 * trailing padding.
	 */
	private int rowsPerPage;
	// Age
	private String ageText = "";
	/**
	 * Draws the selected summary row; onRightKey sets it to null when the screen closes.
	 */
	private ScrollingText textRenderer;
	/**
	 * Vertical centre of the avatar, computed in paint and used by paintItem to decide which rows
	 * are indented past the avatar.
	 */
	private int listTop = 0;
	// Index of the rating row
	private int ratingRow = 2;

	public InfoScreen(MainCanvas canvas) {
		super(canvas);

		// Later code dereferences currentPlace everywhere, so it falls back to the user's own
		// place when none is set.
		if (AppData.currentPlace == null) {
			AppData.currentPlace = AppData.myPlace;
		}

		// These fields are static and outlive earlier instances, so each new screen starts on the
		// first comment page with an info load pending.
		hasMoreComments = false;
		commentOffset = 0;
		pendingTask = 0;
		labels = Labels.infoMenuKeys;
		height = ScreenLayout.listBottom;
		lineHeight = font.getHeight();
		itemPadding = 8;

		// Example: visibleCount 5 and rowSpacing 20 give 100 px; lineHeight 10 and padding 8 give
		// a step of 18, so 5 rows use 90 px, and 90 + 10 ≤ 100 fits a sixth row because it needs
		// no padding below it.
		int availableHeight = visibleCount * ScreenLayout.rowSpacing;
		int step = lineHeight + itemPadding;
		rowsPerPage = availableHeight / step;
		int used = rowsPerPage * step;

		if (used + lineHeight <= availableHeight) {
			rowsPerPage++;
		}

		placeType = AppData.currentPlace.type;

		// User rows have two icon rows plus an age row before the rating, so the rating moves to
		// index 4 and the selection starts on row 3.
		if (GeoCache.isUserType(placeType)) {
			ratingRow = 4;
			selectedIndex = 3;
		}

		loadItems();
		textRenderer = new ScrollingText(canvas);
	}

	/**
	 * Fits the tab labels to the screen width around the selected tab; type 2 uses the alternate
	 * label set.
	 */
	private void updateTitle() {
		if (placeType != 2) {
			tabLabels = ChatUtils.shrinkLabels(Labels.mainLabels, selectedTab, width);
		} else {
			tabLabels = ChatUtils.shrinkLabels(Labels.altLabels, selectedTab, width);
		}
	}

	/**
	 * Row layout by type: types 1 and 7 get short info, category, Rating (index 2), website and
	 * Add Comment; other types except 2 get two empty rows for icons, age, short info, Rating
	 * (index 4), localized time, website and Add Comment; type 2 gets name, short info and Visit
	 * Website.
	 */
	public final void loadItems() {
		menuItems = new Vector(6);
		// The title is truncated to the panel width with the large bold font.
		panelTitle = ChatUtils.truncateText(AppData.currentPlace.name, width, UiStyle.fontBoldLarge, 3);
		host.enqueueTask(AppData.currentPlace);

		if (placeType != 2) {
			updateStyle();
			tabLabels = Labels.mainLabels;
			// The local rating is reset to the stored one, so any unsent stars are dropped on
			// reload.
			rating = AppData.currentPlace.rating;

			if (placeType == 1 || placeType == 7) {
				String shortInfo = AppData.currentPlace.shortInfo;

				if (shortInfo.equals("")) {
					shortInfo = " ";
				}

				menuItems.addElement(shortInfo);
				String categoryText = "Category: " + Labels.categoryNames[AppData.currentPlace.category];
				menuItems.addElement(categoryText);
				menuItems.addElement("Rating");
				String siteLabel;

				if (AppData.currentPlace.hasUrl) {
					siteLabel = "Visit Website";
				} else {
					siteLabel = "No Website";
				}

				menuItems.addElement(siteLabel);
				menuItems.addElement("Add Comment");
			} else {
				// These two empty rows are placeholders that paintItem fills with the status and
				// gender icons, drawn side by side next to the avatar.
				menuItems.addElement("");
				menuItems.addElement("");
				ageText = GeoCache.formatAge(AppData.currentPlace.birthDate);
				String ageDisplay = new StringBuffer().append("Age: ").append(ageText).toString();
				menuItems.addElement(ageDisplay);
				String shortInfo = AppData.currentPlace.shortInfo;

				if (shortInfo.equals("")) {
					shortInfo = " ";
				}

				menuItems.addElement(shortInfo);
				menuItems.addElement("Rating");
				String localizedValue;

				// A timestamp of -1 marks an unknown time and is shown as fixed text instead of
				// being formatted.
				if (AppData.currentPlace.timestamp != -1L) {
					localizedValue = new StringBuffer().append("Localized: ").append(ChatUtils.formatTimeAgo(AppData.currentPlace.timestamp)).toString();
				} else {
					localizedValue = "Localized:  > 2 months ago";
				}

				menuItems.addElement(localizedValue);
				String siteLabel;

				if (AppData.currentPlace.hasUrl) {
					siteLabel = "Visit Website";
				} else {
					siteLabel = "No Website";
				}

				menuItems.addElement(siteLabel);
				menuItems.addElement("Add Comment");
			}
		} else {
			labels = Labels.infoMenuKeys;
			tabLabels = Labels.altLabels;
			String itemName = AppData.currentPlace.name;
			menuItems.addElement(itemName);
			String shortInfo = AppData.currentPlace.shortInfo;
			menuItems.addElement(shortInfo);
			menuItems.addElement("Visit Website");
			// Type 2 selects its last row, Visit Website; onUp and onDown never move this
			// selection.
			selectedIndex = 2;
		}

		updateTitle();
		// Must follow the rebuild so that tab 0 shows the new menuItems vector and not the old
		// one.
		refreshVisibleItems();
	}

	/**
	 * Runs the task named by pendingTask on a background thread started from paint: 0 loads info
	 * and comments, 1 submits the rating.
	 */
	public final void run() {
		int active = pendingTask;
		// Clearing the task first stops later paints from starting another thread for the same
		// work.
		pendingTask = -1;

		try {
			switch (active) {
				case 0:
					String info = "";
					String comments = "";
					host.showToast("Loading infos...", false, false);
					String serverUrl;
					String params;

					// Types 0, 3 and 6 query by the ui id, types 1 and 7 by the li id, and type 2
					// fetches only its info with no comments; any other type leaves both responses
					// empty.
					switch (placeType) {
						case 0:
						case 3:
						case 6:
							info = HttpHelper.post("http://www.placeshare.example/mob/v0242/get_user_longinfo.php", new StringBuffer().append("PHPSESSID=").append(AppData.sessionId).append("&ui=").append(AppData.currentPlace.recordId).toString(), true);
							comments = HttpHelper.post("http://www.placeshare.example/mob/v0242/get_comments.php", new StringBuffer().append("PHPSESSID=").append(AppData.sessionId).append("&ui=").append(AppData.currentPlace.recordId).append("&st=").append(commentOffset).append("&am=").append(UiStyle.commentsPerPage).toString(), true);
							break;
						case 1:
						case 7:
							serverUrl = "http://www.placeshare.example/mob/v0242/get_location_longinfo.php";
							params = new StringBuffer().append("PHPSESSID=").append(AppData.sessionId).append("&li=").append(AppData.currentPlace.recordId).toString();
							info = HttpHelper.post(serverUrl, params, true);
							serverUrl = "http://www.placeshare.example/mob/v0242/get_comments.php";
							params = new StringBuffer().append("PHPSESSID=").append(AppData.sessionId).append("&li=").append(AppData.currentPlace.recordId).append("&st=").append(commentOffset).append("&am=").append(UiStyle.commentsPerPage).toString();
							comments = HttpHelper.post(serverUrl, params, true);
							break;
						case 2:
							String feedUrl = "http://feeds.placeshare.example/mob/v022/get_feeditem.php";
							String feedParams = new StringBuffer().append("PHPSESSID=").append(AppData.sessionId).append("&fi=").append(AppData.currentPlace.recordId).toString();
							info = HttpHelper.post(feedUrl, feedParams, true);
							break;
					} ;

					JsonObject responseParser;
					int response;

					// An empty response becomes placeholder text; otherwise an r value of -1
					// clears the toast and navigates to screen 307, skipping the rest of the load.
					if (info.equals("")) {
						info = "No information found";
					} else {
						responseParser = new JsonObject(info);
						response = responseParser.getInt("r");

						if (response == -1) {
							host.clearToast("Loading infos...", false);
							host.navigate((short) 307);
							break;
						}
					}

					// A missing or unparsable il field is swallowed here, so longInfo keeps its
					// previous value; the literal text null or an empty string gets a default
					// profile message instead.
					try {
						responseParser = new JsonObject(info);
						String longInfo = responseParser.getString("il");

						if (longInfo.equals("null") || longInfo.equals("")) {
							AppData.currentPlace.longInfo = "(n) This isn't awesome enough to have a profile. (n)";
						} else {
							AppData.currentPlace.longInfo = longInfo;
						}
					} catch (Exception e) {
					}

					// Wrapped to the panel width minus the text inset, the same width used for
					// comment text.
					infoLines = ChatUtils.wrapText(AppData.currentPlace.longInfo, width - ScreenLayout.textInset, UiStyle.fontSmall, false);

					// Type 2 has no comment request, so its comment rows are never parsed.
					if (placeType != 2) {
						parseComments(comments);
					}

					// infoLines and possibly commentRows were replaced, so visibleItems must be
					// repointed or the open tab keeps the old vector.
					refreshVisibleItems();
					host.clearToast("Loading infos...", true);
					break;
				// Types 0 and 6 send the rating by ui id and every other type by li id; the stored
				// rating is then set to the r value the server returns.
				case 1:
					host.showToast("Changing info...", false, false);
					String ratingUrl;
					String ratingParams;

					if (placeType == 0 || placeType == 6) {
						ratingUrl = "http://www.placeshare.example/mob/v0242/add_rating.php";
						ratingParams = new StringBuffer().append("PHPSESSID=").append(AppData.sessionId).append("&ui=").append(AppData.currentPlace.recordId).append("&rt=").append(rating).toString();
					} else {
						ratingUrl = "http://www.placeshare.example/mob/v0242/add_rating.php";
						ratingParams = new StringBuffer().append("PHPSESSID=").append(AppData.sessionId).append("&li=").append(AppData.currentPlace.recordId).append("&rt=").append(rating).toString();
					}

					String ratingResult = HttpHelper.post(ratingUrl, ratingParams, true);
					JsonObject ratingResponse = new JsonObject(ratingResult);
					AppData.currentPlace.rating = ratingResponse.getInt("r");
					// Queues an info reload, which paint starts once a tab other than 0 is open.
					pendingTask = 0;
					host.showToast("Info changed.", true, true);
					loadItems();
					repaint();
					break;
			} ;
		} catch (Exception e) {
			// Both toasts are cleared because either task may have failed; pendingTask stays -1,
			// so nothing retries automatically.
			host.clearToast("Loading infos...", false);
			host.clearToast("Changing info...", false);
			host.showAlert("An unknown error has occurred. Please try again", "Error");
		}

	}

	/**
	 * Expects an array whose first item is 1 when more comments exist and whose second item holds
	 * objects with t (time), cm (text) and fr (author).
	 */
	private void parseComments(String data) {
		try {
			JsonArray root = new JsonArray(data);
			hasMoreComments = root.getInt(0) == 1;

			// With no second item, commentRows keeps its previous rows.
			if (root.size() > 1) {
				JsonArray children = root.getArray(1);
				int size = children.size();
				Vector rows = new Vector();

				// Rows are collected in reverse and flipped afterwards
				for (int index = size - 1; index >= 0; index--) {
					// Example: comments A (lines a1, a2) then B (b1) are collected as b1, timeB,
					// userB, a2, a1, timeA, userA, and the reversal below yields userA, timeA, a1,
					// a2, userB, timeB, b1.
					JsonObject node = children.getObject(index);
					String[] parts = ChatUtils.formatDate(node.getLong("t"), 1, '/', ':');
					Vector wrapped = ChatUtils.wrapText(node.getString("cm"), width - ScreenLayout.textInset, UiStyle.fontSmall, false);

					for (int wrappedIndex = wrapped.size() - 1; wrappedIndex >= 0; wrappedIndex--) {
						rows.addElement(wrapped.elementAt(wrappedIndex));
					}

					// Time and author rows are one-element vectors whose text starts with an
					// 8-character marker that paint detects and strips.
					Vector timeRow = new Vector(1);
					timeRow.addElement(new StringBuffer().append("<time />").append(parts[0]).append(" ").append(parts[1]).toString());
					rows.addElement(timeRow);
					Vector userRow = new Vector(1);
					userRow.addElement(new StringBuffer().append("<user />").append(node.getString("fr")).toString());
					rows.addElement(userRow);
				}

				commentRows = new Vector(rows.size());

				for (int index = rows.size() - 1; index >= 0; index--) {
					commentRows.addElement(rows.elementAt(index));
				}
			}

			// An empty result shows a single placeholder row; an exception before commentRows is
			// reassigned leaves the old rows in place.
			if (commentRows == null || commentRows.size() == 0) {
				Vector noComments = new Vector(1);
				noComments.addElement("No Comments Yet");
				commentRows = new Vector(1);
				commentRows.addElement(noComments);
			}
		} catch (Exception e) {
		}
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
		// Top of the list area: below the panel's tab strip, 1.2 row spacings down, plus half the
		// padding.
		int top = panelY + ScreenLayout.tabHeight + (int)(ScreenLayout.rowSpacing * 1.2) + itemPadding / 2;

		// At topIndex 0 or 1 the avatar centre stays put; from there it moves up one row step per
		// scrolled row, for example topIndex 3 with lineHeight 14 and padding 8 moves it up 44 px.
		if (topIndex == 0) {
			listTop = top + GeoCache.avatarHeight / 2;
		} else {
			listTop = top + GeoCache.avatarHeight / 2 - (topIndex - 1) * (itemPadding + lineHeight);
		}

		// The info load waits until tab 1 or 2 is shown, while a rating submission runs only on
		// tab 0.
		if ((pendingTask == 0 && selectedTab != 0) || (pendingTask == 1 && selectedTab == 0)) {
			Thread thread = new Thread(this);
			thread.start();
		}

		if (visibleItems != null) {
			int visible;

			// Tab 0 may fit one extra row for user types at the top, where two rows share a line;
			// tabs 1 and 2 use the base visibleCount.
			if (selectedTab == 0) {
				visible = visibleRows();
			} else {
				visible = visibleCount;
			}

			if (visibleItems.size() < visible) {
				visible = visibleItems.size();
			}

			int firstVisible = topIndex;
			int lastVisible = firstVisible + visible;

			for (int rowIndex = firstVisible; rowIndex < lastVisible; rowIndex++) {
				if (selectedTab == 0) {
					paintItem(graphics, rowIndex);
				} else {
					// In tabs 1 and 2 every element is a vector of text parts; only a String first
					// part is checked for the author or time marker.
					int rowY = itemY + (rowIndex - topIndex) * (itemPadding + lineHeight);
					Vector row = (Vector)visibleItems.elementAt(rowIndex);
					String first = null;

					if (row.firstElement() instanceof String) {
						first = (String)row.firstElement();
					}

					if (selectedTab == 2 && first != null) {
						if (first.indexOf("<user />") > -1) {
							// substring(8) drops the 8-character marker and the author is drawn in
							// bold followed by a colon.
							String userText = first.substring(8, first.length());
							DrawUtil.drawText(graphics, new StringBuffer().append(userText).append(":").toString(), panelX + 5, rowY, UiStyle.fontBoldSmall, 3355443, anchor);
						} else if (first.indexOf("<time />") > -1) {
							String timeText = first.substring(8, first.length());
							int timeWidth = UiStyle.fontSmall.stringWidth(timeText);
							graphics.setColor(10066329);
							// A separator line runs from the left margin to just before the
							// right-aligned time text.
							graphics.drawLine(panelX + 10, rowY, width - 10 - timeWidth, rowY);
							DrawUtil.drawText(graphics, timeText, width - 7 - timeWidth, rowY, UiStyle.fontSmall, 10066329, anchor);
						} else {
							DrawUtil.drawRichText(graphics, row, panelX + ScreenLayout.textInset / 2, rowY, UiStyle.fontSmall, 3355443);
						}
					} else {
						DrawUtil.drawRichText(graphics, row, panelX + ScreenLayout.textInset / 2, rowY, UiStyle.fontSmall, 3355443);
					}
				}
			}

			if ((GeoCache.isUserType(AppData.currentPlace.type)
					|| GeoCache.isPlaceType(AppData.currentPlace.type)) && selectedTab == 0) {
				// The clip keeps the avatar below the tab strip when it has scrolled up, and is
				// reset to the full screen afterwards.
				graphics.setClip(panelX, top, width, panelY + height - top);
				DrawUtil.drawAvatar(graphics, panelX + itemPadding + GeoCache.avatarWidth / 2, listTop, AppData.currentPlace);
				graphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
			}

			// A scroll bar is drawn only when the list holds more items than fit.
			if (visibleItems.size() > visible) {
				int trackHeight = height - (itemY - (int)(ScreenLayout.rowSpacing * 0.8) + 1 - panelY) - 3;
				DrawUtil.drawScrollBar(graphics, ScreenLayout.topRightX - 1, itemY - (int)(ScreenLayout.rowSpacing * 0.8) + 1, trackHeight, visible, topIndex, visibleItems.size());
			}
		}

		DrawUtil.drawStatusText(graphics);
	}

	/**
	 * Any other tab value leaves visibleItems unchanged.
	 */
	private void refreshVisibleItems() {
		switch (selectedTab) {
			case 0:
				visibleItems = menuItems;
				break;
			case 1:
				visibleItems = infoLines;
				break;
			case 2:
				visibleItems = commentRows;
				break;
		} ;
	}

	/**
	 * Draws one summary row; it casts the element to String, which holds for menuItems, the only
	 * vector shown on tab 0.
	 */
	private void paintItem(Graphics graphics, int index) {
		int contentX = panelX + ScreenLayout.textInset / 2;
		int contentCenterX = panelX + width / 2;
		int contentWidth = width;
		int rowY;

		// For non-user types, a row whose top is above the avatar's bottom edge is indented by
		// avatar width plus padding, with its centre shifted by half that amount.
		if (!GeoCache.isUserType(AppData.currentPlace.type)) {
			rowY = itemY + (index - topIndex) * (itemPadding + lineHeight);
			int rowTop = rowY - lineHeight / 2;

			if (rowTop < listTop + GeoCache.avatarHeight / 2) {
				contentX += GeoCache.avatarWidth + itemPadding;
				contentCenterX += (GeoCache.avatarWidth + itemPadding) / 2;
				contentWidth -= GeoCache.avatarWidth + itemPadding;
			}
		} else {
			// With topIndex 0 or 1, rows 0 and 1 share the first line to the right of the avatar,
			// each two smiley widths wide, and later rows move up one slot, so at topIndex 0 row 2
			// sits at itemY and row 3 one step below.
			if (topIndex <= 1) {
				if (index == 0) {
					rowY = itemY;
					contentX += GeoCache.avatarWidth + itemPadding + Icons.smileyMaxSize;
					contentCenterX = panelX + GeoCache.avatarWidth + itemPadding + Icons.smileyMaxSize;
					contentWidth = Icons.smileyMaxSize << 1;
				} else if (index == 1) {
					rowY = itemY;
					contentX += GeoCache.avatarWidth + itemPadding + 10;
					contentCenterX = panelX + GeoCache.avatarWidth + itemPadding + Icons.smileyMaxSize * 3;
					contentWidth = Icons.smileyMaxSize << 1;
				} else {
					rowY = itemY + (index - 1 - topIndex) * (itemPadding + lineHeight);
				}
			} else {
				rowY = itemY + (index - topIndex) * (itemPadding + lineHeight);
			}

			if (index > 1) {
				int rowTop = rowY - lineHeight / 2;

				if (rowTop < listTop + GeoCache.avatarHeight / 2) {
					contentX += GeoCache.avatarWidth + itemPadding;
					contentCenterX += (GeoCache.avatarWidth + itemPadding) / 2;
					contentWidth -= GeoCache.avatarWidth + itemPadding;
				}
			}
		}

		int scrollStep;

		// Screen 7 scrolls text at 40 percent of the normal step, for example 10 becomes 4.
		if (host.screenId == 7) {
			scrollStep = (int)(ScreenLayout.scrollStep / 100.0 * 40.0);
		} else {
			scrollStep = ScreenLayout.scrollStep;
		}

		String label = (String)visibleItems.elementAt(index);

		if (index == selectedIndex) {
			// A light outer box and an inner box 3 px narrower form the highlight frame.
			DrawUtil.fillRoundedBox(graphics, contentCenterX, rowY, contentWidth - 7, (int)(ScreenLayout.listRowHeight * 0.85) + 4, 10, 12500670);
			DrawUtil.fillRoundedBox(graphics, contentCenterX, rowY, contentWidth - 7 - 3, (int)(ScreenLayout.listRowHeight * 0.85), 10, 4013373);

			// Only row 1 of a user type uses the scrolling renderer; every other selected row is
			// drawn wrapped.
			if ((GeoCache.isUserType(placeType) && index == 3) || !GeoCache.isUserType(placeType) || index != 1) {
				textRenderer.drawWrapped(graphics, label, contentWidth - ScreenLayout.textInset, contentX, rowY, font, 16777215, scrollStep, hasFocus);
			} else {
				textRenderer.drawScrolling(graphics, label, contentWidth - ScreenLayout.textInset, contentX, rowY, font, 16777215, scrollStep, hasFocus);
			}
		} else {
			DrawUtil.drawLines(graphics, ChatUtils.wrapText(label, contentWidth - ScreenLayout.textInset, font, true), contentX, rowY, font, 3355443);
		}

		if (GeoCache.isUserType(placeType)) {
			switch (index) {
				case 0:
					DrawUtil.drawStatusIcons(graphics, contentCenterX, rowY, AppData.currentPlace);
					break;
				case 1:
					DrawUtil.drawGenderIcon(graphics, contentCenterX, rowY, AppData.currentPlace);
					break;
			} ;
		}

		int ratingIndex;

		// Matches ratingRow: 4 for user types and 2 otherwise; type 2 rows get no stars.
		if (GeoCache.isUserType(placeType)) {
			ratingIndex = 4;
		} else {
			ratingIndex = 2;
		}

		if (index == ratingIndex && placeType != 2) {
			int starWidth = Icons.ratingYellow.getWidth();
			// Stars start one star width after the label, measured with the graphics' current
			// font, and are spaced 1.5 star widths apart, so a width of 10 puts them 15 px apart.
			int starX = contentX + graphics.getFont().stringWidth(label) + starWidth;

			for (int star = 1; star <= 5; star++) {
				// Example: rating 3 draws stars 1 to 3 yellow and 4 to 5 grey.
				if (rating >= star) {
					graphics.drawImage(Icons.ratingYellow, starX, rowY, 3);
				} else {
					graphics.drawImage(Icons.ratingGrey, starX, rowY, 3);
				}

				starX += starWidth * 3 / 2;
			}
		}

	}

	/**
	 * The select action: types 0 and 6 map some summary rows to commands and fall back to the
	 * onLeftKey menu; types 1 and 7 map every row and tab directly; type 2 acts only on tab 0;
	 * type 3 first requires a session.
	 */
	public final void onActivate() {
		if (placeType == 3) {
			if (AppData.sessionId == null) {
				host.showAlert("Please wait until the signing in process has ended to do this action", "Info");
				return;
			}

			if (selectedTab == 0 && selectedIndex == 6) {
				ActionMenu.performAction(host, (short) 53);
				return;
			}

			// For type 3, tabs 0 and 1 go through onLeftKey, which performs the row's action
			// directly.
			if (selectedTab != 2) {
				onLeftKey();
				return;
			}

			ActionMenu.performAction(host, (short) 36);
			return;
		}

		if (placeType == 6 || placeType == 0) {
			short command = -1;

			switch (selectedTab) {
				case 0:
					switch (selectedIndex) {
						case 3:
							command = 50;
							break;
						case 4:
							command = 41;
							break;
						case 6:
							command = 53;
							break;
						case 7:
							command = 36;
							break;
					} ;
					break;
				case 2:
					command = 36;
					break;
			} ;

			if (command == -1) {
				onLeftKey();
				return;
			}

			ActionMenu.performAction(host, command);
		} else if (placeType == 7 || placeType == 1) {
			short command = -1;

			switch (selectedTab) {
				case 0:
					switch (selectedIndex) {
						case 0:
							command = 42;
							break;
						case 1:
							command = 43;
							break;
						case 2:
							command = 41;
							break;
						case 3:
							command = 39;
							break;
						case 4:
							command = 36;
							break;
					} ;
					break;
				case 1:
					command = 45;
					break;
				case 2:
					command = 36;
					break;
			} ;

			ActionMenu.performAction(host, command);
		} else if (placeType == 2) {
			if (selectedTab == 0) {
				ActionMenu.performAction(host, (short) 46);
			}

		}
	}

	/**
	 * Opens the options menu with the selected row's command first, opens the comment menu on tab
	 * 2, or, for type 3, performs the row's action directly.
	 */
	public final void onLeftKey() {
		if (placeType == 6 || placeType == 0) {
			if (selectedTab == 2) {
				showCommentMenu();
				return;
			}

			if (selectedTab != 0) {
				if (selectedTab == 1) {
					// For types 0 and 6 the info tab menu has no extra first entry.
					showMenu((short) -1);
				}

				return;
			}

			short command = -1;

			switch (selectedIndex) {
				case 3:
					command = 50;
					break;
				case 4:
					command = 41;
					break;
				case 7:
					command = 36;
					break;
			} ;

			showMenu(command);
		} else if (placeType == 7 || placeType == 1) {
			if (selectedTab == 2) {
				showCommentMenu();
				return;
			}

			if (selectedTab != 0) {
				if (selectedTab == 1) {
					showMenu((short) 45);
				}

				return;
			}

			short command = -1;

			switch (selectedIndex) {
				case 0:
					command = 42;
					break;
				case 1:
					command = 43;
					break;
				case 2:
					command = 41;
					break;
				case 3:
					command = 44;
					break;
				case 4:
					command = 36;
					break;
			} ;

			showMenu(command);
		} else if (placeType == 2) {
			showMenu((short) -1);
		} else if (placeType == 3) {
			if (selectedTab == 2) {
				showCommentMenu();
				return;
			}

			if (selectedTab != 0) {
				if (selectedTab == 1) {
					ActionMenu.performAction(host, (short) 45);
				}

				return;
			}

			switch (selectedIndex) {
				case 0:
					if (AppData.sessionId == null) {
						host.showAlert("Please wait until the signing in process has ended to do this action", "Info");
						return;
					}

					// The return screen id is set before navigating so that VisibilityScreen
					// receives it.
					VisibilityScreen.returnScreenId = 216;
					host.navigate((short) 202);
					return;
				case 1:
					ActionMenu.performAction(host, (short) 54);
					return;
				case 2:
					if (AppData.sessionId == null) {
						host.showAlert("Please wait until the signing in process has ended to do this action", "Info");
						return;
					}

					// The form mode is set before navigating to the edit screen.
					EditInfoForm.mode = 2;
					host.navigate((short) 409);
					return;
				case 3:
					ActionMenu.performAction(host, (short) 42);
					return;
				case 6:
					ActionMenu.performAction(host, (short) 44);
					return;
				case 7:
					ActionMenu.performAction(host, (short) 36);
					return;
			} ;
		}
	}

	/**
	 * Releases the text renderer and closes this sub-screen through the host.
	 */
	public final void onRightKey() {
		textRenderer = null;
		host.closeSubScreen();
	}

	final void onLeft() {
		if (AppData.sessionId == null) {
			host.showAlert("Please wait until the signing in process has ended to do this action", "Info");
			return;
		}

		// On the rating row the left key removes a star, never going below 1, and stays on the
		// current tab; types 2 and 3 always switch tabs instead.
		if (selectedIndex == ratingRow && placeType != 2 && placeType != 3) {
			if (rating > 1) {
				--rating;
			}

			updateTitle();
			return;
		}

		// After the tab changes, selection and scroll reset; user types on the summary tab select
		// row 3, and visibleItems is repointed at the new tab's vector.
		super.onLeft();

		if (placeType != 2) {
			selectedIndex = 0;
		}

		topIndex = 0;
		updateStyle();

		if (GeoCache.isUserType(placeType) && selectedTab == 0) {
			selectedIndex = 3;
		}

		refreshVisibleItems();
		updateTitle();
	}

	final void onRight() {
		if (AppData.sessionId == null) {
			host.showAlert("Please wait until the signing in process has ended to do this action", "Info");
			return;
		}

		// On the rating row the right key adds a star, up to 5; other rows switch tabs as in
		// onLeft.
		if (selectedIndex == ratingRow && placeType != 2 && placeType != 3) {
			if (rating < 5) {
				++rating;
			}

			updateTitle();
			return;
		}

		super.onRight();

		if (placeType != 2) {
			selectedIndex = 0;
		}

		topIndex = 0;
		updateStyle();

		if (GeoCache.isUserType(placeType) && selectedTab == 0) {
			selectedIndex = 3;
		}

		refreshVisibleItems();
		updateTitle();
	}

	/**
	 * Picks the softkey labels: type 3 uses select keys on rows 4, 5 and 7 and edit keys on its
	 * other rows outside tab 2; all remaining cases use the menu keys.
	 */
	private void updateStyle() {
		if (placeType == 3 && (selectedIndex == 4 || selectedIndex == 5 || selectedIndex == 7)) {
			labels = Labels.infoSelectKeys;
		} else if (placeType == 3) {
			if (selectedTab != 2) {
				labels = Labels.infoEditKeys;
			} else {
				labels = Labels.infoMenuKeys;
			}
		} else if (placeType != 3 || selectedTab == 2) {
			labels = Labels.infoMenuKeys;
		}

	}

	/**
	 * Entering the rating row with no stored rating starts the local rating at 1 (except for type
	 * 3); leaving it resets the local rating to the stored value, dropping unsent changes.
	 */
	private void syncRating() {
		if (selectedIndex == ratingRow) {
			if (AppData.currentPlace.rating < 1 && placeType != 3) {
				rating = 1;
			}
		} else {
			rating = AppData.currentPlace.rating;
		}

	}

	final boolean onUp() {
		// Tabs 1 and 2 only scroll the view; tab 0 moves the selection and wraps from the first
		// row to the last.
		if (selectedTab != 0) {
			if (visibleItems != null && topIndex > 0) {
				--topIndex;
			}
		} else if (placeType != 2) {
			if (selectedIndex > 0) {
				--selectedIndex;

				if (selectedIndex < topIndex) {
					topIndex = selectedIndex;
				}

				// Rows 0 and 1 of user types share a line, so topIndex skips 1.
				if (topIndex == 1 && GeoCache.isUserType(placeType)) {
					topIndex = 0;
				}
			} else if (selectedIndex == 0) {
				// Example for a non-user type: 5 rows and rowsPerPage 3 put the selection on row 4
				// with topIndex 5 - 4 = 1, clamped at 0.
				selectedIndex = visibleItems.size() - 1;
				topIndex = visibleItems.size();
				topIndex -= visibleRows() + 1;

				if (topIndex < 0) {
					topIndex = 0;
				}
			}
		}

		textRenderer.reset();
		updateStyle();
		syncRating();
		return true;
	}

	final boolean onDown() {
		if (selectedTab != 0) {
			// Tabs 1 and 2 scroll until the last page fills the view, that is topIndex ≤ size -
			// visibleCount.
			if (visibleItems != null && topIndex < visibleItems.size() - visibleCount) {
				++topIndex;
			}
		} else if (placeType != 2) {
			if (selectedIndex < visibleItems.size() - 1) {
				++selectedIndex;

				if (selectedIndex >= topIndex + visibleRows()) {
					++topIndex;

					// Scrolling past the shared first line of a user type moves topIndex straight
					// from 1 to 2.
					if (topIndex == 1 && GeoCache.isUserType(placeType)) {
						topIndex = 2;
					}
				}
			} else if (selectedIndex == visibleItems.size() - 1) {
				// Moving down from the last row wraps back to the top.
				selectedIndex = 0;
				topIndex = 0;
			}
		}

		textRenderer.reset();
		updateStyle();
		syncRating();
		return false;
	}

	/**
	 * The comment menu starts with the same three commands for each type; the second is disabled
	 * on the first page and the third when the server reported no more comments.
	 */
	private void showCommentMenu() {
		short[] items = null;

		switch (placeType) {
			case 0: {
				int blockActionId = 6;
				// For type 0, a buddy status of 2 swaps command 6 for 40.
				if (AppData.currentPlace.buddyStatus == 2) {
					blockActionId = 40;
				}

				items = new short[]{36, 37, 38, 3, 4, 53, 5, (short)blockActionId, 7};
				break;
			}
			case 1:
				items = new short[]{36, 37, 38, 39, 17, 18, 19, 20};
				break;
			case 3:
				items = new short[]{36, 37, 38};
				break;
			case 6:
				items = new short[]{36, 37, 38, 3, 4, 53, 8};
				break;
			case 7:
				items = new short[]{36, 37, 38, 39, 17, 18, 22};
				break;
		} ;

		boolean[] enabled = new boolean[items.length];
		int i = 0;

		while (i < items.length) {
			if ((i == 1 && commentOffset == 0) || (i == 2 && !hasMoreComments)) {
				enabled[i] = false;
			} else {
				enabled[i] = true;
			}

			i++;
		}

		ActionMenu menu = new ActionMenu(host, 0, items, enabled, "Comments");
		host.setOverlay(menu);
	}

	/**
	 * Prepends the given command unless it is -1, for example 41 with type 1 gives 41, 39, 17, 18,
	 * 19, 20; the menu gets no enabled flags.
	 */
	private void showMenu(short opening) {
		short[] items = null;

		switch (placeType) {
			case 0: {
				int blockActionId = 6;
				if (AppData.currentPlace.buddyStatus == 2) {
					blockActionId = 40;
				}

				items = new short[]{3, 4, 53, 5, (short)blockActionId, 7};
				break;
			}
			case 1:
				items = new short[]{39, 17, 18, 19, 20};
				break;
			case 2:
				items = new short[]{46, 23, 18, 24};
				break;
			case 6:
				items = new short[]{3, 4, 53, 8};
				break;
			case 7:
				items = new short[]{39, 17, 18, 22};
				break;
		} ;

		short[] fullList;
		int itemCount;

		if (opening != -1) {
			itemCount = items.length;
			fullList = new short[itemCount + 1];
			fullList[0] = opening;
			int copyIndex = 0;

			while (copyIndex < itemCount) {
				fullList[copyIndex + 1] = items[copyIndex];
				copyIndex++;
			}
		} else {
			fullList = items;
		}

		ActionMenu menu = new ActionMenu(host, 0, fullList, null, AppData.currentPlace.name);
		host.setOverlay(menu);
	}

	/**
	 * User types at topIndex 0 fit one extra row because rows 0 and 1 share a line.
	 */
	private int visibleRows() {
		if (GeoCache.isUserType(AppData.currentPlace.type) && topIndex == 0) {
			return rowsPerPage + 1;
		}

		return rowsPerPage;
	}

}
