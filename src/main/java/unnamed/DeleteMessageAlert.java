package unnamed;

public final class DeleteMessageAlert extends PopupList
{
    public DeleteMessageAlert(MainCanvas mainCanvas)
    {
        super(mainCanvas, "Delete Message", "Are you sure you want to delete this chat?");
        labels = Labels.STATE_CONFIRM;
        threadEnabled = false;
    }

    public final void onLeftKey()
    {
        threadEnabled = true;
        startThread();
    }

    public final void onRightKey()
    {
        host.closePopup();
    }

    public final void run()
    {
        try
        {
            host.screenLoading = true;
            // The chat id is read first because the finally block always clears currentPlace,
            // whatever the server answers.
            Integer chatId = AppData.currentPlace.recordId;
            host.closePopup();
            host.showToast("Deleting message... ", false, false);
            
            // first, update server.
            String url = "http://chat.example/mob/v0242/leave_chat.php";
            String data = new StringBuffer().append("PHPSESSID=").append(AppData.sessionId).append("&ci=").append(chatId).toString();
            String response = HttpHelper.post(url, data, true);
            JsonObject parser = new JsonObject(response);
            // Local lists change only on r == 0. Any other code leaves them untouched, and only
            // the finally block runs.
            if (parser.getInt("r") == 0)
            {
                // next, update local stuff.
                AppData.chatsById.remove(chatId);
                // unreadChatIds may be null, so it is checked before the lookup.
                if (AppData.unreadChatIds != null && AppData.unreadChatIds.contains(chatId)) 
                    AppData.unreadChatIds.removeElement(chatId); // in case it is still marked unread.
                host.showToast("Message deleted. ", true, true);
            }
            else if (parser.getInt("r") == -1)
            {
                host.clearToast("Deleting message... ", false);
                host.navigate((short) 307);
            }
        }
        catch (Exception e)
        {
            host.clearToast("Deleting message... ", false);
            return;
        }
        finally
        {
            // This runs after success, after an unexpected code, and after the return in the
            // catch. So the screenLoading flag, screens and current place are always reset.
            host.screenLoading = false;
            host.closeSubScreen();
            host.clearOverlay();
            AppData.currentPlace = null;
        }
    }
}
