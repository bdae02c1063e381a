/*
 * Static loaders that post the session id and a position to the server, parse the JSON reply and
 * merge it into the shared AppData tables and lists. The user and location loaders rebuild an
 * ordered list on each call but reuse objects already held by id, so friends, favourites and the
 * user's own record keep their identity across refreshes. The seenInPublicList flag drives a
 * mark-and-sweep: each returned record is marked, then the table is swept, dropping unmarked
 * entries and clearing the mark for the next call. An exception silently ends parsing where it got
 * to.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ServerFetcher {

	/**
	 * The reply is an array whose element 0 holds the count and element 1 the user objects. Each
	 * user is checked first against the own record, then friends, then cached public users; only
	 * cached or new public users have their fields overwritten.
	 */
	public static void loadPublicUsers(double latitude,double longitude){
		try{
			String response = HttpHelper.post("http://www.geomeet.example/mob/v0242/get_public_users.php", "PHPSESSID="+AppData.sessionId+"&am="+AppData.publicItemCount+"&a="+latitude+"&o="+longitude, true);
			JsonArray jsonArray = new JsonArray(response);
			int count = jsonArray.getInt(0);
			// The list is cleared before parsing, so a failure after this point leaves it partly
			// filled while the id table still holds older entries.
			AppData.publicUserList.removeAllElements();
			if (count > 0)
			{
				JsonArray items = jsonArray.getArray(1);
				for (int i = 0; i < count; ++i)
				{
					GeoCache place;
					JsonObject item = items.getObject(i);
					Integer recordId = (Integer) item.get("bi");
					String name = item.getString("u");
					// The own recordId may be null, so it is checked before unboxing.
					if (AppData.myPlace.recordId != null && recordId.intValue() == AppData.myPlace.recordId.intValue())
					{
						AppData.myPlace.seenInPublicList = true;
						AppData.publicUsersById.put(recordId, AppData.myPlace);
						AppData.publicUserList.addElement(AppData.myPlace);
					}
					else if (AppData.friendsById.containsKey(recordId))
					{
						// Friends keep their own data and are only flagged as seen and online.
						place = (GeoCache)AppData.friendsById.get(recordId);
						place.seenInPublicList = true;
						place.online = true;
						AppData.publicUsersById.put(recordId, place);
						AppData.publicUserList.addElement(place);
					}
					else
					{
						if (AppData.publicUsersById.containsKey(recordId))
							place = (GeoCache)AppData.publicUsersById.get(recordId);
						else
							place = new GeoCache(recordId, name, 6);
						place.longitude = item.getDouble("o");
						place.latitude = item.getDouble("a");
						place.hasUrl = item.getInt("ur")!=0;
						place.shortInfo = item.getString("i");
						place.rating = item.getInt("rt");
						place.phone = item.getString("p");
						place.gender = item.getInt("gn");
						place.birthDate = item.getString("bd");
						place.timestamp = item.getLong("ts");
						place.latestImageDate = item.getLong("av");
						// An image date of 0 means there is no image.
						place.hasImage = place.latestImageDate != 0L;
						place.online = true;
						place.hasPosition = true;
						place.seenInPublicList = true;
						AppData.publicUsersById.put(recordId, place);
						AppData.publicUserList.addElement(place);
					}
				}
			}
			// Records missing from this reply are removed from the table on this call, and marked
			// ones are reset for the next.
			Enumeration enu = AppData.publicUsersById.elements();
			while(enu.hasMoreElements()){
				GeoCache place=(GeoCache)enu.nextElement();
				if(!place.seenInPublicList){
					AppData.publicUsersById.remove(place.recordId);
				}else{
					place.seenInPublicList=false;
				}
			}
		}catch (Exception e){
		}
		// Distances and sorting run even after a failure, over whatever the table and list hold.
		AppData.updateDistances(AppData.publicUsersById);
		AppData.shellSortByDistance(AppData.publicUserList);
	}

	/**
	 * Same flow as loadPublicUsers, but favourites take the place of friends and keep their data,
	 * and the list is not sorted here.
	 */
	public static void loadPublicLocations(double latitude,double longitude){
		try{
			String response = HttpHelper.post("http://www.geomeet.example/mob/v0242/get_public_locations.php", "PHPSESSID="+AppData.sessionId+"&am="+AppData.publicItemCount+"&a="+latitude+"&o="+longitude, true);
			JsonArray jsonArray = new JsonArray(response);
			int count = jsonArray.getInt(0);
			AppData.publicLocationList.removeAllElements();
			if (count > 0)
			{
				int category=0;
				GeoCache place;
				JsonArray items = jsonArray.getArray(1);
				for (int i = 0; i < count; ++i)
				{
					JsonObject item = items.getObject(i);
					Integer recordId = (Integer) item.get("li");
					String name = item.getString("n");
					if(AppData.favouritesById.containsKey(recordId)){
						place = (GeoCache)AppData.favouritesById.get(recordId);
						place.seenInPublicList = true;
						AppData.publicLocationsById.put(recordId, place);
						AppData.publicLocationList.addElement(place);
						continue;
					}
					if(AppData.publicLocationsById.containsKey(recordId)){
						place = (GeoCache)AppData.publicLocationsById.get(recordId);
					}else{
						place = new GeoCache(recordId, name, 7);
						// New locations are put in the table before their fields are filled.
						AppData.publicLocationsById.put(recordId, place);
					}
					AppData.publicLocationList.addElement(place);
					place.longitude = item.getDouble("o");
					place.latitude = item.getDouble("a");
					place.hasUrl = item.getInt("ur")!=0;
					place.shortInfo = item.getString("i");
					place.rating = item.getInt("rt");
					place.seenInPublicList = true;
					place.hasPosition=true;
					place.latestImageDate = item.getLong("av");
					place.hasImage=place.latestImageDate!=0L;
					// codes above 5 are taken modulo 100; anything still above 5 becomes 0
					category = item.getInt("ci");
					// E.g. 103 becomes 3, 142 becomes 42 and then 0, and 4 stays 4.
					if (category > 5)
					{
						category %= 100;
						if (category > 5)
							category = 0;
					}
					place.category = category;
				}
			}
			Enumeration enu = AppData.publicLocationsById.elements();
			while(enu.hasMoreElements()){
				GeoCache place=(GeoCache)enu.nextElement();
				if(!place.seenInPublicList){
					AppData.publicLocationsById.remove(place.recordId);
				}else{
					place.seenInPublicList=false;
				}
			}
		}catch (Exception e){
		}

		AppData.updateDistances(AppData.publicLocationsById);
	}
	
	
	/**
	 * Each element becomes a fresh GeoCache with nothing cached or merged, and the vector is empty
	 * when the first element is the string "0" or when anything fails.
	 */
	public static Vector loadFeedItems(String feedId,double latitude,double longitude){
		Vector items = new Vector();
		try{
			String response = HttpHelper.post("http://feeds.geomeet.example/mob/v022/get_feeditems.php", "PHPSESSID="+AppData.sessionId+"&am="+AppData.publicItemCount+"&a="+latitude+"&o="+longitude+"&f="+feedId, true);
			JsonArray jsonArray = new JsonArray(response);
			String first = jsonArray.getString(0);
			if (first.equals("0")) return items;
			int length = jsonArray.size();
			items.ensureCapacity(length);
			for (int i = 0; i < length; ++i)
			{
				JsonObject item = jsonArray.getObject(i);
				Integer id   = (Integer) item.get("fi");
				String name   = item.getString("n");
				GeoCache place   = new GeoCache(id,name,2);
				place.longitude   = item.getDouble("o");
				place.latitude    = item.getDouble("a");
				place.category       = item.getInt("ci");
				// shortInfo holds a feed name looked up from the feed id, not text from the reply.
				place.shortInfo = AppData.getFeedName(item.getInt("ri"));
				place.hasPosition      = true;
				items.addElement(place);
			}
		}catch (Exception e){
		}
		return items;
	}
	
	// populate the category data from server
	public static void loadFeedCategories()
	{
		// Both vectors are replaced before the request, so a failure leaves them empty. The reply
		// holds categories at index 0 and feeds at index 1, and a first string of "0" in either
		// means there are none.
		AppData.feedCategories = new Vector();
		AppData.feedList = new Vector();
		try{
			String response = HttpHelper.post("http://feeds.geomeet.example/mob/v022/get_feedcats.php", "PHPSESSID="+AppData.sessionId+"&a="+AppData.myPlace.latitude+"&o="+AppData.myPlace.longitude, true);
			JsonArray jsonArray = new JsonArray(response);
			JsonArray categoryArray = jsonArray.getArray(0);
			JsonArray feedArray = null;
			String first = categoryArray.getString(0);
			if(!first.equals("0")){
				int length = categoryArray.size();
				if(AppData.selectedCategoryIds==null)
					AppData.selectedCategoryIds=new Vector();
				// Iterating backwards adds entries in reverse reply order. Each category id
				// indexes Labels.categoryNames, so an out-of-range id throws and ends the load.
				for (int i = length-1; i >= 0; --i)
				{
					JsonObject item = categoryArray.getObject(i);
					int id = item.getInt("ci");
					String label = Labels.categoryNames[id];
					ChatItem entry = new ChatItem(id, label);
					// Selections are seeded with every id only until a load completes; after that
					// feedSelectionLoaded is true and the saved selection is kept.
					if(!AppData.feedSelectionLoaded){
						Integer boxedId = new Integer(entry.categoryId);
						AppData.selectedCategoryIds.addElement(boxedId);
					}
					AppData.feedCategories.addElement(entry);
				}
				feedArray = jsonArray.getArray(1);
				first = feedArray.getString(0);
				if(!first.equals("0")){
					int feedCount = feedArray.size();
					if(AppData.selectedFeedIds==null)
						AppData.selectedFeedIds=new Vector();
					for (int i = feedCount-1; i >= 0; --i)
					{
						JsonObject item = feedArray.getObject(i);
						int id = item.getInt("ri");
						String name = item.getString("n");
						int categoryId = item.getInt("ci");
						ChatItem entry = new ChatItem(new Integer(id), categoryId, name);
						if(!AppData.feedSelectionLoaded){
							AppData.selectedFeedIds.addElement(entry.feedId);
						}
						AppData.feedList.addElement(entry);
					}
				}
			}
			// This is set on any parse that does not throw, even when no categories came back.
			AppData.feedSelectionLoaded = true;
			return;
		}catch (Exception e){
		}
	}

	
}
