/*
 * Tells the user that recovering the password takes one SMS, and on OK sends that SMS from a
 * worker thread before returning to the form.
 */
package unnamed;

public final class ForgotPasswordInfo extends PopupList
{

	public ForgotPasswordInfo (MainCanvas newHost)
	{
		super(newHost,"Info","A single SMS will need to be sent in order to retrieve your password. You will then receive an SMS with your new password. If you want to change your password, go online to www.geomeet.example");
		labels	= Labels.okCancelKeys;
	}

	final public void onLeftKey ()
	{
		// The thread check stops repeated presses from starting a second send while one is still
		// running.
		if (thread == null || !thread.isAlive())
		{
			threadEnabled=true;
			startThread();
		}
	}

	final public void onRightKey()
	{		
		host.closePopup();
		host.showForm();
	}
	
	final public void run()
	{
		host.showSplash();
		// The text is the name, a dot, then the phone (or one space if it is empty), then a fixed
		// suffix; e.g. name "x" and phone "" give "x. .0.243_No_240x320".
		String smsText = AppData.myPlace.name+".";
		if (!AppData.myPlace.phone.equals(""))
			smsText += AppData.myPlace.phone;
		else
			smsText += " ";
		smsText += ".0.243_No_240x320";
		
		if (!ChatUtils.sendSms("+15555550100", "Geomeet forgot "+smsText))
			host.showAlert("You did not allow Geomeet to send an SMS. You need to restart before it is possible to make use of the SMS functionality again.","Error sending SMS");
		// The popup, splash and form are restored whether or not the SMS went through.
		host.closePopup();
		host.closeSplash();
		host.showForm();
	}

}
