/*
 * Confirms adding the current place to the user's private locations, then saves it on the server
 * and copies it into the local favourites. A duplicate recordId is refused locally before any
 * request is sent. A result code of 0 updates the favourites map and list. A code of -1 navigates
 * to screen 307.
 */
package unnamed;

public final class AddPrivateLocationAction extends PopupList
{
	public AddPrivateLocationAction(final MainCanvas screen)
	{
		super(screen, "Add To Private", Labels.addQuestion(AppData.currentPlace.name));
		labels = Labels.STATE_CONFIRM;

		screen.clearOverlay();
	}

	public final void onLeftKey()
	{
		// The duplicate check is by recordId in favouritesById. It closes the popup and shows an
		// alert instead of starting the request.
		if (AppData.favouritesById.containsKey(AppData.currentPlace.recordId))
		{
			host.closePopup();
			host.showAlert("You already have a location by the same name.  You must remove this location before the new one can be added.",
				"Error");
			return;
		}

		threadEnabled = true;
		startThread();
	}

	public final void run()
	{
		try
		{
			// Keeps a reference so the local updates below act on the place read at this point.
			GeoCache place = AppData.currentPlace;
			host.closePopup();
			host.showToast("Adding location ... ", false, false);
			String response = HttpHelper.post("http://www.nearby.example/mob/v0242/add_user_location.php",
				"PHPSESSID=" + AppData.sessionId + "&li=" + AppData.currentPlace.recordId, true);
			JsonObject json = new JsonObject(response);

			int r = json.getInt("r");

			// Only codes 0 and -1 are handled; any other value takes no further action here.
			if (r == 0)
			{
				place.type = 1;
				AppData.favouritesById.put(place.recordId, place);
				AppData.favouriteList.addElement(place);
				AppData.shellSortByDistance(AppData.favouriteList);
				GeoMapHelper.rebuildPending = true;
				host.showToast("Location added", true, true);
			}
			else if (r == -1)
			{
				host.navigate((short) 307);
			}
		}
		catch (Exception ex)
		{
			host.showAlert("An unknown error has occurred. Please try again", "Error");
		}
	}

	public final void onRightKey()
	{
		host.closePopup();
	}
}
