/*
 * Thread that waits five seconds after attach, then writes a goodbye line into the logout screen
 * and exits through the canvas.
 */
package unnamed;

final class TimeoutExitThread extends Thread
{
	private MainCanvas canvas;
	private final LogoutScreen logoutScreen;
	
	TimeoutExitThread(final LogoutScreen logoutScreen)
	{
		this.logoutScreen= logoutScreen;
	}
	
	/**
	 * The canvas must be set before start because run uses it, and a second attach makes start
	 * throw.
	 */
	public final void attach(MainCanvas canvas)
	{
		this.canvas = canvas;
		start();
	}
	
	public final void run()
	{
		try
		{
			// An interrupt during the sleep skips both the message and the exit.
			Thread.sleep(5000);
			logoutScreen.items[0] = "Too long, closing now. Bye";
			canvas.nulaz.exit();
		}
		catch (InterruptedException e) {}
	}
}
