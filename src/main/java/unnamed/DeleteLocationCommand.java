package unnamed;

/**
 * Popup that handles "Delete Location" for the currently selected place.
 * <ul>
 *   <li>Left softkey triggers deletion for the {@code AppData.currentPlace}.</li>
 *   <li>Right softkey closes the popup (cancel).</li>
 *   <li>Deletion runs on a background thread; maps the server's result codes to UI alerts.</li>
 *   <li>On success, removes the place from in-memory collections and updates the UI.</li>
 * </ul>
 */
public final class DeleteLocationCommand extends PopupList {
    /**
     * Creates the confirmation popup for the current place.
     * @param owner host canvas
     */
    public DeleteLocationCommand(MainCanvas owner) {
        super(owner, "Delete Location",
              Labels.deleteLocationQuestion(AppData.currentPlace.name));
        this.labels = Labels.STATE_CONFIRM;
        this.threadEnabled = false;
    }

    /**
     * "Select" → start deletion worker.
     */
    public final void onLeftKey() {
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * "Back"/cancel → close popup without changes.
     */
    public final void onRightKey() {
        host.closePopup();
    }

    /**
     * Performs the HTTP deletion and updates local state on success:
     * <ol>
     *   <li>Build POST to {@code delete_location.php} with {@code PHPSESSID} and {@code li=&lt;id&gt;}.</li>
     *   <li>Parse {@code JsonObject}:
     *       <ul>
     *         <li>r == 0 → success; remove from {@code AppData.favouritesById} and {@code favouriteList};
     *             set the item type to 7; persist the favourites.</li>
     *         <li>otherwise → map to user-facing alert via {@link #showError(int)}.</li>
     *       </ul>
     *   </li>
     *   <li>Flag the affected screen for refresh and close the info sub-screen for this place if needed.</li>
     * </ol>
     */
    public final void run() {
        if(AppData.currentPlace != null) {
            final GeoCache place = AppData.currentPlace;

            host.closePopup();
            host.showToast("Deleting location ... ", false, false);

            try {

                final String request = "PHPSESSID=" + AppData.sessionId + "&li=" + AppData.currentPlace.recordId;
                final String response = HttpHelper.post("http://www.service.example/mob/v0242/delete_location.php", request, true);
                JsonObject json = new JsonObject(response);

                int r = json.getInt("r");

                if(r != 0) {
                    PollingTask.reloadRequested = true;

                    showError(r);

                    return;
                }

                // Remove locally and mark the type so the UI can update quickly.
                AppData.favouritesById.remove(place.recordId);
                AppData.favouriteList.removeElement(place);
                place.type = 7;
                AppData.saveFavourites(true);
                host.showToast("Location deleted", true, true);
            } catch(Exception e) {
                showError(5);

                return;
            }

            // Flag the current screen for refresh.
            if(host.screenId == 4) {
                ((ItemListScreen2)host.mainScreen).dirty = true;
            } else if(host.screenId == 7) {
                GeoMapHelper.rebuildPending = true;
            }

            // Close the info subscreen if it was open for the deleted place.
            if((host.subScreen instanceof InfoScreen) && AppData.currentPlace.recordId == place.recordId) {
                host.closeSubScreen();
            }
        }
    }

    /**
     * Converts a small set of known server error codes into UI popups/navigation.
     * Unknown codes produce a generic "unknown error" alert.
     * @param r code from backend (supported: -1, 1, 2, 4)
     */
    private void showError(int r) {
        switch(r) {
            case -1: // session invalid
                host.navigate((short) 307);
                host.closeSubScreen();
                break;
            case 1:
                host.showAlert(" User ID not valid", "Error");
                host.closeSubScreen();
                break;
            case 2:
                host.showAlert(" Status not valid", "Error");
                host.closeSubScreen();
                break;
            case 4:
                host.showAlert(" Status update failed", "Error");
                host.closeSubScreen();
                break;
            default:
                host.showAlert("An unknown error has occurred. Please try again", "Error");
                host.closeSubScreen();
                break;
        }
    }
}
