/*
 * Collects a phone number and, on OK, starts a worker that asks the server to add that number as a
 * friend. If the server reports neither an existing user nor an existing friend, the worker sends
 * an invitation SMS instead. The constructor sets the field names, command labels and command
 * types before calling buildForm, which reads them to create the commands. commandAction stores
 * the number in a field that run() later reads on the worker thread.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class AddBuddyForm extends InputForm{
	
	private String phoneNumber;

	public AddBuddyForm(MainCanvas newHost,String newTitle){
		super(newHost, newTitle);
		fieldNames	= Labels.addBuddyFieldNames;
		commandLabels	= Labels.addBuddyCommands;
		commandTypes[0]		= Command.OK;
		commandTypes[1]		= Command.BACK;
		buildForm();
	}

	public final void commandAction(Command c,Displayable d)
	{
		switch (c.getCommandType())
		{
		case Command.OK:
			phoneNumber	= ((TextField)get(0)).getString();
			// A number counts as valid when it has at least nine characters after trimming, so the
			// prefilled four-character default alone fails.
			boolean validPhone=phoneNumber.trim().length()>=9;
			if(validPhone){
				startWorker();
			}else{
				((StringItem)get(2)).setText(Labels.addBuddyFieldNames[1]);
				break;
			}
		// A valid OK has no break, so it falls through to here and the form is cleared right after
		// the worker starts.
		case Command.BACK:
			owner.clearForm();
		}
	}

	public final void run(){
		try
		{
		boolean handled=false;
		String response = HttpHelper.post("http://www.geomeet.example/mob/v0242/add_buddy.php", "PHPSESSID="+AppData.sessionId+"&p="+HttpHelper.urlEncode(this.phoneNumber), true);
		JsonObject parser = new JsonObject(response);
		int status = parser.getInt("r");
		// Codes 0 and 256 end the flow with an alert; any other code goes on to send the
		// invitation SMS.
		switch (status)
		{
			case 0:
				handled=true;
				owner.showAlert("The person you sent the SMS invitation to is already a Geomeet user and has been added to your friend list","Info");
				break;
			case 256:
				handled=true;
				owner.showAlert(" The person you sent the SMS invitation to is already in your friend list","Info");
				break;
		}
		if(handled)
			return;
		// If sendSms returns false, the user is told they refused permission, and the method stops
		// before the success popup.
		if (!ChatUtils.sendSms(phoneNumber, "Hello, ".concat(AppData.myPlace.name.concat(" wants to invite you to Geomeet. In Geomeet, you can locate, chat, and meet people. Please go to http://get.geomeet.example and download Geomeet."))))
		{
			owner.showAlert("You did not allow Geomeet to send an SMS. You need to restart before it is possible to make use of the SMS functionality again.","Error sending SMS");
			return;
		}
		owner.showPopup("Your Geomeet Invitation was sent successfully. Do you want to invite another friend?", "Geomeet Invitation", (short) 410, true);
		}catch (Exception e){
			owner.showAlert("An unknown error has occurred. Please try again","Error");
		}
	}
	
	public final void buildForm(){
		append(new TextField("Friend phone number:", "0031", 30,TextField.PHONENUMBER));
		append(new StringItem("",Labels.addBuddyFieldNames[0]));
		append(new StringItem("",""));
	    // Commands are built only when labels were set, and label i pairs with commandTypes[i], so
	    // the two arrays must line up.
	    if (commandLabels != null)
	    {
	      final int	length	= commandLabels.length;
	      for (int i=0; i<length; ++i)
	     	addCommand(new Command(commandLabels[i], commandTypes[i], 1));
	      setCommandListener(this);
	    }
	}	
	
	
}
