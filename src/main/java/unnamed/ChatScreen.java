/*
 * Shows the current chat thread (AppData.currentPlace, cast to ChatThread) as a scrollable list of
 * rows. onEnter starts run on a background thread; run fetches one page of messages at
 * startOffset, replaces the thread's messages with it and flattens each message into a sender row,
 * a time row and wrapped text rows. buildRows does the same flattening from messages already held.
 * paint draws the rows from topIndex onward, and the static startOffset and hasMore decide which
 * paging entries the action menu enables.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatScreen extends ItemList {
	public ChatScreen(MainCanvas canvas) {
		super(canvas);
		panelTitle = "Messages";
		labels = Labels.chatLabel;
		itemX = ScreenLayout.wideColumnX;
		topIndex = 0;
		startOffset = 0;
		threadEnabled = true;
	}

	private String[] userNames;
	private String[] times;
	/**
	 * Sender of the last user row drawn during a paint, used to skip repeated senders.
	 */
	private String lastUser = "";

	public final void onActivate() {
		ChatForm.mode = 2;
		host.navigate((short) 403);
	}

	public final void onLeftKey() {
		short[] actions = new short[]{28, 29, 30,
				34, 35};
		boolean[] enabled = new boolean[actions.length];

		// Example: with startOffset 0 and hasMore false, enabled becomes {true, true, true, false,
		// false}.
		for (int index = 0; index < actions.length; ++index) {
			// entry 3 needs an offset to go back, entry 4 needs more messages to load
			if ((index != 3 || startOffset != 0) && (index != 4 || hasMore)) {
				enabled[index] = true;
			} else {
				enabled[index] = false;
			}
		}

		ActionMenu menu = new ActionMenu(host, 0, actions,
				enabled, "Actions");
		host.setOverlay(menu);
	}

	public final void onRightKey() {
		// run, buildRows and consumePendingChat all dereference currentPlace, so none of them can
		// run once it is cleared.
		AppData.currentPlace = null;
		host.closeSubScreen();
	}

	/**
	 * Each row is a Vector whose element 0 paint inspects: a tagged String for sender and time
	 * rows, otherwise wrapped text cells.
	 */
	private Vector rows = new Vector();
	/**
	 * When true, the next load scrolls so the last row sits at the bottom; onEnter sets it.
	 */
	private boolean scrollToEnd = true;
	/**
	 * Blocks a second run while one is loading, and makes paint show the placeholder.
	 */
	private boolean loading = false;

	/**
	 * Offset of the last load, which onEnter compares with startOffset to detect a page change.
	 */
	private int lastStart;
	public static int startOffset;
	private static boolean hasMore;

	public final void run() {
		if (!loading) {
			loading = true;
			host.screenLoading = true;
			ChatThread chat = (ChatThread) AppData.currentPlace;
			lastStart = startOffset;

			load: {
				try {
					host.showToast("Loading message list... ", false, false);
					// The result is ignored here; the call only removes this chat from the unread
					// list so a later onEnter does not reload for it again.
					consumePendingChat();
					JsonArray reader = new JsonArray(HttpHelper.post(
							"http://app.example/mob/v0242/get_chat.php",
							"PHPSESSID=" + AppData.sessionId + "&ci="
									+ chat.recordId + "&st=" + startOffset, true));
					int status = reader.getInt(0);
					// Status -1 navigates away and breaks out before the rows are rebuilt, yet
					// loading is still reset after the block.
					if (status == -1) {
						host.clearToast("Loading message list... ", false);
						host.navigate((short) 307);
						host.screenLoading = false;
						break load;
					}

					hasMore = status == 1;
					reader = reader.getArray(1);
					Record message = null;
					// Cleared first so the thread holds only the page just fetched.
					chat.messages.removeAllElements();
					int messageCount = reader.size();

					for (int index = 0; index < messageCount; ++index) {
						JsonObject entry = reader.getObject(index);
						message = new Record(entry.getString("fr"),
								entry.getString("bo"), entry.getLong("ts"));
						chat.addMessage(message);
					}

					// Only the first page updates the last message; message is the final entry, or
					// null if the page was empty.
					if (startOffset == 0) {
						chat.setLastMessage(message);
					}
				} catch (Exception e) {
					// After an error the rows are still rebuilt from whatever messages the thread
					// holds.
					host.showAlert("An unknown error has occurred. Please try again", "Error");
				}

				rows = new Vector();
				int count = chat.getMessageCount();
				userNames = new String[count];
				times = new String[count];

				for (int index = 0; index < count; ++index) {
					userNames[index] = chat.getSender(index);
					times[index] = chat.getTimeLabel(index);
					Vector row;
					(row = new Vector(1)).addElement("<user />" + chat.getSender(index));
					rows.addElement(row);
					(row = new Vector(1)).addElement("<time />" + chat.getTimeLabel(index));
					rows.addElement(row);
					Vector lines = ChatUtils.wrapText(chat.getText(index),
							width - ScreenLayout.edgeMargin, UiStyle.fontSmall,
							false);
					int lineCount = lines.size();

					for (int line = 0; line < lineCount; ++line) {
						rows.addElement(lines.elementAt(line));
					}
				}

				if (scrollToEnd) {
					scrollToEnd = false;
					// Example: 30 rows and visibleCount 10 give topIndex 20; with 4 rows the
					// result is -6, clamped to 0.
					topIndex = rows.size() - visibleCount;
					if (topIndex < 0) {
						topIndex = 0;
					}
				}

				host.clearToast("Loading message list... ", true);
				host.screenLoading = false;
			}
			loading = false;
			host.repaint();
		}
	}

	public final void onEnter() {
		// Reloads only if the page changed or this chat was in the unread list; in the second case
		// the id is removed by the check itself.
		if (startOffset != lastStart || consumePendingChat()) {
			// The view stays pinned to the end on a page change, or on the first page when the
			// user was already at the bottom.
			if ((startOffset == 0 && topIndex == rows.size() - visibleCount)
					|| startOffset != lastStart) {
				scrollToEnd = true;
			} else {
				scrollToEnd = false;
			}

			thread = new Thread(this);
			thread.start();
		}
	}

	public final void buildRows() {
		ChatThread chat = (ChatThread) AppData.currentPlace;
		rows = new Vector();
		int count = chat.getMessageCount();
		userNames = new String[count];
		times = new String[count];

		for (int index = 0; index < count; ++index) {
			userNames[index] = chat.getSender(index);
			times[index] = chat.getTimeLabel(index);
			Vector row;
			(row = new Vector(1)).addElement("<user />" + chat.getSender(index));
			rows.addElement(row);
			(row = new Vector(1)).addElement("<time />" + chat.getTimeLabel(index));
			rows.addElement(row);
			Vector lines = ChatUtils.wrapText(chat.getText(index), width
					- ScreenLayout.edgeMargin, UiStyle.fontSmall, false);
			int lineCount = lines.size();

			for (int line = 0; line < lineCount; ++line) {
				rows.addElement(lines.elementAt(line));
			}
		}

		topIndex = rows.size() - visibleCount;
		if (topIndex < 0) {
			topIndex = 0;
		}
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
		if (loading || rows == null) {
			DrawUtil.drawText(graphics, "Loading", ScreenLayout.screenWidth / 2
							- UiStyle.fontBold.stringWidth("Loading") / 2, ScreenLayout.screenHeight / 2,
					UiStyle.fontBold, 3355443, Graphics.LEFT);
			return;
		}

		// Draws at most visibleCount rows, and fewer when the list is shorter.
		int shown = visibleCount;
		if (rows.size() < visibleCount) {
			shown = rows.size();
		}

		int end = topIndex + shown;

		for (int index = topIndex; index < end; ++index) {
			int y = itemY
					+ ScreenLayout.rowSpacing
					* (index - topIndex);
			if (index == topIndex) {
				// Resetting at the top row makes the first visible sender always drawn.
				lastUser = "";
			}

			Vector cells;
			String text;
			if ((cells = (Vector) rows
					.elementAt(index)).elementAt(0) instanceof String) {
				text = (String) cells.elementAt(0);
			} else {
				text = null;
			}

			if (text != null) {
				if (text.indexOf("<user />") > -1) {
					// the sender is drawn only where it changes
					String userName = text.substring(8, text.length());
					if (lastUser.equals("")
							|| (!lastUser.equals(userName))) {
						lastUser = userName;
						DrawUtil.drawText(graphics, new StringBuffer()
										.append(userName).append(":").toString(), panelX + 5,
								y, UiStyle.fontBoldSmall, 3355443, anchor);
					}
				} else if (text.indexOf("<time />") > -1) {
					String time = text.substring(8, text.length());
					int timeWidth = UiStyle.fontSmall.stringWidth(time);
					graphics.setColor(10066329);
					// The rule runs from the left edge up to the time label, which is
					// right-aligned at width - 7 - timeWidth.
					graphics.drawLine(panelX + 10, y, width - 10
							- timeWidth, y);
					DrawUtil.drawText(graphics, time, width - 7
									- timeWidth, y, UiStyle.fontSmall, 10066329,
							anchor);
				} else {
					DrawUtil.drawRichText(graphics, cells, itemX,
							y, UiStyle.fontSmall, 3355443);
				}
			} else {
				DrawUtil.drawRichText(graphics, cells, itemX,
						y, UiStyle.fontSmall, 3355443);
			}
		}

		// The scrollbar appears only when the rows overflow the view and the panel has focus.
		if (rows.size() > visibleCount && hasFocus) {
			int barTop = itemY - (int) (ScreenLayout.rowSpacing * 0.8D) + 1;
			DrawUtil.drawScrollBar(graphics, ScreenLayout.topRightX - 1, barTop,
					height - (barTop - panelY) - 3,
					visibleCount, topIndex, rows.size());
			DrawUtil.drawStatusText(graphics);
		}
	}

	/**
	 * Returns true whenever rows exist, whether or not it scrolled.
	 */
	final boolean onUp() {
		if (rows != null) {
			if (topIndex > 0) {
				--topIndex;
				host.refreshAll();
			}

			return true;
		} else {
			return false;
		}
	}

	final boolean onDown() {
		if (rows != null) {
			// topIndex stops at rows.size() - visibleCount, so the last row stays at the bottom of
			// the view.
			if (topIndex < rows.size() - visibleCount) {
				++topIndex;
				host.refreshAll();
			}

			return true;
		} else {
			return false;
		}
	}

	final void onLeft() {
		if (rows != null) {
			// Jumps five rows up, clamped at 0; unlike onUp it requests no repaint itself.
			topIndex -= 5;
			if (topIndex < 0) {
				topIndex = 0;
			}

		}
	}

	final void onRight() {
		int size = rows.size();
		if (rows != null && size > visibleCount) {
			// Example: 23 rows, visibleCount 10 and topIndex 10 give 15, clamped to 13.
			topIndex += 5;
			if (topIndex > size - visibleCount) {
				topIndex = size - visibleCount;
			}

		}
	}

	/**
	 * Removes the current chat's id from the unread list and returns whether it was there; a null
	 * list gives false.
	 */
	private static boolean consumePendingChat() {
		if (AppData.unreadChatIds != null && AppData.unreadChatIds.contains(AppData.currentPlace.recordId)) {
			AppData.unreadChatIds.removeElement(AppData.currentPlace.recordId);
			return true;
		}
		return false;
	}
}
