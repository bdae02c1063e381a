/*
 * Base for the text-entry forms. A subclass fills the parallel field and command arrays, then
 * calls buildForm, which adds one TextField per field in order, so get(i) is field i.
 * getMissingFields reads those fields back, and startWorker runs the subclass's run on a new
 * thread.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public abstract class InputForm extends Form implements CommandListener, Runnable {

    public MainCanvas owner;

    /** The form's screen id (404, 405, 406, 413, ...). */
    public short formType;

    public String[] fieldNames;
    public String[] fieldValues;
    public int[] fieldTypes;
    public int[] fieldMaxLengths;
    public boolean[] fieldOptional;

    public String[] commandLabels;
    /**
     * Only three command types fit, so commandLabels must have at most three entries, or buildForm
     * throws.
     */
    public int[] commandTypes = new int[3];

    public InputForm(MainCanvas owner, String title) {
        super(title);
        this.owner = owner;
    }

    /**
     * Call this once, after the arrays are set. Every field array must be at least as long as
     * fieldNames.
     */
    public void buildForm() {
        for (int i = 0, c = fieldNames.length; i < c; ++i) {
            append(new TextField(fieldNames[i], fieldValues[i], fieldMaxLengths[i], fieldTypes[i]));
        }
        if (commandLabels != null) {
            for (int i = 0, c = commandLabels.length; i < c; ++i) {
                addCommand(new Command(commandLabels[i], commandTypes[i], 1));
            }
            setCommandListener(this);
        }
    }

    /** Names of the empty fields that are not optional, or null when none. */
    public Vector getMissingFields() {
        Vector v = null;
        for (int i = 0, c = fieldNames.length; i < c; ++i) {
            // Trimming makes a whitespace-only entry count as empty.
            if (!fieldOptional[i] && ((TextField) get(i)).getString().trim().length() == 0) {
                if (v == null) {
                    v = new Vector();
                }
                v.addElement(fieldNames[i]);
            }
        }
        return v;
    }

    /**
     * Each call starts a new thread, so a second press while one is still running starts a second
     * run.
     */
    public void startWorker() {
        new Thread(this).start();
    }
}
