package unnamed;

/**
 * Background task that asks the user to confirm localization and, on confirmation,
 * recomputes the map center and moves the view there.
 */
final class StartupThread extends Thread {
    private final MainCanvas owner;

    /**
     * Creates a startup task bound to a {@link MainCanvas}.
     *
     * @param owner the host canvas that displays the prompt and owns the view state
     */
    StartupThread(MainCanvas owner) {
        this.owner = owner;
    }

    /**
     * Shows the "Localization" prompt and, if it is confirmed, clears
     * Cell-ID localisation, recomputes the map center and moves the view to it.
     */
    @Override
    public final void run() {
        final String message = MainCanvas.getCellIdWarning();
        final String title = "Localization";
        final boolean confirmed = owner.showBlockingAlert(message, title);

        if(confirmed) {
            AppData.cellIdLocalization = false;
            MapCanvas.updateCenter();
            owner.setLocation(GeoMapHelper.centerLat, GeoMapHelper.centerLon);
        }
    }
}
