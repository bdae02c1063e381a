/*
 * Licence popup with Accept and Decline keys. Accepting moves on to screen 303; declining ends the
 * application.
 */
package unnamed;

public final class LicenceDialog extends PopupList
{

	public LicenceDialog (unnamed.MainCanvas newHost)
	{
		super(newHost,"Licence Agreement","This program is provided as is, without warranty of any kind. It sends your user name, your phone number and your position to the service, which shows them to other users as your visibility settings allow. Network and SMS charges of your operator may apply. Do you accept these terms?");
		labels	= unnamed.Labels.licenceKeys;
	}

	final public void onLeftKey ()
	{
		// Accept goes on with the first-run sequence at screen 303.
		host.navigate((short) 303);
	}

	final public void onRightKey ()
	{
		host.nulaz.exit();
	}

}
