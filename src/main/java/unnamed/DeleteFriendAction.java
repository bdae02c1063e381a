/*
 * A confirm popup whose left key starts a new thread. That thread posts the deletion keyed by the
 * current place's recordId and reads the result code. Codes 0 and 2 remove the entry from
 * friendsById and friendList, save the friends, and close the sub-screen. Any other code requests
 * a reload from PollingTask and is routed through handleError.
 */
package unnamed;

/**
 * Asks for confirmation to delete the current friend, then posts the
 * deletion to the server. On success the entry is removed from the
 * stored lists and its type is set to 6.
 */
public final class DeleteFriendAction extends PopupList
{
	public DeleteFriendAction(final MainCanvas canvas)
	{
		super(canvas, "Delete Friend", Labels.deleteQuestion(AppData.currentPlace.name));
		labels = Labels.STATE_CONFIRM;
		// The work is started by onLeftKey with its own Thread rather than through the inherited
		// flag.
		threadEnabled = false;
	}

	public final void onLeftKey()
	{
		Thread t = new Thread(this);
		t.start();
	}

	public final void run()
	{
		// If no place is selected when the thread runs, nothing happens and the popup is left
		// open.
		if (AppData.currentPlace != null)
		{
			try
			{
				host.closePopup();
				host.showToast("Deleting friend ... ", false, false);
				String response = HttpHelper.post("http://www.nearby.example/mob/v0242/delete_buddy.php",
					"PHPSESSID=" + AppData.sessionId + "&bi=" + AppData.currentPlace.recordId, true);
				JsonObject parser = new JsonObject(response);

				int r = parser.getInt("r");

				if (r == 0 || r == 2)
				{
					AppData.friendsById.remove(AppData.currentPlace.recordId);
					AppData.friendList.removeElement(AppData.currentPlace);
					AppData.currentPlace.type = 6;
					AppData.saveFriends(true);
					host.showToast("Friend deleted", true, true);
					host.closeSubScreen();
				}
				else
				{
					// A failed delete asks the polling task to reload, so local lists can be
					// refreshed from the server.
					PollingTask.reloadRequested = true;
					handleError(r);
				}
			}
			catch (Exception ex)
			{
				// Exceptions from the post or the JSON parse are mapped to code 5, which falls
				// through to the default alert.
				handleError(5);
			}
		}
	}

	/**
	 * Every branch ends by closing the sub-screen. Code -1 first navigates to screen 307, known
	 * codes show specific alerts, and anything else shows the generic message.
	 */
	private void handleError(int code)
	{
		switch (code)
		{
			case -1:
				{
					host.navigate((short) 307);
					host.closeSubScreen();
					break;
				}

			case 1:
				{
					host.showAlert(" User ID not valid", "Error");
					host.closeSubScreen();
					break;
				}

			case 2:
				{
					host.showAlert(" Status not valid", "Error");
					host.closeSubScreen();
					break;
				}

			case 4:
				{
					host.showAlert(" Status update failed", "Error");
					host.closeSubScreen();
					break;
				}

			default:
				{
					host.showAlert("An unknown error has occurred. Please try again", "Error");
					host.closeSubScreen();
					break;
				}
		}
	}

	public final void onRightKey()
	{
		host.closePopup();
	}
}
