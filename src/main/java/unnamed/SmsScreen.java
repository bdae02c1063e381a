/*
 * Form with a phone number field and a message field that starts with a greeting. On OK, a number
 * of at least 9 characters starts the worker. run fetches a location hash for the session, appends
 * its "r" value after a blank line to the message and sends the SMS. It alerts on refusal, success
 * or error, and Back clears the form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class SmsScreen extends InputForm
{
    public SmsScreen(MainCanvas canvas, String title)
    {
        super(canvas, title);
        this.formType = 413;
        this.fieldNames = Labels.smsFieldNames;
        this.fieldTypes = UiStyle.smsFieldTypes;
        this.fieldMaxLengths = UiStyle.smsFieldMaxLengths;
        this.fieldValues = new String[Labels.smsFieldNames.length];
        this.fieldOptional = new boolean[this.fieldValues.length];
        int count = this.fieldValues.length;

        for (int index = 0; index < count; ++index)
        {
            // Index 1 is the message field and starts with the greeting; the other fields start
            // empty, and no field is optional.
            this.fieldValues[index] = index == 1 ? "Hi. Click on the link below to see my current location :) " : "";
            this.fieldOptional[index] = false;
        }

        this.commandLabels = Labels.smsCommandLabels;
        this.commandTypes[0] = Command.OK;
        this.commandTypes[1] = Command.BACK;
        this.buildForm();
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        switch (command.getCommandType())
        {
            case Command.BACK:
                this.owner.clearForm();
                return;

            case Command.OK:
                String number;
                // Example: "12345678" has 8 characters and gets the error alert, while "123456789"
                // starts the worker.
                if (!(number = ((TextField)this.get(0)).getString()).equals("") && number.length() >= 9)
                {
                    this.startWorker();
                    return;
                }

                this.owner.showAlert("You must first enter a valid phone number.", "Error");
                return;

            default:
        }
    }

    public final void run()
    {
        try
        {
            this.owner.showToast("Sending sms...", false, false);
            String response = HttpHelper.post("http://www.pinpoint.example/mob/v0242/get_location_hash.php", "PHPSESSID=" + AppData.sessionId, true);
            JsonObject parser = new JsonObject(response);
            if (!ChatUtils.sendSms(((TextField)this.get(0)).getString(), ((TextField)this.get(1)).getString() + "\n\n" + parser.getString("r")))
            {
                this.owner.showAlert("You did not allow Pinpoint to send an SMS. You need to restart before it is possible to make use of the SMS functionality again.", "Error");
            }
            else
            {
                this.owner.showAlert("Your SMS was sent successfully.", "Info");
                this.owner.clearForm();
            }
        }
        catch (Exception e)
        {
            this.owner.showAlert("An unknown error has occurred. Please try again", "Error");
            return;
        }
        finally
        {
            // clearToast sits in finally, so the toast goes away after success, refusal and error
            // alike.
            this.owner.clearToast("Sending sms...", false);
        }

    }
}
