package unnamed;

final class TimeoutExitThread extends Thread
{
	private MainCanvas canvas;
	private final LogoutScreen logoutScreen;
	
	TimeoutExitThread(final LogoutScreen logoutScreen)
	{
		this.logoutScreen= logoutScreen;
	}
	
	public final void attach(MainCanvas canvas)
	{
		start();
		this.canvas = canvas;
	}
	
	public final void run()
	{
		try
		{
			Thread.sleep(5000);
			logoutScreen.messages[0] = "Too long, closing now. Bye";
			canvas.midlet.exit();
		}
		catch (InterruptedException e) {}
	}
}
