package unnamed;

public final class SmsSendForm extends PopupList
{
	/** Set once the registration SMS is sent; the login then goes on while the server registers the account. */
	public static boolean smsSent = false;

	private boolean providerChange;

	public SmsSendForm (MainCanvas newHost, boolean providerChange, String msg)
	{
		super(newHost,"Registration",msg);
		labels	= Labels.okCancelKeys;
		this.providerChange = providerChange;
	}

	final public void onLeftKey ()
	{
		if (thread == null || !thread.isAlive())
		{
			threadEnabled=true;
			startThread();
		}
	}

	final public void onRightKey ()
	{
		if (providerChange)
			host.closePopup();
		else
			host.nulaz.exit();
	}

	final public void run()
	{
		host.showSplash();
		String text = "Nulaz register " + AppData.myPlace.name + "." + AppData.myPlace.phone + "." + AppData.myPlace.password + ".0.243_No_240x320";
		boolean sent = ChatUtils.sendSms("+15555550100", text);
		host.closeSplash();
		if (!sent)
		{
			// OK asks again
			host.showPopup("You did not allow Nulaz to send an SMS. The registration cannot be completed without it.", "Error sending SMS", (short) 321, false);
			return;
		}
		smsSent = true;
		host.closePopup();
		// retry the login
		host.navigate((short) 1);
	}

}
