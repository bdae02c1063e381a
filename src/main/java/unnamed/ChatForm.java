/*
 * Message-composing form with one text field whose behaviour depends on the static mode set before
 * construction. Modes 0 and 1 start a new chat with the recipients in AppData.recipientIds, and
 * mode 1 also pre-fills the field with the current chat's last message. Mode 2 sends into the
 * ChatThread that is AppData.currentPlace. OK checks the text and leads to run, which posts to the
 * server in order: for a new chat it creates the chat, adds the recipients and sends the message,
 * then caches a local ChatThread. Otherwise it only sends the message and updates the open chat.
 * AppData.recipientIds and recipientNames are cleared on cancel and after every new-chat attempt.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class ChatForm extends InputForm {

    /**
     * Modes 0 and 1 start a new chat, and mode 2 writes into an existing one. Any other value
     * makes run do nothing.
     */
    public static short mode;

    /**
     * Set only when AppData.currentPlace is a ChatThread. Mode 1 in the constructor and mode 2 in
     * run both read it.
     */
    private ChatThread chat = null;

    public ChatForm(MainCanvas canvas, String title) {
        super(canvas, title);

        this.fieldNames = Labels.chatFieldNames;
        // A single entry, so the form holds exactly one text field, the message.
        this.fieldValues = new String[1];

        if (AppData.currentPlace instanceof ChatThread) {
            this.chat = (ChatThread) AppData.currentPlace;
        }

        // Quotes the newest message at index count - 1 as "FWD: [name: body]". For example, with 3
        // messages it takes index 2. With no messages the brackets stay empty: "FWD: []".
        if (mode == 1) {
            // quote the last message
            this.fieldValues[0] = "FWD: ["
                    + ((this.chat.getMessageCount() - 1 < (this.chat.messages.size())
                            && (this.chat.getMessageCount() - 1 >= 0))
                                    ? ((Record) this.chat.messages.elementAt(this.chat.getMessageCount() - 1)).name + ": "
                                            + ((Record) this.chat.messages.elementAt(this.chat.getMessageCount() - 1)).body
                                    : "")
                    + "]";
        }

        this.fieldTypes = new int[] { TextField.ANY };

        // The message may be up to 500 characters long.
        this.fieldMaxLengths = new int[] {
                500
        };

        this.commandLabels = Labels.chatCommandLabels;

        // Index order matches Labels.chatCommandLabels: OK sends, BACK cancels and SCREEN opens
        // the smiley picker.
        this.commandTypes[0] = Command.OK;
        this.commandTypes[1] = Command.BACK;
        this.commandTypes[2] = Command.SCREEN;

        // Every field is marked required.
        fieldOptional = new boolean[fieldNames.length];
        for (int i = 0, c = fieldOptional.length; i < c; ++i) {
            fieldOptional[i] = false;
        }

        buildForm();
    }

    public final void commandAction(Command command, Displayable d) {
        // Read before the switch, but only the OK branch uses it.
        String text = ((TextField) get(0)).getString();

        switch (command.getCommandType()) {
        case Command.OK: // send
            // Whitespace-only text counts as empty, so nothing is sent.
            if (text.trim().equals("")) {
                owner.showAlert("You can't send an empty message", "Empty message");
                return;
            }

            // The network work is done in run, not here.
            startWorker();
            break;
        case Command.BACK: // cancel
            // Dropping the chosen recipients keeps a later chat from reusing them.
            AppData.recipientIds = null;
            AppData.recipientNames = null;
            // back to main screen
            owner.clearForm();
            break;
        case Command.SCREEN:
            // SCREEN commands are told apart by label, and only the third label opens the picker.
            if (command.getLabel().equalsIgnoreCase(Labels.chatCommandLabels[2])) {
                // show smiley picker
                new SmileyPicker(owner.display, this);
            }

            break;
        default:
            break;
        }
    }

    public final void run() {
        long date;
        Record rec;
        String response;
        JsonObject json;

        switch (mode) {
        case 0:
        case 1:
            // user starts a chat
            owner.screenLoading = true;
            // The sub-screen and the form are closed before any request, so progress is shown only
            // through the toast.
            owner.closeSubScreen();
            owner.clearForm();
            owner.showToast("Sending message... ", false, false);

            try {
                // The reply's "r" member is -1 to trigger the navigation below, or a positive id
                // for the new chat.
                response = HttpHelper.post("http://www.chatserver.example/mob/v0242/initiate_chat.php", "PHPSESSID="
                        + AppData.sessionId,
                        true);

                json = new JsonObject(response);
                int chatId = json.getInt("r");

                // An id of 0 takes neither branch, so no more requests are made for it.
                if (chatId == -1) {
                    owner.clearToast("Sending message... ", true);
                    owner.navigate((short) 307);

                } else if (chatId > 0) {
                    // add users to chat
                    String chatIdText = chatId + "";
                    // The recipient list goes to the server as the ui parameter without change.
                    String result = HttpHelper.post("http://www.chatserver.example/mob/v0242/add_recipient_to_chat.php",
                            "PHPSESSID="
                            + AppData.sessionId + "&ci=" + chatIdText
                            + "&ui=" + AppData.recipientIds,
                            true);

                    // Logs the request to the console without the session id.
                    System.out.println("rec http://www.chatserver.example/mob/v0242/add_recipient_to_chat.php?"
                            + "ci=" + chatIdText
                            + "&ui=" + AppData.recipientIds);

                    // send message
                    json = new JsonObject(result);
                    // 0 means the recipients were added. Any other value throws, and the catch
                    // below shows the error alert.
                    int retval = json.getInt("r");

                    if (retval == 0) {
                        // success
                        result = HttpHelper.post("http://www.chatserver.example/mob/v0242/send_chat_message.php",
                                "PHPSESSID="
                                + AppData.sessionId + "&ci=" + chatIdText
                                + "&tx=" + HttpHelper.urlEncode(((TextField) get(0)).getString())
                                + "&o=" + AppData.myPlace.longitude
                                + "&a=" + AppData.myPlace.latitude,
                                true);

                        // Before this, the message was sent URL-encoded, together with myPlace's
                        // longitude as o and latitude as a.
                        json = new JsonObject(result);
                        retval = json.getInt("r");
                        if (retval != 0) {
                            throw new Exception("send_chat_message: " + retval);
                        }

                        // create a new placeholder object and add to cache
                        ChatThread placeholder = new ChatThread(new Integer(chatId));
                        // Whole seconds since the epoch, the same unit that Record takes.
                        date = System.currentTimeMillis() / 1000;
                        String[] dateTime = ChatUtils.formatDate(date,
                                1, '/', ':');
                        // Builds a name such as "A,B (date time /55)" for chat 55. This trailing
                        // "( ... /id)" form is the part ChatThread.setLastMessage rewrites at the
                        // last '('.
                        placeholder.name = AppData.recipientNames + " (" + dateTime[0] + " " + dateTime[1] +
                                " /" + chatId + ")";

                        // add message detail
                        rec = new Record(AppData.myPlace.name, ((TextField) get(0)).getString(), date);
                        // setLastMessage and addMessage both copy the body into shortInfo, so the
                        // list preview shows this message.
                        placeholder.setLastMessage(rec);
                        placeholder.addMessage(rec);

                        // add to cache
                        AppData.chatsById.put(new Integer(chatId), placeholder);
                        owner.showToast("Message sent. ", true, true);
                    } else {
                        throw new Exception("add_recipient_to_chat: " + retval);
                    }

                }

            } catch (Exception e) {
                // Reached on any failure, including a reply that is not valid JSON or a server
                // code that is not 0.
                owner.clearToast("Sending message... ", true);
                owner.showAlert("An unknown error has occurred. Please try again", "Error");
            } finally {
                // Runs on success, failure and the -1 branch alike, so recipients never carry over
                // to the next chat.
                AppData.recipientNames = null;
                AppData.recipientIds = null;
                owner.screenLoading = false;
            }

            break;

        case 2:
            // chatting within an active chat session
            owner.screenLoading = true;
            // Unlike modes 0 and 1, the sub-screen is left open so the chat screen can be rebuilt
            // below.
            owner.clearForm();
            owner.showToast("Sending message... ", false, false);

            try {
                // Only the chat id and the text are sent here. No coordinates go with them.
                response = HttpHelper.post("http://www.chatserver.example/mob/v0242/send_chat_message.php", "PHPSESSID="
                        + AppData.sessionId + "&ci=" + chat.recordId
                        + "&tx=" + HttpHelper.urlEncode(((TextField) get(0)).getString()),
                        true);

                // read JSON
                json = new JsonObject(response);
                int retval = json.getInt("r");

                // -1 gets the same handling as in a new chat. Other non-zero codes throw.
                if (retval == -1) {
                    owner.clearToast("Sending message... ", true);
                    owner.navigate((short) 307);

                } else if (retval != 0) {
                    throw new Exception("send_chat_message: " + retval);
                } else {
                    // add locally
                    date = System.currentTimeMillis() / 1000;
                    // The text is read again from the field, and the record is stamped with
                    // myPlace's name and the current time in seconds.
                    rec = new Record(AppData.myPlace.name, ((TextField) get(0)).getString(), date);
                    chat.setLastMessage(rec);
                    chat.addMessage(rec);

                    // re-add to cache for updating indexes
                    AppData.chatsById.put(chat.recordId, chat);
                    // Rows are rebuilt only when the open sub-screen is a ChatScreen. The put
                    // above stores the chat under its existing key again.
                    if (owner.subScreen != null && owner.subScreen instanceof ChatScreen) {
                        ((ChatScreen) owner.subScreen).buildRows();
                    }

                    // show results
                    owner.showToast("Message sent. ", true, true);
                }

            } catch (Exception e) {
                owner.clearToast("Sending message... ", true);
                owner.showAlert("An unknown error has occurred. Please try again", "Error");
                // The finally block still runs, so screenLoading is cleared on failure too.
                return;
            } finally {
                owner.screenLoading = false;
            }

            break;
        default:
            break;
        }
    }
}
