package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form for adding a friend by username or by phone number.
 * <p>
 * Behavior changes based on {@code byUsername}:
 * <ul>
 *   <li><b>Username:</b> posts the username to {@code add_buddy.php}</li>
 *   <li><b>Phone:</b> prefills "0031" and posts the phone number to {@code add_buddy.php}</li>
 * </ul>
 * If {@code autoSubmit} is true, the field is prefilled with the current place's name
 * and the worker is started immediately.
 */
public final class AddFriendForm extends InputForm {
    /** Set when the form was submitted automatically on creation. */
    private boolean autoSubmit = false;

    /** When true, this form posts by username; otherwise posts a phone number. */
    private boolean byUsername;

    /** Guards worker execution and is set by the OK/Back commands. */
    private boolean submitting = false;

    /**
     * Builds the form for adding a friend either by username or by phone number.
     *
     * @param owner       host canvas (for navigation/overlays/toasts)
     * @param byUsername  true → username field; false → phone field
     * @param autoSubmit  if true, prefill with current place name and submit immediately
     * @param title       title shown on the form screen
     */
    public AddFriendForm(MainCanvas owner, boolean byUsername, boolean autoSubmit, String title) {
        super(owner, title);

        // Track mode and set the matching form type.
        this.byUsername = byUsername;
        if(byUsername) {
            this.formType = 404;
        } else {
            this.formType = 405;
        }

        // Single field: username or phone.
        this.fieldValues = new String[1];
        if(autoSubmit) {
            fieldValues[0] = AppData.currentPlace.name;
        } else {
            fieldValues[0] = "";
        }

        this.fieldOptional = new boolean[1];
        this.fieldOptional[0] = false;

        this.fieldNames = new String[1];
        if(byUsername) {
            this.fieldNames[0] = "Friend username";
            this.fieldTypes = new int[1];
            this.fieldTypes[0] = TextField.ANY;
            this.fieldMaxLengths = new int[1];
            this.fieldMaxLengths[0] = 15;
        } else {
            this.fieldNames[0] = "Friend phone number";
            this.fieldTypes = new int[1];
            this.fieldTypes[0] = TextField.PHONENUMBER;
            this.fieldMaxLengths = new int[1];
            this.fieldMaxLengths[0] = 18;
        }

        // Two commands: OK / Back.
        commandLabels = Labels.commandTexts;
        this.commandTypes[0] = Command.OK;
        this.commandTypes[1] = Command.BACK;

        // Build items from the field settings.
        buildForm();

        // Phone mode: prefill the prefix and append hint lines.
        if(formType == 405) {
            ((TextField)get(0)).setString("0031");

            StringItem message = new StringItem("", Labels.phoneHints[0]);
            this.append(message);
            message = new StringItem("", "");
            this.append(message);
        }

        // Optional immediate submission.
        if(autoSubmit) {
            this.autoSubmit = true;
            this.submitting = true;
            this.startWorker(); // triggers run() below
        }
    }

    /**
     * Commands:
     * <ul>
     *   <li>{@link Command#OK} → sets submitting flag and starts worker</li>
     *   <li>{@link Command#BACK} → cancels and clears form</li>
     * </ul>
     */
    public final void commandAction(Command c, Displayable d) {
        switch(c.getCommandType()) {
            case Command.OK:
                submitting = true;
                this.startWorker();
                break;
            case Command.BACK:
                submitting = false;
                owner.clearForm();
                break;
            default:
                break;
        }
    }

    /**
     * Submits the friend-add request:
     * <ol>
     *   <li>If {@code byUsername}, POST to {@code add_buddy.php} with {@code un=...}</li>
     *   <li>Else, POST with {@code p=...} (phone number)</li>
     *   <li>Shows toasts/alerts based on the {@code r} code of the response.</li>
     *   <li>If a phone submit fails with r=128, offers to send an SMS invitation.</li>
     * </ol>
     * {@code -1} navigates to screen 307.
     */
    public final void run() {
        if(submitting) {
            owner.showToast("Adding friend ... ", false, false);
            owner.clearForm();

            try {
                String response = null;

                if(!byUsername) {
                    response = HttpHelper.post("http://www.service.example/mob/v0242/add_buddy.php", "PHPSESSID=" + AppData.sessionId + "&p=" + HttpHelper.urlEncode(((TextField)get(0)).getString()), true);
                } else {
                    response = HttpHelper.post("http://www.service.example/mob/v0242/add_buddy.php", "PHPSESSID=" + AppData.sessionId + "&un=" + HttpHelper.urlEncode(((TextField)get(0)).getString()), true);
                }

                JsonObject parser = new JsonObject(response);

                int r = parser.getInt("r");
                owner.clearToast("Adding friend ... ", false);
                owner.closeSplash();

                if(r == 0) {
                    owner.showToast("Friend added", true, true);
                    owner.showAlert("A friend request has been sent. This user will be added to your friend list when your request is accepted.", "Info");
                } else if(!byUsername && r == 0x80) {
                    owner.showPopup("The person with that phone number is not a Placechat user. Would you like to send him an SMS invitation?", "Placechat Invitation", (short) 410, true);
                } else {
                    owner.clearForm();

                    switch(r) {
                        case -1:
                            owner.navigate((short) 307);
                            break;
                        default:
                            String error = buildErrorMessage(r);
                            owner.showAlert(error, "Error");
                            break;
                    }

                    if(!autoSubmit) {
                        owner.activeForm = this; // keep form active on normal flow
                    }
                }
            } catch(Exception e) {
                owner.showAlert("An unknown error has occurred. Please try again", "Error");
            }
        }
    }

    /**
     * Maps server bitmask error codes into a human-readable alert message.
     * The server may combine multiple issues; some bits map to a specific string.
     *
     * @param r integer error code (bitmask)
     * @return complete error message (prefixed string)
     */
    private String buildErrorMessage(int r) {
        String error = "Cannot add friend:";
        Vector parts = new Vector();
        if((r - 0x100) >= 0) {
            parts.addElement(" User already in your friend list");
            r -= 0x100;
        }
        if((r - 0x80) >= 0) { // only reported in username mode
            if(byUsername) {
                parts.addElement(" Username not found");
            }
            r -= 0x80;
        }
        if((r - 0x40) >= 0) { // no message for this bit
            r -= 0x40;
        }
        if((r - 0x20) >= 0) { // no message for this bit
            r -= 0x20;
        }
        if((r - 0x10) >= 0) { // no message for this bit
            r -= 0x10;
        }
        if((r - 0x08) >= 0) {
            parts.addElement(" Do not enter your phone number");
            r -= 0x08;
        }
        if((r - 0x04) >= 0) {
            parts.addElement(" Number not valid");
            r -= 0x04;
        }
        if((r - 0x02) >= 0) {
            parts.addElement(" Do not enter your username");
            r -= 0x02;
        }
        if((r - 0x01) >= 0) {
            parts.addElement(" Username not valid");
        }

        // Concatenate all collected fragments into a single alert string.
        final int size = parts.size();
        for(int i = 0; i < size; i++) {
            error += (String)parts.elementAt(i);
        }

        return error;
    }
}
