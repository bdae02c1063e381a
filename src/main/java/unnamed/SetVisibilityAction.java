package unnamed;

public final class SetVisibilityAction
   extends PopupList {

   public SetVisibilityAction(MainCanvas com) {
      super(com, "Set Visibility", Labels.visibilityText(AppData.currentPlace.visibility));
      dialogState = Labels.defaultState;
   }

   public final void onLeftKey() {
      closing = true;
      finish();
   }


   public final void run() {
      try
      {
         canvas.showToast("Changing info...", false, false);

         String result = HttpHelper.post("http://www.chatservice.example/mob/v0242/set_location_public.php",
            "PHPSESSID=" + AppData.filterName +
            "&li=" + AppData.currentPlace.locationId, true);
         JsonObject json = new JsonObject(result);
         int state = json.getInt("r");
         if (state == 0) {
            canvas.showAlert(Labels.messages[1], Labels.messages[0]);
         } else if (state == -1)
         {
            canvas.closePopup();
            canvas.navigate((short) 307);
         } else {
            canvas.showAlert(Labels.messages[2], "Error");
         }

         PollingTask.refreshRequested = true;
      } catch (Exception e) {
         // failures are ignored; the toast is cleared below
      }
      canvas.clearToast("Changing info...", false);
   }

   public final void onRightKey() {
      canvas.closePopup();
   }
}
