/*
 * Popup that answers a pending friend request: the left key accepts and the right key declines.
 * Either key sets responded, so only the first press counts, then starts the thread whose run
 * posts the answer and handles the reply.
 */
package unnamed;

public final class FriendRequestAction extends PopupList {
   private boolean responded = false;
   private boolean accepted = false;
   private Integer userId;

   public FriendRequestAction(MainCanvas canvas) {
      super(canvas,
         "Request",
         AppData.requestUserName + " wants to add you to their friend list. Do you agree?");
      this.labels = Labels.STATE_CONFIRM;
      // Copied at construction, so the answer goes to the user named in the message even if
      // AppData's request fields change later.
      userId = AppData.requestUserId;
   }

   public final void onLeftKey() {
      if (!responded) {
         accepted = responded = true;
         threadEnabled = true;
         startThread();
      }
   }

   public final void onRightKey() {
      if (!responded) {
         responded = true;
         accepted = false;
         threadEnabled = true;
         startThread();
      }
   }

   public final void run() {
      try {
         host.closePopup();
         int status = 0;
         host.showToast("Updating friend status...", false, false);
         // A decline posts status 0; an accept sends one of two codes, chosen by whether the user
         // is already in friendsById.
         if (accepted) {
            if (AppData.friendsById.containsKey(userId)) {
               status = UiStyle.acceptKnownBuddy;
            } else {
               status = UiStyle.acceptNewBuddy;
            }
         }
         String result = HttpHelper.post("http://www.chatservice.example/mob/v0242/buddy_request_response.php", "PHPSESSID=" + AppData.sessionId + "&ui=" + userId + "&rs=" + status, true);

         AppData.friendRequestOpen = false;
         JsonObject json = new JsonObject(result);
         // An r of -1 navigates with code 307 and returns before both the reload flag and the
         // clearToast below.
         if (json.getInt("r") == -1) {
            host.navigate((short) 307);
            return;
         }
         PollingTask.reloadRequested = true;
      } catch (Exception e) {
         // the toast is cleared below
         host.showAlert("An unknown error has occurred. Please try again", "Error");
      }
      host.clearToast("Updating friend status...", false);
   }
}
