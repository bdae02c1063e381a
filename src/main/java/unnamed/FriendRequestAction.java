package unnamed;

public final class FriendRequestAction extends PopupList {
   private boolean responded = false;
   private boolean accepted = false;
   private Integer userId;

   public FriendRequestAction(MainCanvas com) {
      super(com,
         "Request",
         AppData.selectedName + " wants to add you to their friend list. Do you agree?");
      this.dialogState = Labels.defaultState;
      userId = AppData.selectedId;
   }

   public final void onLeftKey() {
      if (!responded) {
         accepted = responded = true;
         closing = true;
         finish();
      }
   }

   public final void onRightKey() {
      if (!responded) {
         responded = true;
         accepted = false;
         closing = true;
         finish();
      }
   }

   public final void run() {
      try {
         canvas.closePopup();
         int status = 0;
         canvas.showToast("FUpdating friend status...", false, false);
         if (accepted) {
            if (AppData.placesById.containsKey(userId)) {
               status = UiStyle.statusKnownBuddy;
            } else {
               status = UiStyle.statusNewBuddy;
            }
         }
         String result = HttpHelper.post("http://www.chatservice.example/mob/v0242/buddy_request_response.php", "PHPSESSID=" + AppData.filterName + "&ui=" + userId + "&rs=" + status, true);

         AppData.paused = false;
         JsonObject json = new JsonObject(result);
         if (json.getInt("r") == -1) {
            canvas.navigate((short) 307);
            return;
         }
         PollingTask.reloadRequested = true;
      } catch (Exception e) {
         // failures are ignored; the toast is cleared below
      }
      canvas.clearToast("FUpdating friend status...", false);
   }
}
