package unnamed;

public final class AddPrivateLocationAction extends PopupList
{
	public AddPrivateLocationAction(final MainCanvas screen)
	{
		super(screen, "Add To Private", Labels.addQuestion(AppData.currentPlace.name));
		dialogState = Labels.STATE_CONFIRM;

		screen.clearOverlay();
	}

	public final void onLeftKey()
	{
		if (AppData.namedPlaces.containsKey(AppData.currentPlace.recordId))
		{
			screen.closePopup();
			screen.showAlert("You already have a location by the same name.  You must remove this location before the new one can be added.",
				"Error");
			return;
		}

		confirmed = true;
		startThread();
	}

	public final void run()
	{
		try
		{
			GeoCache place = AppData.currentPlace;
			screen.closePopup();
			screen.showToast("Adding location ... ", false, false);
			String results = HttpHelper.post("http://www.nearby.example/mob/v0242/add_user_location.php",
				"PHPSESSID=" + AppData.filterName + "&li=" + AppData.currentPlace.recordId, true);
			ResponseParser parser = new ResponseParser(results);

			int r = parser.getInt("r");

			if (r == 0)
			{
				place.type = 1;
				AppData.namedPlaces.put(place.recordId, place);
				AppData.distancePlaces.addElement(place);
				AppData.shellSortByDistance(AppData.distancePlaces);
				GeoMapHelper.ready = true;
				screen.showToast("Location added", true, true);
			}
			else
			{
				screen.navigate((short) 307);
			}
		}
		catch (Exception ex)
		{
			screen.showAlert("An unknown error has occurred. Please try again", "Error");
		}
	}

	public final void onRightKey()
	{
		screen.closePopup();
	}
}
