package unnamed;

final class LocalizeThread extends Thread
{
    private final MainCanvas app;

    LocalizeThread(MainCanvas canvas)
    {
        this.app = canvas;
    }

    public final void run()
    {
        // Only a true answer turns Cell-ID localization off and sets the location from currentPlace.
        boolean ok = app.showBlockingAlert(MainCanvas.getCellIdWarning(), "Localization");
        if(ok)
        {
            AppData.cellIdLocalization = false;
            app.setLocation(AppData.currentPlace.latitude, AppData.currentPlace.longitude);
        }
    }
}
