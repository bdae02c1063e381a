/*
 * Holds one chat's messages, capped at the ten newest. It keeps the inherited shortInfo and name
 * in step with the latest message so that lists can show it.
 */
package unnamed;

import java.util.Vector;

/**
 * stores a chat id as its <b>recordId</b>.
 */
public final class ChatThread extends GeoCache {

    public Vector messages;

    private Record lastMessage = null;

    public ChatThread(final Integer chatId) {
        super(chatId, "Chat ID: " + chatId.toString(), 4);
        messages = new Vector(10);
    }

    /**
     * When ten messages are held, the oldest is dropped first, so an eleventh leaves the size at
     * ten. A null list is recreated before the message is added.
     */
    public final void addMessage(Record message) {
        if (messages == null) {
            messages = new Vector();
        } else if (messages.size() >= 10) {
            // keep at most 10 messages
            messages.removeElement(messages.firstElement());
        }

        messages.addElement(message);

        // update last message
        this.shortInfo = message.body;
    }

    public final void setLastMessage(Record message) {
        lastMessage = message;

        // add timestamp to name
        int pos = name.lastIndexOf('(');
        // Only the text after the last '(' is replaced, so "Team (old /55)" becomes "Team (" +
        // time text + " /55)". A name without '(' stays unchanged, as the constructor's "Chat ID:
        // " name does.
        if (pos != -1) {
            name = name.substring(0, pos) + "("
                    + message.getTimeText() + " /" + recordId + ")";
        }

        // update last message
        this.shortInfo = message.body;
    }

    public final int getMessageCount() {
        if (messages != null) {
            return messages.size();
        }
        return 0;
    }

    public final String getSender(int index) {
        return (index < messages.size() && index >= 0)
                ? ((Record) messages.elementAt(index)).name : "";
    }

    public final String getText(int index) {
        return (index < messages.size() && index >= 0)
                ? ((Record) messages.elementAt(index)).body : "";
    }

    public final String getTimeLabel(int index) {
        return (index < messages.size() && index >= 0)
                ? ((Record) messages.elementAt(index)).getTimeText() : "";
    }

    /**
     * Requires setLastMessage to have been called, because lastMessage starts out null.
     */
    public final long getLastTime() {
        return this.lastMessage.timestamp;
    }

}
