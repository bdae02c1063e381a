/*
 * Shared layout values for a 240 by 320 screen. The static block sets base sizes and derives
 * positions from them. The initialized fields after it run later in textual order, so they can
 * read anything the block set, such as barY from bottomY and barHeight. Several values read
 * UiStyle font heights, so UiStyle's fonts must be ready when this class first loads.
 */
package unnamed;

public final class ScreenLayout {

	public static int screenWidth, screenHeight;

	public static int lineHeight;
	public static int titleHeight;
	public static int padding;
	public static int bubbleHeight;
	public static int iconSize;
	public static int rowHeight;

	public static int softKeyWidth;
	public static int footerHeight;
	public static int fontSize;

	public static int visibleRows;
	public static int listRowHeight;
	public static int itemHeight;
	public static int listIconX;
	public static int columnStart;
	public static int rightEdge;
	public static int headerHeight;
	public static int headerOffset;

	public static int bottomY;
	public static int gutter;
	public static int innerPadding;
	public static int tabHeight;
	public static int centerX;
	public static int centerY;
	public static int trackWidth;
	public static int smallGap;
	public static int trackLeft;
	public static int trackTextY;
	public static int menuPadding;
	public static int tinyGap;
	public static int barHeight;
	public static int[] leftArrowPos, rightArrowPos;

	public static int textInset, rowInset;
	public static int arrowInset;
	public static int listBottom;
	public static int contentRight;
	public static int listStart;

	public static int buttonWidth;
	public static int buttonHeight;
	public static int buttonY;

	public static int rowSpacing;
	public static int tabWidth;
	public static int scrollBarMargin;
	public static int topRightX;
	public static int rightGutter;
	public static int dataRowHeight;

	public static int wideColumnX;
	public static int narrowColumnX;
	public static int tickCount;

	public static int iconColumnX;
	public static int thirdRowY;
	public static int sliderWidth;
	public static int popupMargin;
	public static int popupHeight;

	public static int smileyPadding;
	public static int friendPadding;
	public static int mapPadding;
	public static int overlapGap;

	static {
		screenWidth = 240;
		screenHeight = 320;
		lineHeight = 27;
		titleHeight = 25;
		padding = 5;
		bubbleHeight = 20;
		iconSize = 6;
		rowHeight = 12;
		softKeyWidth = 65;
		footerHeight = 24;
		fontSize = 9;
		visibleRows = 10;
		listRowHeight = 24;
		itemHeight = (2 * (UiStyle.fontBoldLarge.getHeight()) / 3) + listRowHeight;
		// With a 240 width this is 240/25 + 5 = 14, so columnStart is 29 and rightEdge below is
		// 240 - 20 = 220.
		listIconX = (screenWidth / 25) + 5;
		columnStart = listIconX + 15;
		rightEdge = screenWidth - screenWidth / 12;
		headerHeight = 31;
		headerOffset = 56;
		// With a 320 height this is 240; centerX is 120 and centerY is 3*320/5 = 192.
		bottomY = screenHeight * 3 / 4;
		gutter = 20;
		innerPadding = 8;
		tabHeight = 30;
		centerX = screenWidth / 2;
		centerY = 3 * screenHeight / 5;
		trackWidth = (int) (screenWidth * .75);
		smallGap = 20;
		// Centres the track: trackWidth is 180, so it starts at 120 - 90 = 30; trackTextY is 192 +
		// 24 = 216 and menuPadding is 18.
		trackLeft = centerX - trackWidth / 2;
		trackTextY = (int) (centerY + smallGap * 1.2);
		menuPadding = trackWidth / 10;
		tinyGap = 6;
		barHeight = (int) (UiStyle.fontSmall.getHeight() * 1.3);
		// x,y pairs two pixels in from the bottom-left and bottom-right corners.
		leftArrowPos = new int[] { 1, screenHeight - 2 };
		rightArrowPos = new int[] { screenWidth - 2, screenHeight - 2 };
		textInset = 9;
		rowInset = 5;
		arrowInset = 5;
		// 320 - 24 - 10 = 286, so buttonY is 236; contentRight is 230.
		listBottom = screenHeight - footerHeight - 2 * rowInset;
		contentRight = screenWidth - 2 * rowInset;
		listStart = 2 * UiStyle.fontBoldLarge.getHeight() / 3 + rowInset;
   	   buttonWidth = 55;
	   	buttonHeight = 20;
	   	buttonY = listBottom - 50;
	
		rowSpacing = 22;
		tabWidth = 11;
		scrollBarMargin = 10;
		// 5 + 230 - 10 = 225, the scroll bar margin inside the content edge; edgeMargin further
		// down is 230 - 225 + 53 + 2 = 60.
		topRightX = rowInset + contentRight - scrollBarMargin;
		rightGutter = screenWidth - scrollBarMargin;
		// 9 * 24 * 1.15 = 248.4, truncated to 248.
		dataRowHeight = (int) (fontSize * listRowHeight * 1.15);

		// 240/5 + 5 = 53; narrowColumnX is 28 and iconColumnX is 35, the x that
		// SoundSettingsScreen uses for its labels and radio icons.
		wideColumnX = (screenWidth / 5) + 5;
		narrowColumnX = (screenWidth / 8) - 2;
		tickCount = 4;
		iconColumnX = (screenWidth / 6) - 5;
		thirdRowY = listStart + 3 * rowSpacing;
		sliderWidth = 40;
		popupMargin = 15;
		// 320 / 1.5 = 213.3, truncated to 213.
		popupHeight = (int) (screenHeight / 1.5);

		smileyPadding = 9;
		friendPadding = 10;
		mapPadding = 10;
		overlapGap = 3;
	}

	/** The most tile records kept in the "Nulaz_TILES" store. */
	public static int maxStored = 36;

	// list geometry and scroll bars
	public static int defaultAlign = 4; // Graphics.LEFT
	public static int barWidth = 6;
	/**
	 * Runs after the static block: 10 rows of 24 give 240.
	 */
	public static int scrollBarHeight = visibleRows * listRowHeight;
	public static int maxVisibleRows = 8;
	public static int barY = bottomY - barHeight - 10;
	public static int contentTop = tabHeight + 24;
	/** pixels a scrolling text moves per tick */
	public static int scrollStep = 2;
	// icon menu panel height and the y its first icon row is counted from
	public static int iconMenuHeight = screenHeight - footerHeight - headerHeight - rowInset;
	/**
	 * 31 + (int) 26.4 - 48 = 9; iconMenuHeight above is 320 - 24 - 31 - 5 = 260.
	 */
	public static int iconMenuTop = headerHeight + (int) (rowSpacing * 1.2) - 48;

	// avatar download queue: entries kept and loaders running at once
	public static int maxQueuedAvatars = 20;
	public static int maxThreads = 2;
	/** Chat view: what the message lines give up of the panel width, so that they run from wideColumnX to the scroll bar. */
	public static int edgeMargin = contentRight - topRightX + wideColumnX + 2;
}
