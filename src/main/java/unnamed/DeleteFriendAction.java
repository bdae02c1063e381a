package unnamed;

/**
 * Asks for confirmation to delete the current friend, then posts the
 * deletion to the server. On success the entry is removed from the
 * stored lists and its type is set to 6.
 */
public final class DeleteFriendAction extends PopupList
{
	public DeleteFriendAction(final MainCanvas screen)
	{
		super(screen, "Delete Friend", Labels.deleteQuestion(AppData.currentPlace.name));
		dialogState = Labels.STATE_CONFIRM;
		confirmed = false;
	}

	public final void onLeftKey()
	{
		Thread t = new Thread(this);
		t.start();
	}

	public final void run()
	{
		if (AppData.currentPlace != null)
		{
			try
			{
				screen.closePopup();
				screen.showToast("Deleting friend ... ", false, false);
				String results = HttpHelper.post("http://www.nearby.example/mob/v0242/delete_buddy.php",
					"PHPSESSID=" + AppData.filterName + "&bi=" + AppData.currentPlace.recordId, true);
				ResponseParser parser = new ResponseParser(results);

				int r = parser.getInt("r");

				if (r == 0 || r == 2)
				{
					AppData.placesById.remove(AppData.currentPlace.recordId);
					AppData.sortedPlaces.removeElement(AppData.currentPlace);
					AppData.currentPlace.type = 6;
					AppData.saveItems(true);
					screen.showToast("Friend deleted", true, true);
					screen.closeSubScreen();
				}
				else
				{
					PollingTask.reloadRequested = true;
					handleError(r);
				}
			}
			catch (Exception ex)
			{
				handleError(5);
			}
		}
	}

	private void handleError(int ex)
	{
		switch (ex)
		{
			case -1:
				{
					screen.navigate((short) 307);
					screen.closeSubScreen();
					break;
				}

			case 1:
				{
					screen.showAlert(" User ID not valid", "Error");
					screen.closeSubScreen();
					break;
				}

			case 2:
				{
					screen.showAlert(" Status not valid", "Error");
					screen.closeSubScreen();
					break;
				}

			case 4:
				{
					screen.showAlert(" Status update failed", "Error");
					screen.closeSubScreen();
					break;
				}

			default:
				{
					screen.showAlert("An unknown error has occurred. Please try again", "Error");
					screen.closeSubScreen();
					break;
				}
		}
	}

	public final void onRightKey()
	{
		screen.closePopup();
	}
}
