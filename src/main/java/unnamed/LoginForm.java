package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Form 401: user name, password and phone number of an existing account. OK stores them as
 * AppData.myPlace and starts the splash (1), which logs in.
 */
public class LoginForm extends InputForm {

    public LoginForm(MainCanvas owner, String title) {
        this(owner, title, false);
    }

    /** register: form 402, every field required and no "forgot password" command. */
    protected LoginForm(MainCanvas owner, String title, boolean register) {
        super(owner, title);
        this.formType = (short) (register ? 402 : 401);

        this.fieldNames = Labels.loginFieldNames;
        this.fieldValues = new String[] { "", "", "" };
        if (!register && AppData.myPlace != null) {
            // a stored user whose password was not remembered
            this.fieldValues[0] = AppData.myPlace.name;
            this.fieldValues[2] = AppData.myPlace.phone;
        }
        this.fieldTypes = new int[] { TextField.ANY, TextField.PASSWORD, TextField.PHONENUMBER };
        this.fieldMaxLengths = new int[] { 15, 15, 18 };
        this.fieldOptional = new boolean[] { false, false, !register };

        this.commandLabels = register ? Labels.registerCommands : Labels.loginCommands;
        this.commandTypes[0] = Command.OK;
        this.commandTypes[1] = Command.EXIT;
        this.commandTypes[2] = Command.SCREEN;

        buildForm();
    }

    public final void commandAction(Command c, Displayable d) {
        switch (c.getCommandType()) {
        case Command.OK:
            Vector v = getMissingFields();
            if (v != null) {
                StringBuffer sb = new StringBuffer("You did not fill in the following fields: ");
                for (int i = 0, l = v.size(); i < l; ++i) {
                    sb.append(v.elementAt(i));
                    if (i != l - 1) {
                        sb.append(", ");
                    }
                }
                owner.showAlert(sb.toString(), "Error");
                return;
            }
            startWorker();
            break;
        case Command.SCREEN: // forgot password: the SMS names this user
            setUser();
            owner.navigate((short) 324);
            break;
        case Command.EXIT:
            owner.nulaz.exit();
            break;
        default:
            break;
        }
    }

    private void setUser() {
        AppData.myPlace = new GeoCache(((TextField) get(0)).getString().trim(), ((TextField) get(1)).getString());
        AppData.myPlace.phone = ((TextField) get(2)).getString().trim();
    }

    public final void run() {
        setUser();
        AppData.saveUser();
        // the splash screen logs in
        owner.navigate((short) 1);
    }
}
