/*
 * Session-expired popup. Reconnect clears the session id and goes back to screen 1 to log in
 * again; Exit quits.
 */
package unnamed;

public final class ReconnectDialog extends PopupList
{

	public ReconnectDialog (MainCanvas newHost)
	{
		super(newHost,"Error","Your session has expired. Do you want to reconnect?");
		labels	= Labels.networkErrorKeys;
	}

	final public void onLeftKey ()
	{
		// log in again
		host.closePopup();
		AppData.sessionId = null;
		host.navigate((short) 1);
	}

	final public void onRightKey ()
	{
		host.nulaz.exit();
	}

}
