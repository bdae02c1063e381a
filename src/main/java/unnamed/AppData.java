package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Global state of the client and its persistence in the record stores "Nulaz_USER" (the
 * account), "Nulaz_VERSION", "Nulaz_SETTINGS", "Nulaz_FRIENDS" and "Nulaz_LOCATIONS" (the place
 * cache, in GeoCache's record format).
 */
public final class AppData
{
	/** Own account (type 3), with the password and the phone number. */
	public static GeoCache myPlace;
	/** Session id (PHPSESSID); null when not signed in. */
	public static String sessionId;
	/** "Remember password": the password is stored only when set. */
	public static boolean rememberPassword;
	/** Server message ("ms") shown by UpgradeInfo. */
	public static String serverMessage;
	/** Update URL ("u" when not "yes"). */
	public static String updateUrl;
	/** My visibility (0/1/2). */
	public static int myVisibility;
	public static GeoCache websiteItem;
	public static String websiteUrl;
	/** Pending friend request: user id and name. */
	public static Integer requestUserId;
	public static String requestUserName;
	public static boolean friendRequestOpen;

	/** Friends by id and in display order. */
	public static Hashtable friendsById;
	public static Vector friendList;
	/** Nearby public users. */
	public static Hashtable publicUsersById;
	public static Vector publicUserList;
	/** My favourite locations. */
	public static Hashtable favouritesById;
	public static Vector favouriteList;
	/** Public locations. */
	public static Hashtable publicLocationsById;
	public static Vector publicLocationList;
	/** Feed items on the map. */
	public static Vector feedItems;
	/** Chats by chat id. */
	public static Hashtable chatsById;
	/** Ids of the chats with unread messages. */
	public static Vector unreadChatIds;
	public static GeoCache currentPlace;
	public static GeoCache pendingPlace;
	public static ChatItem currentCategory;
	public static String recipientIds;
	public static String recipientNames;
	/** Feed categories, feeds, selected feed ids and selected category ids. */
	public static Vector feedCategories;
	public static Vector feedList;
	public static Vector selectedFeedIds;
	public static Vector selectedCategoryIds;
	public static boolean feedSelectionLoaded;
	public static boolean feedCategoriesLoaded;
	/** Places with a decoded avatar. */
	public static Vector placesWithAvatar = new Vector();
	/** Avatar download queue and the number of running AvatarLoaders. */
	public static Stack avatarQueue = new Stack();
	public static int runningAvatarLoaders;

	/** No cell information available. */
	public static boolean noCellInfo;
	/** Cell-id localisation on. */
	public static boolean cellIdLocalization = true;
	/** MCC, MNC, LAC, cell id and signal (dBm). */
	public static int mcc, mnc, lac, cellId, signalDbm;
	/** The user has been idle for more than 30 s, and the time of the last key press. */
	public static boolean userIdle;
	public static long lastKeyTime;
	/** Poll interval in automatic mode. */
	public static int defaultTimeoutMs = 10000;

	/** Data volume: 0 automatic, 1..5 manual. */
	public static short dataVolume;
	/** Number of public items asked for (am=). */
	public static short publicItemCount = 25;
	/** Sound for a friend coming online, sound and vibration for a new message, vibration for a friend coming online. */
	public static boolean onlineSound = true, messageSound = true, messageVibration, onlineVibration;
	/** Map layers: favourites, public locations, feed items, friends, public users. */
	public static boolean showFavourites = true, showPublicLocations = true, showFeedItems = true, showFriends = true, showPublicUsers = true;
	/** Remember the last zoom, and the default zoom. */
	public static boolean rememberZoom;
	public static int defaultZoom = 12;
	/** Opening screen: 0 chats, 1 locations, 2 friends, 3 map, 4 menu. */
	public static int openingScreen;
	/** Bytes sent, received and in total. */
	public static int bytesSent, bytesReceived, bytesTotal;
	public static boolean largeMapView;
	/** Tile caching and downloading on. */
	public static boolean tileCaching = true;
	public static boolean hasSignal = true;

	/** Toast text and its expiry (-1 = none). */
	public static String toastText = "";
	public static long toastExpiry = -1;
	/** Answer of the last confirmation popup. */
	public static boolean popupAnswer;

	private static final String VERSION = "0.243";

	/**
	 * Adds a record (recordId -1) or replaces one; returns its id.
	 */
	public static int writeRecord(RecordStore store, byte[] data, int len, int recordId) throws RecordStoreException
	{
		if (recordId == -1)
			return store.addRecord(data, 0, len);
		store.setRecord(recordId, data, 0, len);
		return recordId;
	}

	/** Replaces the only record of a store, creating the store when needed. */
	private static void writeSingle(String name, ByteArrayOutputStream out) throws RecordStoreException
	{
		RecordStore store = RecordStore.openRecordStore(name, true);
		try
		{
			int id = -1;
			RecordEnumeration e = store.enumerateRecords(null, null, false);
			if (e.hasNextElement())
				id = e.nextRecordId();
			e.destroy();
			writeRecord(store, out.toByteArray(), out.size(), id);
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	/** The only record of a store, or null when it does not exist. */
	private static DataInputStream readSingle(String name)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			try
			{
				RecordEnumeration e = store.enumerateRecords(null, null, false);
				byte[] data = e.hasNextElement() ? e.nextRecord() : null;
				e.destroy();
				return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Loads the stored account into myPlace (the password is "" when it was not remembered).
	 * @return false when no account is stored
	 */
	public static boolean loadUser()
	{
		DataInputStream in = readSingle("Nulaz_USER");
		if (in == null)
			return false;
		try
		{
			myPlace = new GeoCache(in.readUTF(), in.readUTF());
			myPlace.phone = in.readUTF();
			rememberPassword = in.readBoolean();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** Stores name, phone and the remember-password choice, and the password only when it is set. */
	public static void saveUser()
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(out);
			data.writeUTF(myPlace.name);
			data.writeUTF(rememberPassword && myPlace.password != null ? myPlace.password : "");
			data.writeUTF(myPlace.phone == null ? "" : myPlace.phone);
			data.writeBoolean(rememberPassword);
			data.flush();
			writeSingle("Nulaz_USER", out);
		}
		catch (Exception e)
		{
		}
	}

	/** true when the stored settings were written by this version. */
	public static boolean checkVersion()
	{
		DataInputStream in = readSingle("Nulaz_VERSION");
		try
		{
			return in != null && in.readUTF().equals(VERSION);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static void saveVersion()
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new DataOutputStream(out).writeUTF(VERSION);
			writeSingle("Nulaz_VERSION", out);
		}
		catch (Exception e)
		{
		}
	}

	public static void deleteSettings()
	{
		try
		{
			RecordStore.deleteRecordStore("Nulaz_SETTINGS");
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Saves every setting, my position and the feed selection. When the last zoom is to be
	 * remembered, the map's zoom becomes the default zoom.
	 */
	public static void saveSettings()
	{
		if (rememberZoom)
			defaultZoom = GeoMapHelper.zoomLevel;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(out);
			data.writeShort(dataVolume);
			data.writeShort(publicItemCount);
			data.writeBoolean(onlineSound);
			data.writeBoolean(messageSound);
			data.writeBoolean(messageVibration);
			data.writeBoolean(onlineVibration);
			data.writeBoolean(showFavourites);
			data.writeBoolean(showPublicLocations);
			data.writeBoolean(showFeedItems);
			data.writeBoolean(showFriends);
			data.writeBoolean(showPublicUsers);
			data.writeBoolean(rememberZoom);
			data.writeInt(defaultZoom);
			data.writeInt(openingScreen);
			data.writeInt(bytesSent);
			data.writeInt(bytesReceived);
			data.writeInt(bytesTotal);
			data.writeDouble(myPlace == null ? 0 : myPlace.latitude);
			data.writeDouble(myPlace == null ? 0 : myPlace.longitude);
			writeIds(data, selectedFeedIds);
			writeIds(data, selectedCategoryIds);
			data.flush();
			writeSingle("Nulaz_SETTINGS", out);
		}
		catch (Exception e)
		{
		}
	}

	private static void writeIds(DataOutputStream data, Vector ids) throws java.io.IOException
	{
		data.writeInt(ids == null ? -1 : ids.size());
		for (int i = 0; ids != null && i < ids.size(); i++)
			data.writeInt(((Integer) ids.elementAt(i)).intValue());
	}

	private static Vector readIds(DataInputStream in) throws java.io.IOException
	{
		int n = in.readInt();
		if (n < 0)
			return null;
		Vector ids = new Vector(n);
		while (n-- > 0)
			ids.addElement(new Integer(in.readInt()));
		return ids;
	}

	/** Loads what saveSettings wrote; a feed selection that comes back is marked as loaded. */
	public static void loadSettings()
	{
		DataInputStream in = readSingle("Nulaz_SETTINGS");
		if (in == null)
			return;
		try
		{
			dataVolume = in.readShort();
			publicItemCount = in.readShort();
			onlineSound = in.readBoolean();
			messageSound = in.readBoolean();
			messageVibration = in.readBoolean();
			onlineVibration = in.readBoolean();
			showFavourites = in.readBoolean();
			showPublicLocations = in.readBoolean();
			showFeedItems = in.readBoolean();
			showFriends = in.readBoolean();
			showPublicUsers = in.readBoolean();
			rememberZoom = in.readBoolean();
			defaultZoom = in.readInt();
			openingScreen = in.readInt();
			bytesSent = in.readInt();
			bytesReceived = in.readInt();
			bytesTotal = in.readInt();
			double lat = in.readDouble();
			double lon = in.readDouble();
			if (myPlace != null)
			{
				myPlace.latitude = lat;
				myPlace.longitude = lon;
			}
			Vector feedIds = readIds(in);
			Vector categoryIds = readIds(in);
			if (feedIds != null && categoryIds != null)
			{
				selectedFeedIds = feedIds;
				selectedCategoryIds = categoryIds;
				feedSelectionLoaded = true;
			}
		}
		catch (Exception e)
		{
		}
	}

	/** Loads the cached friends and favourite locations. */
	public static void loadItems()
	{
		loadStore("Nulaz_FRIENDS");
		loadStore("Nulaz_LOCATIONS");
		updateDistances(friendsById);
		updateDistances(favouritesById);
		shellSortByDistance(favouriteList);
		friendList = sortFriends();
	}

	private static void loadStore(String name)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, true);
			RecordEnumeration e = store.enumerateRecords(null, null, false);
			while (e.hasNextElement())
			{
				GeoCache place = new GeoCache(store, e.nextRecordId());
				if (place.recordId == null)
					continue;
				if (place.type == 0)
					friendsById.put(place.recordId, place);
				else if (place.type == 1 && !favouritesById.containsKey(place.recordId))
				{
					favouritesById.put(place.recordId, place);
					favouriteList.addElement(place);
				}
			}
			e.destroy();
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	/** Saves the friends; removed = some were dropped, so the store is written anew. */
	public static void saveFriends(boolean removed)
	{
		saveStore("Nulaz_FRIENDS", friendsById, 0, removed);
	}

	/** Saves the favourite locations, as the friends are saved. */
	public static void saveFavourites(boolean removed)
	{
		saveStore("Nulaz_LOCATIONS", favouritesById, 1, removed);
	}

	private static void saveStore(String name, Hashtable places, int type, boolean removed)
	{
		try
		{
			if (removed)
			{
				try
				{
					RecordStore.deleteRecordStore(name);
				}
				catch (Exception e)
				{
				}
			}
			RecordStore store = RecordStore.openRecordStore(name, true);
			Enumeration e = places.elements();
			while (e.hasMoreElements())
			{
				GeoCache place = (GeoCache) e.nextElement();
				if (place.type != type)
					continue;
				if (removed)
					place.storeIndex = -1;
				place.save(store);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	/** Sets my position; the next poll sends it. */
	public static void updateLocation(double lat, double lon)
	{
		myPlace.latitude = lat;
		myPlace.longitude = lon;
	}

	/**
	 * Sets each place's distance from myPlace in km and its bearing; both stay
	 * -1 for a place without a position.
	 */
	public static void updateDistances(Hashtable places)
	{
		if (places == null || myPlace == null)
			return;
		Enumeration e = places.elements();
		while (e.hasMoreElements())
		{
			GeoCache place = (GeoCache) e.nextElement();
			if (place.hasPosition && place != myPlace)
			{
				place.distance = ChatUtils.sphericalDistance(myPlace.latitude, myPlace.longitude, place.latitude, place.longitude);
				place.bearing = ChatUtils.bearing(myPlace.latitude, myPlace.longitude, place.latitude, place.longitude);
			}
			else
				place.distance = place.bearing = -1;
		}
	}

	private static double distanceKey(Object o)
	{
		double d = ((GeoCache) o).distance;
		return d < 0 || d != d ? Double.MAX_VALUE : d;
	}

	/** Sorts the places by their distance, nearest first, unknown last. */
	public static void shellSortByDistance(Vector places)
	{
		if (places == null)
			return;
		int n = places.size();
		for (int gap = n / 2; gap > 0; gap /= 2)
		{
			for (int i = gap; i < n; i++)
			{
				Object item = places.elementAt(i);
				double key = distanceKey(item);
				int j = i;
				for (; j >= gap && distanceKey(places.elementAt(j - gap)) > key; j -= gap)
					places.setElementAt(places.elementAt(j - gap), j);
				places.setElementAt(item, j);
			}
		}
	}

	/**
	 * Drops the places not seen in the last response (seenInPoll unset) from the table and the
	 * vector, and clears the mark on the others.
	 * @return whether anything was dropped
	 */
	public static boolean removeDeleted(Hashtable places, Vector list)
	{
		boolean removed = false;
		Enumeration e = places.elements();
		while (e.hasMoreElements())
		{
			GeoCache place = (GeoCache) e.nextElement();
			if (!place.seenInPoll)
			{
				places.remove(place.recordId);
				if (list != null)
					list.removeElement(place);
				removed = true;
			}
			else
				place.seenInPoll = false;
		}
		return removed;
	}

	/** true when a goes before b: online first, then by name. */
	private static boolean before(GeoCache a, GeoCache b, boolean onlineFirst)
	{
		if (onlineFirst && a.online != b.online)
			return a.online;
		String na = a.name == null ? "" : a.name.toLowerCase();
		String nb = b.name == null ? "" : b.name.toLowerCase();
		return na.compareTo(nb) < 0;
	}

	private static Vector sortedValues(Hashtable places, boolean onlineFirst)
	{
		Vector sorted = new Vector();
		if (places == null)
			return sorted;
		Enumeration e = places.elements();
		while (e.hasMoreElements())
		{
			GeoCache place = (GeoCache) e.nextElement();
			int i = sorted.size();
			while (i > 0 && before(place, (GeoCache) sorted.elementAt(i - 1), onlineFirst))
				i--;
			sorted.insertElementAt(place, i);
		}
		return sorted;
	}

	/** The friends, online ones first, each group by name. */
	public static Vector sortFriends()
	{
		return sortedValues(friendsById, true);
	}

	/** The favourite locations by name, or null before their table exists. */
	public static Vector getSortedFavourites()
	{
		return favouritesById == null ? null : sortedValues(favouritesById, false);
	}

	/** The chats, newest message first. */
	public static Vector getSortedByTime()
	{
		Vector sorted = new Vector();
		if (chatsById == null)
			return sorted;
		Enumeration e = chatsById.elements();
		while (e.hasMoreElements())
		{
			ChatThread chat = (ChatThread) e.nextElement();
			long time = lastTime(chat);
			int i = sorted.size();
			while (i > 0 && lastTime(sorted.elementAt(i - 1)) < time)
				i--;
			sorted.insertElementAt(chat, i);
		}
		return sorted;
	}

	/** Time of a chat's last message, 0 when it has none yet. */
	private static long lastTime(Object chat)
	{
		try
		{
			return ((ChatThread) chat).getLastTime();
		}
		catch (NullPointerException e)
		{
			return 0;
		}
	}

	/** A shallow copy, or null for null. */
	public static Vector copyVector(Vector v)
	{
		if (v == null)
			return null;
		Vector copy = new Vector(v.size());
		for (int i = 0; i < v.size(); i++)
			copy.addElement(v.elementAt(i));
		return copy;
	}

	/** "1,2,3", or "-1" when empty. */
	public static String joinCsv(Vector v)
	{
		if (v == null || v.size() == 0)
			return "-1";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++)
		{
			if (i > 0)
				sb.append(',');
			sb.append(v.elementAt(i));
		}
		return sb.toString();
	}

	/** Name of the feed with id feedId. */
	public static String getFeedName(int feedId)
	{
		for (int i = 0; feedList != null && i < feedList.size(); i++)
		{
			ChatItem item = (ChatItem) feedList.elementAt(i);
			if (item.feedId.intValue() == feedId)
				return item.label;
		}
		return "";
	}

	/** The feed category with id categoryId, or null. */
	public static ChatItem findCategory(int categoryId)
	{
		for (int i = 0; feedCategories != null && i < feedCategories.size(); i++)
		{
			ChatItem item = (ChatItem) feedCategories.elementAt(i);
			if (item.categoryId == categoryId)
				return item;
		}
		return null;
	}

	/**
	 * Poll interval: automatic, or 15, 5, 2, 1 min or 30 s for the data volume levels 1..5 (a
	 * higher volume polls more often; VolumeScreen reloads at once when the level is raised).
	 */
	public static int getTimeoutMs()
	{
		switch (dataVolume)
		{
			case 1:
				return 900000;
			case 2:
				return 300000;
			case 3:
				return 120000;
			case 4:
				return 60000;
			case 5:
				return 30000;
			default:
				return defaultTimeoutMs;
		}
	}
}
