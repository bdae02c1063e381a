/*
 * Popup showing the server's message, offering OK and Cancel when an update URL exists and only OK
 * otherwise.
 */
package unnamed;

// UpgradeInfo =  for update information
public final class UpgradeInfo extends PopupList
{

	public UpgradeInfo (MainCanvas newHost)
	{
		super(newHost,"Info",AppData.serverMessage);
		if (AppData.updateUrl != null)
			labels	= Labels.okCancelKeys;
		else
			labels	= Labels.okKeys;
	}

	final public void onLeftKey ()
	{
		host.closePopup();
		// With a URL, OK asks the platform to open it and exits; if that request throws, it falls
		// back to the opening screen.
		if(AppData.updateUrl!=null){
			try
			{
				host.nulaz.platformRequest(AppData.updateUrl);
				host.nulaz.exit();
			}
			catch (Exception e)
			{
				showOpeningScreen();
			}
		}else{
			showOpeningScreen();
		}
	}

	final public void onRightKey ()
	{
		// Without a URL there is no cancel label, so the right key does nothing.
		if (AppData.updateUrl!=null)
		{
			showOpeningScreen();
			host.closePopup();
		}
	}
	
	private void showOpeningScreen()
	{

		// openingScreen values 0 to 4 map to fixed screen ids; any other value navigates nowhere.
		switch (AppData.openingScreen)
		{
			case 0:
				host.navigate((short) 3);
				break;
			case 1:
				host.navigate((short) 4);
				break;
			case 2:
				host.navigate((short) 5);
				break;
			case 3:
				host.navigate((short) 7);
				break;
			case 4:
				host.navigate((short) 9);
				break;
		}
		
	}
	
}
