package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ServerFetcher {

	public static void loadPublicUsers(double nLat,double nLong){
		try{
			String respValue = HttpHelper.post("http://www.geomeet.example/mob/v0242/get_public_users.php", "PHPSESSID="+AppData.filterName+"&am="+AppData.fontSize+"&a="+nLat+"&o="+nLong, true);
			unnamed.JsonArray jsonArray = new unnamed.JsonArray(respValue);
			int lengthOfArray = jsonArray.getInt(0);
			AppData.deletedList.removeAllElements();
			if (lengthOfArray > 0)
			{
				unnamed.JsonArray nJsonArray = jsonArray.getArray(1);
				for (int i = 0; i < lengthOfArray; ++i)
				{
					GeoCache place;
					unnamed.JsonObject mJsonObj = nJsonArray.getObject(i);
					Integer recordId = (Integer) mJsonObj.get("bi");
					String title = mJsonObj.getString("u");
					if (AppData.myPlace.recordId != null && recordId.intValue() == AppData.myPlace.recordId.intValue())
					{
						AppData.myPlace.enabled = true;
						AppData.deletedPlaces.put(recordId, AppData.myPlace);
						AppData.deletedList.addElement(AppData.myPlace);
					}
					else if (AppData.placesById.containsKey(recordId))
					{
						place = (GeoCache)AppData.placesById.get(recordId);
						place.enabled = true;
						place.visible = true;
						AppData.deletedPlaces.put(recordId, place);
						AppData.deletedList.addElement(place);
					}
					else
					{
						if (AppData.deletedPlaces.containsKey(recordId))
							place = (GeoCache)AppData.deletedPlaces.get(recordId);
						else
							place = new GeoCache(recordId, title, 6);
						place.longitude = mJsonObj.getDouble("o");
						place.latitude = mJsonObj.getDouble("a");
						place.hasFlagA = mJsonObj.getInt("ur")!=0;
						place.address = mJsonObj.getString("i");
						place.revision = mJsonObj.getInt("rt");
						place.unit = mJsonObj.getString("p");
						place.rating = mJsonObj.getInt("gn");
						place.comment = mJsonObj.getString("bd");
						place.timestamp = mJsonObj.getLong("ts");
						place.modified = mJsonObj.getLong("av");
						place.hasImage = place.modified != 0L;
						place.visible = true;
						place.hidden = true;
						place.enabled = true;
						AppData.deletedPlaces.put(recordId, place);
						AppData.deletedList.addElement(place);
					}
				}
			}
			Enumeration enu = AppData.deletedPlaces.elements();
			while(enu.hasMoreElements()){
				GeoCache place=(GeoCache)enu.nextElement();
				if(!place.enabled){
					AppData.deletedPlaces.remove(place.recordId);
				}else{
					place.enabled=false;
				}
			}
		}catch (Exception e){
		}
		AppData.forEachPlace(AppData.deletedPlaces);
		AppData.shellSortByDistance(AppData.deletedList);
	}

	public static void loadPublicLocations(double nLat,double nLong){
		try{
			String respValue = HttpHelper.post("http://www.geomeet.example/mob/v0242/get_public_locations.php", "PHPSESSID="+AppData.filterName+"&am="+AppData.fontSize+"&a="+nLat+"&o="+nLong, true);
			unnamed.JsonArray jsonArray = new unnamed.JsonArray(respValue);
			int lengthOfArray = jsonArray.getInt(0);
			AppData.categoryList.removeAllElements();
			if (lengthOfArray > 0)
			{
				int categoryCount=0;
				GeoCache place;
				unnamed.JsonArray nJsonArray = jsonArray.getArray(1);
				for (int i = 0; i < lengthOfArray; ++i)
				{
					unnamed.JsonObject mJsonObj = nJsonArray.getObject(i);
					Integer recordId = (Integer) mJsonObj.get("li");
					String title = mJsonObj.getString("n");
					if(AppData.namedPlaces.containsKey(recordId)){
						place = (GeoCache)AppData.namedPlaces.get(recordId);
						place.enabled = true;
						AppData.categoryPlaces.put(recordId, place);
						AppData.categoryList.addElement(place);
						continue;
					}
					if(AppData.categoryPlaces.containsKey(recordId)){
						place = (GeoCache)AppData.categoryPlaces.get(recordId);
					}else{
						place = new GeoCache(recordId, title, 7);
						AppData.categoryPlaces.put(recordId, place);
					}
					AppData.categoryList.addElement(place);
					place.longitude = mJsonObj.getDouble("o");
					place.latitude = mJsonObj.getDouble("a");
					place.hasFlagA = mJsonObj.getInt("ur")!=0;
					place.address = mJsonObj.getString("i");
					place.revision = mJsonObj.getInt("rt");
					place.enabled = true;
					place.hidden=true;
					place.modified = mJsonObj.getLong("av");
					place.hasImage=place.modified!=0L;
					// codes above 5 are taken modulo 100; anything still above 5 becomes 0
					categoryCount = mJsonObj.getInt("ci");
					if (categoryCount > 5)
					{
						categoryCount %= 100;
						if (categoryCount > 5)
							categoryCount = 0;
					}
					place.count = categoryCount;
				}
			}
			Enumeration enu = AppData.categoryPlaces.elements();
			while(enu.hasMoreElements()){
				GeoCache place=(GeoCache)enu.nextElement();
				if(!place.enabled){
					AppData.categoryPlaces.remove(place.recordId);
				}else{
					place.enabled=false;
				}
			}
		}catch (Exception e){
		}

		AppData.forEachPlace(AppData.categoryPlaces);
	}
	
	
	public static Vector loadFeedItems(String feedId,double nLat,double nLong){
		Vector tmpVector = new Vector();
		try{
			String respValue = HttpHelper.post("http://feeds.geomeet.example/mob/v022/get_feeditems.php", "PHPSESSID="+AppData.filterName+"&am="+AppData.fontSize+"&a="+nLat+"&o="+nLong+"&f="+feedId, true);
			unnamed.JsonArray jsonArray = new unnamed.JsonArray(respValue);
			String first = (String)jsonArray.getString(0);
			if (first.equals("0")) return tmpVector;
			int length = jsonArray.size();
			tmpVector.ensureCapacity(length);
			for (int i = 0; i < length; ++i)
			{
				unnamed.JsonObject jObj = jsonArray.getObject(i);
				Integer idPlace   = (Integer) jObj.get("fi");
				String nameCat   = jObj.getString("n");
				GeoCache place   = new GeoCache(idPlace,nameCat,2);
				place.longitude   = jObj.getDouble("o");
				place.latitude    = jObj.getDouble("a");
				place.count       = jObj.getInt("ci");
				place.address = AppData.getCategoryName(jObj.getInt("ri"));
				place.hidden      = true;
				tmpVector.addElement(place);
			}
		}catch (Exception e){
		}
		return tmpVector;
	}
	
	// populate the category data from server
	public static void loadFeedCategories()
	{
		AppData.categories = new Vector();
		AppData.categoryNames = new Vector();
		try{
			String respValue = HttpHelper.post("http://feeds.geomeet.example/mob/v022/get_feedcats.php", "PHPSESSID="+AppData.filterName+"&a="+AppData.myPlace.latitude+"&o="+AppData.myPlace.longitude, true);
			unnamed.JsonArray jsonArray = new unnamed.JsonArray(respValue);
			unnamed.JsonArray catArray = jsonArray.getArray(0);
			unnamed.JsonArray tagArray = null;
			String first = (String)catArray.getString(0);
			if(!first.equals("0")){
				int length = catArray.size();
				if(AppData.tagList==null)
					AppData.tagList=new Vector();
				for (int i = length-1; i >= 0; --i)
				{
					unnamed.JsonObject jObj = catArray.getObject(i);
					int intId = jObj.getInt("ci");
					String chatString = unnamed.Labels.categoryNames[intId];
					ChatItem chat = new ChatItem(intId, chatString);
					if(!AppData.settingsLoaded){
						Integer nntId = new Integer(chat.chatIndex);
						AppData.tagList.addElement(nntId);
					}
					AppData.categories.addElement(chat);
				}
				tagArray = jsonArray.getArray(1);
				first = (String)tagArray.getString(0);
				if(!first.equals("0")){
					int length2 = tagArray.size();
					if(AppData.categoryIds==null)
						AppData.categoryIds=new Vector();
					for (int i = length2-1; i >= 0; --i)
					{
						unnamed.JsonObject jObj = tagArray.getObject(i);
						int intId = jObj.getInt("ri");
						String sString = jObj.getString("n");
						int intCatId = jObj.getInt("ci");
						ChatItem chat = new ChatItem(new Integer(intId), intCatId, sString);
						if(!AppData.settingsLoaded){
							AppData.categoryIds.addElement(chat.messageId);
						}
						AppData.categoryNames.addElement(chat);
					}
				}
			}
			AppData.settingsLoaded = true;
			return;
		}catch (Exception e){
		}
	}

	
}
