package unnamed;

public final class Labels
{
	/** Map soft keys: [0] the Actions menu (-6), [1] the icon menu (-7). */
	public static final String[] footerLabels = {"Actions", "Menu"};
	/** Soft keys of the map's item lists (218, 219, 229). */
	public static final String[] itemListKeys = {"Select", "Back"};
	/** Soft keys and rows of the viewable map layers screen (228). */
	public static final String[] viewableSoftkeys = {"Change", "Save"};
	public static final String[] viewableOptions = {"Favourite locations", "Public locations", "Feed items", "Friends", "Public users"};
	/** Default zoom screen (231): [0] keep the last zoom, [1] a fixed zoom, [2] the slider label. */
	public static final String[] zoomItems = {"Off: keep last zoom", "On: fixed zoom", "Zoom level: "};
	public static final String[] zoomKeys = {"Select", "Save"};
	public static final String[] zoomLevelKeys = {"Default", "Save"};
	/** Chat list (3): soft keys [0] the Actions menu, [1] the icon menu; its one tab. */
	public static final String[] listHeader = {"Actions", "Menu"};
	public static final String[] tabLabels = {"Chats"};
	/** Chat view (205) soft keys. */
	public static final String[] chatLabel = {"Actions", "Back"};
	/** ChatForm (403): the message field; commands send, back, smileys ([2] is matched by label). */
	public static final String[] chatFieldNames = {"Message"};
	public static final String[] chatCommandLabels = {"Send", "Back", "Smileys"};
	/** SmileyPicker soft keys: [0] insert (-6), [1] back to the form (-7). */
	public static final String[] softKeys = {"Insert", "Back"};
	/** Website action without a website: [0] the message, [1] the alert title. */
	public static final String[] alertTexts = {"This item has no website.", "Info"};
	/** Tabs of the friends list (5) and of the locations list (4). */
	public static final String[] friendsTabs = {"Friends", "Nearby"};
	public static final String[] locationTabs = {"Favourites", "Public"};
	/** Add a friend (203): rows to 404, 405, 410, and its soft keys. */
	public static final String[] addFriendItems = {"By user name", "By phone number", "Invite by SMS"};
	public static final String[] addFriendHints = {"Select", "Back"};
	/** OK/Back commands of the add-friend (404/405) and location name (407) forms. */
	public static final String[] commandTexts = {"OK", "Back"};
	public static final String[] phoneHints = {"Start with the country code, e.g. 0031 for the Netherlands."};
	/** SMS invite (410): [0] the hint below the number, [1] the invalid-number message. */
	public static final String[] addBuddyFieldNames = {"An SMS invitation will be sent to this number.", "Please enter a valid phone number."};
	public static final String[] addBuddyCommands = {"Send", "Back"};
	/** Address search (406): [0] optional; the city, or the postal code with the country, is needed. */
	public static final String[] locationFieldNames = {"Street and number", "Postal code", "City", "Country"};
	public static final String[] locationCommands = {"Search", "Back"};
	/** Send my location by SMS (413). */
	public static final String[] smsFieldNames = {"Phone number", "Message"};
	public static final String[] smsCommandLabels = {"Send", "Back"};
	/** Make a location public (314): [0] title, [1] success, [2] failure. */
	public static final String[] messages = {"Share With Public", "The location is now public.", "The location could not be made public."};

	public static String deleteQuestion(String name)
	{
		return "Do you want to delete " + name + " from your friend list?";
	}

	public static String addQuestion(String name)
	{
		return "Do you want to add " + name + " to your favourite locations?";
	}

	public static String deleteLocationQuestion(String name)
	{
		return "Do you want to delete the location " + name + "?";
	}

	public static String visibilityText(boolean shown)
	{
		return shown ? "Do you want to share this location with the public?" : "This location is not shown. Do you want to share it with the public?";
	}
	/** Place info (216) soft keys: the menu, editable rows of my profile, its other rows. */
	public static final String[] infoMenuKeys = {"Menu", "Back"};
	public static final String[] infoEditKeys = {"Edit", "Back"};
	public static final String[] infoSelectKeys = {"Select", "Back"};
	/** Place info tabs; feed items have no comments tab. */
	public static final String[] mainLabels = {"Info", "Long Info", "Comments"};
	public static final String[] altLabels = {"Info", "Long Info"};
	/** Location and feed category names, indexed by category id 0..5. */
	public static final String[] categoryNames = {"General", "Food & Drink", "Entertainment", "Shopping", "Sights", "Sports"};
	/** Category picker (220) soft keys. */
	public static final String[] categoryLabels = {"Options", "Done"};
	public static final String[] defaultLabels = {"Select", "Back"};
	/** Edit info form (409): field labels (info, birth date, comment, long info, URL) and commands. */
	public static final String[] fieldLabels = {"Info", "Birth date", "Comment", "Long info", "Website URL"};
	public static final String[] defaultCommandLabels = {"OK", "Back", "Smileys"};
	/** Birth date checks: day 0, day > 31, month 0, month > 12, year < 1900, no 31st, no 29 Feb, Feb > 29, empty, future. */
	public static final String[] birthdateErrors = {"The day can't be 0", "A month has at most 31 days", "The month can't be 0", "There are only 12 months", "The year can't be before 1900", "This month has no 31st day", "February 29 is only in leap years", "February has at most 29 days", "Please fill in day, month and year", "The year can't be in the future"};
	/** Gender choices: male (1), female (2), not said (0). */
	public static final String[] genderOptions = {"Male", "Female", "Not specified"};
	/** First run (301, 303), session expired (307), network error (323) and info popups. */
	public static final String[] licenceKeys = {"Accept", "Decline"};
	public static final String[] accountTypeKeys = {"Yes", "No"};
	public static final String[] networkErrorKeys = {"Reconnect", "Exit"};
	public static final String[] okCancelKeys = {"OK", "Cancel"};
	/** Login (401) and register (402) forms: fields, then the commands OK, Exit and Forgot password. */
	public static final String[] loginFieldNames = {"User name", "Password", "Phone number"};
	public static final String[] loginCommands = {"Login", "Exit", "Forgot password"};
	public static final String[] registerCommands = {"Register", "Exit"};
	/** Settings (6): soft keys (rows 2 and 3 of the first tab are disabled), tabs and rows; optionLabels[8] is set at runtime. */
	public static final String[] hintNormal = {"Select", "Menu"};
	public static final String[] hintHighlight = {"", "Menu"};
	public static final String[] tabTitles = {"General", "Advanced"};
	public static final String[] optionLabels = {"My profile", "My visibility", "GPS location", "Cell-ID location", "Sound", "Vibration", "Default zoom", "#Public items", "Remember password OFF"};
	public static final String[] subOptionLabels = {"Data counter", "Opening screen", "Data volume", "#Public items", "Viewable items"};
	/** Settings subscreens: sound (214) and vibration (215), visibility (202), opening screen (232), #public items (203, 234). */
	public static final String[] onOffKeys = {"Select", "Save"};
	public static final String[] onOffLabels = {"On", "Off"};
	public static final String[] visibilityKeys = {"Select", "Back"};
	/** Rows of 202: my visibility 1 (friends), 2 (everybody), 0 (undercover). */
	public static final String[] visibilityLabels = {"Visible to friends", "Visible to all", "Undercover"};
	public static final String[] statusLabels = {"Only your friends can see where you are", "Everybody nearby can see where you are", "Nobody can see where you are"};
	public static final String[] openingScreenKeys = {"Select", "Save"};
	/** Indexed by AppData.openingScreen: opening screens 3, 4, 5, 7, 9. */
	public static final String[] openingScreenOptions = {"Chats", "Locations", "Friends", "Map", "Menu"};
	public static final String[] STATE_PICKER = {"", "OK"};
	/** Data volume (201), indexed by the volume level - 1. */
	public static final String[] volumeTitles = {"Very low", "Low", "Medium", "High", "Very high"};
	public static final String[] volumeDescriptions = {"Update every 15 min", "Update every 5 min", "Update every 2 min", "Update every minute", "Update every 30 s"};
	/** Data counter (207): the rows and the unit. */
	public static final String statsTitle = "Data counter";
	public static final String[] statsLabels = {"Sent", "Received", "Total", " KB"};
	/** UpgradeInfo (306) without an update URL: OK only. */
	public static final String[] okKeys = {"OK", ""};
	/** Popup soft keys: OK only, and yes/no (PopupList compares STATE_CONFIRM by reference). */
	public static final String[] STATE_INFO = {"OK", ""};
	public static final String[] STATE_CONFIRM = {"Yes", "No"};
	/** Waiting splash: the lines it cycles through, and its soft keys (cancel on the right). */
	public static final String[] splashLines = {"Connecting to the server", "Press Cancel to stop"};
	public static final String[] splashKeys = {"", "Cancel"};
	/** Icon menu (9): the 7 icon titles in Icons.getTabIcons order, then the sponsor banner. */
	public static final String[] iconMenuTitles = {"Friends", "Map", "Locations", "Chats", "Settings", "Help", "Exit", "Sponsor"};
	/** Icon menu soft keys: opened at start-up, and opened from a screen it can go back to. */
	public static final String[] iconMenuStartKeys = {"Select", ""};
	public static final String[] iconMenuKeys = {"Select", "Back"};
}
