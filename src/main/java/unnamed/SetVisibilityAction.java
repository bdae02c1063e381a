/*
 * Popup asking to change the current place's visibility. The left key starts a thread whose run
 * posts the place's record id, and the right key only closes the popup.
 */
package unnamed;

public final class SetVisibilityAction
   extends PopupList {

   public SetVisibilityAction(MainCanvas host) {
      super(host, "Set Visibility", Labels.visibilityText(AppData.currentPlace.hasPosition));
      labels = Labels.STATE_CONFIRM;
   }

   public final void onLeftKey() {
      threadEnabled = true;
      startThread();
   }


   public final void run() {
      try
      {
         host.showToast("Changing info...", false, false);

         String result = HttpHelper.post("http://www.chatservice.example/mob/v0242/set_location_public.php",
            "PHPSESSID=" + AppData.sessionId +
            "&li=" + AppData.currentPlace.recordId, true);
         JsonObject json = new JsonObject(result);
         // 0 shows the success message, -1 closes the popup and navigates with code 307, and any
         // other value shows an error; the refresh flag below is set in all three cases.
         int state = json.getInt("r");
         if (state == 0) {
            host.showAlert(Labels.messages[1], Labels.messages[0]);
         } else if (state == -1)
         {
            host.closePopup();
            host.navigate((short) 307);
         } else {
            host.showAlert(Labels.messages[2], "Error");
         }

         PollingTask.refreshRequested = true;
      } catch (Exception e) {
         host.showAlert("Network not available. Please check your internet configuration.", "Error");
      }
      host.clearToast("Changing info...", false);
   }

   public final void onRightKey() {
      host.closePopup();
   }
}
