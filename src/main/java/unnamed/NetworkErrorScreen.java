package unnamed;

public final class NetworkErrorScreen extends PopupList {
    private RequestLimiter limiter;

    public NetworkErrorScreen(final MainCanvas canvas) {
        super(canvas, "Error", "Network not available. Do you want to reconnect?");
        this.labels = Labels.networkErrorKeys;
        this.limiter = canvas.requestLimiter;
    }

    public final void onLeftKey() {
        try {
            Thread.sleep(UiStyle.refreshDelay);
        } catch (final InterruptedException e) {
        }

        // wake the waiting connection thread so it retries
        this.limiter.markReady(true);
        // notifyAll must be called while holding the limiter's monitor, otherwise it throws
        // IllegalMonitorStateException.
        synchronized (this.limiter) {
            this.limiter.notifyAll();
        }

        this.host.closePopup();
    }

    /**
     * Declining the reconnect quits the whole app.
     */
    public final void onRightKey() {
        this.host.nulaz.exit();
    }
}
