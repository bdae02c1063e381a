package unnamed;

/**
 * Counts requests in a shared counter. Once {@code maxCount} requests were counted,
 * {@link #waitForSlot()} navigates the {@code MainCanvas}, shows its {@code popup}
 * and blocks on this object's monitor until notified.
 */
public final class RequestLimiter {
    /** Reference to the owning canvas for navigation and popup gating. */
    private MainCanvas app;

    /** Request counter shared across instances. */
    private static int count = 0;

    /** Maximum allowed requests before blocking. */
    private static int maxCount = 10;

    /**
     * Creates a limiter bound to a {@link MainCanvas}.
     *
     * @param app host canvas (needed to show the wait state)
     */
    public RequestLimiter(MainCanvas app) {
        this.app = app;
    }

    // Set when the last waitForSlot took a slot or was ended by markReady; cleared on entry.
    private boolean signaled;

    /**
     * @return {@code true} if a slot has been taken or {@link #markReady(boolean)} was called
     */
    public final boolean isReady() {
        return signaled;
    }

    /**
     * Marks the limiter as ready (signaled).
     *
     * @param ready ignored
     */
    public final void markReady(boolean ready) {
        signaled = true;
    }

    /**
     * Resets the internal counter to zero, allowing further requests.
     */
    public final void reset() {
        count = 0;
    }

    /**
     * Takes a request slot if one is available, incrementing the counter and marking
     * as signaled. Otherwise navigates to screen 323, shows the {@code popup} and
     * waits on this object's monitor; after being notified the counter is reset.
     */
    public final void waitForSlot()  {
        signaled = false;
        if(count < maxCount) {
            signaled = true;
            count++;
            return;
        }

        app.navigate((short) 323);

        synchronized(this) {
            try {
                app.popup.hasFocus = true;
                app.popup.repaint();
                wait();
                count = 0;
            } catch(InterruptedException ignore) {
            }
        }
    }
}
