/*
 * Runnable that toggles the buddy status of the current place on the server, updates it locally on
 * success, and reports the outcome through the host's toasts and alerts.
 */
package unnamed;

public final class StatusChangeTask implements Runnable
{

	private MainCanvas owner;
	
	public StatusChangeTask(MainCanvas host)
	{
		super();
		this.owner	= host;
	}

	public final void run()
	{
		try
		{
			// Status 2 becomes 1 and any other value becomes 2; e.g. 1 gives 2 and 0 gives 2.
			int newStatus=AppData.currentPlace.buddyStatus==2?1:2;
			owner.showToast("Changing info...", false,false);
			String result = HttpHelper.post("http://www.geomeet.example/mob/v0242/set_buddy_status.php",
						"PHPSESSID=" + AppData.sessionId + "&ui=" + AppData.currentPlace.recordId + "&ss="+newStatus, true);
			JsonObject json = new JsonObject(result);
			int resultCode = json.getInt("r");
			switch (resultCode)
			{
				// Only code 0 changes local state; every other code shows an alert or navigates,
				// then closes the sub-screen.
				case 0:
					AppData.currentPlace.buddyStatus=(short)newStatus;
					owner.showToast("Info changed.",true,true);
					break;
				case 1:
					owner.showAlert(" User ID not valid", "Error");
					owner.closeSubScreen();
					break;
				case 2:
					owner.showAlert(" Status not valid", "Error");
					owner.closeSubScreen();
					break;
				case 4:
					owner.showAlert(" Status update failed", "Error");
					owner.closeSubScreen();
					break;
				case -1:
					owner.navigate((short) 307);
					owner.closeSubScreen();
					break;
				default:
					owner.showAlert("An unknown error has occurred. Please try again", "Error");
					owner.closeSubScreen();
					break;
			}
		}catch (Exception e){
			owner.showAlert("An unknown error has occurred. Please try again", "Error");
		}
		// The progress toast is cleared both on the normal path and after a caught exception.
		owner.clearToast("Changing info...", false);
	}
}
