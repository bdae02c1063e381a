/*
 * Saves settings, then ends the server session and exits the application, showing the current step
 * in its single item. A TimeoutExitThread is attached before the logout post. A post that throws
 * is ignored, so exit still runs once the post returns or fails.
 */
package unnamed;

public final class LogoutScreen extends ScrollingBannerPanel
{
    public LogoutScreen(MainCanvas canvas)
    {
        super(canvas);
        this.threadEnabled = true;
        this.panelTitle = "Exit";
        this.items = new String[1];
        this.items[0] = "Storing data...";
        this.labels = null;
        this.frame = null;
        this.frames = null;
        canvas.showToast("Exiting", false, false);
    }

    public final void run()
    {
        this.items[0] = "Storing data...";
        AppData.saveSettings();
        this.items[0] = "Logging out...";
        (new TimeoutExitThread(this)).attach(this.host);

        try
        {
            // The session id is sent as the PHPSESSID form field.
            HttpHelper.post("http://www.pinpoint.example/mob/v0242/logout.php", "PHPSESSID=" + AppData.sessionId, false);
        }
        catch (Exception e)
        {
            ;
        }

        this.items[0] = "Closing Pinpoint; Bye";
        this.host.nulaz.exit();
    }
}
