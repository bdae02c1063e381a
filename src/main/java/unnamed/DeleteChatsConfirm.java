/*
 * Confirmation popup that, once accepted, deletes all of the user's chats on the server from a
 * worker thread and then clears the local chat state.
 */
package unnamed;

public final class DeleteChatsConfirm extends PopupList
{

	public DeleteChatsConfirm (MainCanvas newHost)
	{
		super(newHost,"Delete Message","Are you sure you want to delete all your chats?");
		labels	= Labels.STATE_CONFIRM;
		// threadEnabled stays false until the left key confirms; it is set true right before
		// startThread().
		threadEnabled = false;
	}

	final public void onLeftKey ()
	{
		threadEnabled=true;
		startThread();
	}

	final public void onRightKey ()
	{
		host.closePopup();
	}
	
	final public void run()
	{
		host.screenLoading=true;
		try
		{
			host.closePopup();
			host.showToast("Deleting message... ", false,false);
			String response = HttpHelper.post("http://www.geomeet.example/mob/v0242/leave_all_chats.php", "PHPSESSID=" + AppData.sessionId,  true);
			host.clearToast("Deleting message... ", false);
			JsonObject parser = new JsonObject(response);
			int status = parser.getInt("r");
			// Code 0 wipes the local chats, the unread ids and the current place to match the
			// server, and code -1 navigates to screen 307. Any other code does nothing beyond the
			// cleanup in finally.
			switch (status)
			{
				case 0:
					AppData.chatsById.clear();
					AppData.unreadChatIds = null;
					AppData.currentPlace = null;
					host.showToast("Message deleted. ",true,true);
					break;
				case -1:
					host.navigate((short) 307);
					break;
			}
		}catch (Exception e){
			host.showAlert("An unknown error has occurred. Please try again", "Error");
		}finally{
			host.screenLoading=false;
			host.clearOverlay();
		}
	}

}
