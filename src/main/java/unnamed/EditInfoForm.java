/*
 * Single form for editing one property of AppData.currentPlace, chosen by the static mode set
 * before construction. The modes are 0 and 1 for short info, 2 for birthdate, 3 for category, 4
 * for url, 5 for long info, 6 for comment and 7 for gender. The constructor picks the label,
 * starting value and length, and buildForm lays out a text field, three date fields or a choice
 * group to match. On OK the input is checked, and run posts the value to the server, mostly only
 * when it differs from the stored one, then updates the local record. Last, run selects a tab on
 * the InfoScreen below and reloads it.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class EditInfoForm extends InputForm {

    /**
     * Read by the constructor, buildForm, commandAction and run, so it has to keep one value while
     * the form is open.
     */
    public static int mode;

    private String fieldLabel = "";
    private String fieldValue = "";
    /**
     * Mode 5 uses this default limit. The other text modes set their own limit in the constructor.
     */
    private int maxLength = Cons.LONG_INFO_SIZE;

    /**
     * Position in Labels.genderOptions. It is 0 for stored gender 1, 1 for gender 2, and stays 2
     * for any other value or when currentPlace is not type 3.
     */
    private int genderIndex = 2;
    /**
     * Created only in modes 3 and 7. When it is non-null, commandAction skips the text checks.
     */
    private ChoiceGroup choiceGroup;

    public EditInfoForm(MainCanvas owner, String title) {
        super(owner, title);

        if (AppData.currentPlace.type == 3) {
            if (AppData.currentPlace.gender == 1) {
                genderIndex = 0;
            } else if (AppData.currentPlace.gender == 2) {
                genderIndex = 1;
            }
        }

        // fill label, text and size
        switch (mode) {
        case 0:
        case 1:
            fieldLabel = Labels.fieldLabels[0];
            fieldValue = AppData.currentPlace.shortInfo;
            maxLength = Cons.INFO_SIZE;
            break;
        case 5: // long info change
            fieldLabel = Labels.fieldLabels[3];
            fieldValue = AppData.currentPlace.longInfo;
            break;
        case 2: // birthdate change
            fieldLabel = Labels.fieldLabels[1];
            fieldValue = AppData.currentPlace.birthDate;
            maxLength = Cons.BIRTH_DATE_SIZE;
            break;
        case 6: // comment
            fieldLabel = Labels.fieldLabels[2];
            fieldValue = "";
            maxLength = Cons.COMMENT_SIZE;
            break;
        case 4: // url
            fieldLabel = Labels.fieldLabels[4];
            // Makes a network request while the form is being built. It yields an empty string
            // when no url is known or the request fails.
            fieldValue = fetchUrl();
            maxLength = Cons.URL_SIZE;
            break;
        // Modes 3 and 7 land here, so no text field is added and the choice group takes the input.
        default:
            // no text field for the other modes
            fieldLabel = null;
            fieldValue = null;
            break;
        }

        setTitle(getTitle() + " " + AppData.currentPlace.name);

        // Date, url, gender and category forms get only OK and BACK. The others add a third SCREEN
        // command that opens the smiley picker.
        if (mode == 2 || mode == 4 || mode == 7
                || mode == 3) {
            commandLabels = new String[] {
                    Labels.defaultCommandLabels[0],
                    Labels.defaultCommandLabels[1]
            };
        } else {
            commandLabels = Labels.defaultCommandLabels;
            commandTypes[2] = Command.SCREEN;
        }
        commandTypes[0] = Command.OK;
        commandTypes[1] = Command.BACK;

        // Called last because it reads mode, fieldLabel, fieldValue, maxLength, genderIndex and
        // commandLabels, all set above.
        buildForm();
    }

    public final void commandAction(Command command, Displayable d) {
        switch (command.getCommandType()) {
        case Command.OK:
            // Choice modes have no text to check and go straight to sending.
            if (choiceGroup != null) {
                startWorker();
                return;
            }

            // validate input
            String value = ((TextField) get(0)).getString();
            // In mode 2 item 0 is the day field, so an empty day gets this general alert before
            // the date checks below.
            if (value.trim().equals("")) {
                owner.showAlert("You can't send empty text", "Empty field");
                break;
            }

            if (mode == 2) {
                // DATE ENTERED BY USER
                int day;
                int month;
                int year;
                // isDateValid turns true only at the end of the check chain. It requires day 1 to
                // 31, month 1 to 12, a year from 1900 to the current one, day 31 only in the seven
                // 31-day months, and February days up to 28, or 29 in a leap year. For example,
                // day 31 with month 4 gets birthdateErrors[5].
                boolean isDateValid = false;
                // The day is known to be non-empty here, so this error only shows for an empty
                // month or year.
                if (((TextField) get(0)).getString().equals("")
                        || ((TextField) get(1)).getString().equals("")
                        || ((TextField) get(2)).getString().equals("")) {
                    get(3).setLabel(Labels.birthdateErrors[8]);
                } else {
                    // Each error message goes into the label of item 3, the empty item that
                    // buildForm appends after the year field.
                    day = Integer.parseInt(((TextField) get(0)).getString());
                    month = Integer.parseInt(((TextField) get(1)).getString());
                    year = Integer.parseInt(((TextField) get(2)).getString());

                    // VALIDATION OF THE DATE ENTERED
                    // day can't be zero
                    if (day == 0) {
                        get(3).setLabel(Labels.birthdateErrors[0]);
                    } // there aren't days > 31
                    else if (day > 31) {
                        get(3).setLabel(Labels.birthdateErrors[1]);
                    } // month can't be zero
                    else if (month == 0) {
                        get(3).setLabel(Labels.birthdateErrors[2]);
                    } // there aren't months > 12
                    else if (month > 12) {
                        get(3).setLabel(Labels.birthdateErrors[3]);
                    } // year can't be before 1900
                    else if (year < 1900) {
                        get(3).setLabel(Labels.birthdateErrors[4]);
                    } else if (year > Calendar.getInstance().get(Calendar.YEAR)) {
                        get(3).setLabel(Labels.birthdateErrors[9]);
                    } // day 31 only in Jan, Mar, May, July, Aug, Dec & Oct
                    else if (day == 31 && month != 1 && month != 3 && month != 5 && month != 7
                            && month != 8 && month != 12 && month != 10) {
                        get(3).setLabel(Labels.birthdateErrors[5]);
                    } // check day > 29 for feb
                    else if (month == 2) {
                        // feb in leap years
                        if (day == 29) {
                            // Gregorian leap rule. 2000 passes because it divides by 400, while
                            // 1900 fails because it divides by 100 but not by 400, so day 29 of
                            // month 2 in 1900 gets birthdateErrors[6].
                            if ((year % 4 == 0) && (year % 100 != 0 || year % 400 == 0)) {
                                isDateValid = true;
                            } else {
                                get(3).setLabel(Labels.birthdateErrors[6]);
                            }
                            // feb never has more than 29 days
                        } else if (day > 29) {
                            get(3).setLabel(Labels.birthdateErrors[7]);
                        } else {
                            isDateValid = true;
                        }
                        // date is valid
                    } else {
                        isDateValid = true;
                    }
                }

                // Day and month are padded to two digits, so "5" becomes "05" and run sends the
                // 10-character dd/mm/yyyy form that buildForm slices. The year needs no padding
                // because it already lies between 1900 and the current year.
                if (isDateValid) {
                    // add leading zeroes
                    if (((TextField) get(0)).getString().length() == 1) {
                        ((TextField) get(0)).setString("0" + ((TextField) get(0)).getString());
                    }
                    if (((TextField) get(1)).getString().length() == 1) {
                        ((TextField) get(1)).setString("0" + ((TextField) get(1)).getString());
                    }

                    startWorker();
                    return;
                }
            } // OTHERS
            // In mode 2, only an invalid date reaches this point. Returning keeps the form open
            // with the error label shown.
            if (mode == 2) {
                return;
            }
            startWorker();
            return;
        case Command.BACK:
            // back to main canvas
            owner.clearForm();
            return;
        case Command.SCREEN:
            // smiley commands
            new SmileyPicker(owner.display, this);
            return;
        default:
            return;
        } // main case
    } // main function

    public final void run() {
        owner.clearForm();
        owner.showToast("Changing info...", false, false);
        String value;
        try {
            switch (mode) {
            case 0:
            case 1:
                sendShortInfo();
                break;
            case 2: // birthdate
                // Only type 3 posts a birthdate. Other types send nothing.
                if (AppData.currentPlace.type == 3) {
                    // Joins the three fields as dd/mm/yyyy. The post is skipped when this equals
                    // myPlace's stored birthdate.
                    value = ((TextField) get(0)).getString() + '/'
                            + ((TextField) get(1)).getString() + '/'
                            + ((TextField) get(2)).getString();

                    // only send if changed
                    if (!value.equals(AppData.myPlace.birthDate)) {
                        HttpHelper.post("http://www.chatserver.example/mob/v0242/set_birthdate.php", "PHPSESSID="
                                + AppData.sessionId
                                + "&bd=" + value, false);

                        // update local record
                        AppData.currentPlace.birthDate = value;
                    }
                }
                break;
            case 3: // category
                // For type 3 the category mode sends short info instead. Other types send the
                // selected choice index as the category number, and only when it changed.
                if (AppData.currentPlace.type == 3) {
                    sendShortInfo();
                } else {
                    int category = choiceGroup.getSelectedIndex();
                    if (category != AppData.currentPlace.category) { // only if changed
                        HttpHelper.post("http://www.chatserver.example/mob/v0242/set_location_info.php", "PHPSESSID="
                                + AppData.sessionId
                                + "&li=" + AppData.currentPlace.recordId
                                + "&ci=" + category, false);
                        AppData.currentPlace.category = category;
                    }
                }
                break;
            case 4: // url
                sendUrl();
                break;
            case 5: // long info
                value = ((TextField) get(0)).getString();
                // Skipped when the text is unchanged. Types 1 and 7 post with the location id and
                // type 3 posts without an id. Any other type posts nothing but still updates
                // longInfo locally.
                if (!value.equals(AppData.currentPlace.longInfo)) {
                    switch (AppData.currentPlace.type) {
                    case 1:
                    case 7:
                        HttpHelper.post("http://www.chatserver.example/mob/v0242/set_location_info.php", "PHPSESSID="
                                + AppData.sessionId
                                + "&li=" + AppData.currentPlace.recordId
                                + "&il=" + HttpHelper.urlEncode(((TextField) get(0)).getString()),
                                true);
                        break;
                    case 3:
                        HttpHelper.post("http://www.chatserver.example/mob/v0242/set_user_info.php", "PHPSESSID="
                                + AppData.sessionId
                                + "&il=" + HttpHelper.urlEncode(((TextField) get(0)).getString()),
                                true);
                        break;
                    default:
                        break;
                    }
                    AppData.currentPlace.longInfo = value;
                }
                break;
            case 6: // comment
                // Types 0, 3 and 6 send the record id as ui, and types 1 and 7 send it as li.
                // After a post, commentOffset goes back to 0 for the reload in the finally block.
                switch (AppData.currentPlace.type) {
                case 0:
                case 3:
                case 6:
                    HttpHelper.post("http://www.chatserver.example/mob/v0242/add_comment.php", "PHPSESSID="
                            + AppData.sessionId
                            + "&ui=" + AppData.currentPlace.recordId
                            + "&cm=" + HttpHelper.urlEncode(((TextField) get(0)).getString()),
                            false);
                    InfoScreen.commentOffset = 0;
                    break;
                case 1:
                case 7:
                    HttpHelper.post("http://www.chatserver.example/mob/v0242/add_comment.php", "PHPSESSID="
                            + AppData.sessionId
                            + "&li=" + AppData.currentPlace.recordId
                            + "&cm=" + HttpHelper.urlEncode(((TextField) get(0)).getString()),
                            false);
                    InfoScreen.commentOffset = 0;
                    break;
                default:
                    break;
                }
                break;
            case 7: // gender
                if (AppData.currentPlace.type == 3) {
                    // Reverses the genderIndex mapping: choice 0 sends 1, choice 1 sends 2 and
                    // choice 2 sends 0. It posts only when the value differs from the stored
                    // gender.
                    int gender;
                    // map the choice position to the stored gender value
                    switch (gender = choiceGroup.getSelectedIndex()) {
                    case 0:
                        gender = 1;
                        break;
                    case 1:
                        gender = 2;
                        break;
                    case 2:
                        gender = 0;
                        break;
                    default:
                        break;
                    }

                    if (gender != AppData.currentPlace.gender) {

                        HttpHelper.post("http://www.chatserver.example/mob/v0242/set_gender.php", "PHPSESSID="
                                + AppData.sessionId
                                + "&gn=" + gender, false);
                        AppData.currentPlace.gender = gender;
                    }
                }
                break;
            default:
                break;
            }
            // Shown after any mode that finishes without an exception, even when nothing changed
            // and no request was made.
            owner.showToast("Info changed.", true, true);

        } catch (Exception e) {
            // The return still runs the finally block, so the info screen is reloaded after a
            // failure too.
            owner.clearToast("Changing info...", false);
            owner.showAlert("An unknown error has occurred. Please try again", "Error");
            return;
        } finally {
            // Casts owner.subScreen to TabBar and then to InfoScreen, so the screen below has to
            // be both. Modes 0, 2 and 3 select tab 0, mode 5 tab 1 and mode 6 tab 2, and modes 5
            // and 6 also clear InfoScreen.pendingTask.
            switch (mode) {
            case 0:
            case 2:
            case 3:
                ((TabBar) owner.subScreen).selectedTab = 0;
                break;
            case 5:
                InfoScreen.pendingTask = 0;
                ((TabBar) owner.subScreen).selectedTab = 1;
                break;
            case 6:
                InfoScreen.pendingTask = 0;
                ((TabBar) owner.subScreen).selectedTab = 2;
                break;
            default:
                break;
            }

            // refresh screen
            ((InfoScreen) owner.subScreen).loadItems();
        }
    }

    /**
     * Posts only when the text differs from shortInfo. Types 1 and 7 use the location endpoint
     * with the record id and type 3 uses the user endpoint. Once the text differs, shortInfo is
     * updated locally for any type.
     */
    private void sendShortInfo() {
        String value = ((TextField) get(0)).getString();
        if (!value.equals(AppData.currentPlace.shortInfo)) {
            switch (AppData.currentPlace.type) {
            case 1:
            case 7:
                HttpHelper.post("http://www.chatserver.example/mob/v0242/set_location_info.php", "PHPSESSID="
                        + AppData.sessionId
                        + "&li=" + AppData.currentPlace.recordId
                        + "&i=" + HttpHelper.urlEncode(((TextField) get(0)).getString()),
                        false);
                break;
            case 3:
                HttpHelper.post("http://www.chatserver.example/mob/v0242/set_user_info.php", "PHPSESSID="
                        + AppData.sessionId
                        + "&i=" + HttpHelper.urlEncode(((TextField) get(0)).getString()),
                        false);
                break;
            default:
                break;
            }
            AppData.currentPlace.shortInfo = value;
        }
    }

    /**
     * Exceptions are caught here and not rethrown, so run goes on to its success toast. hasUrl is
     * set only after the post returns. Type 3 posts and flags myPlace, not currentPlace.
     */
    private void sendUrl() {
        try {
            String value = ((TextField) get(0)).getString();
            switch (AppData.currentPlace.type) {
            case 1:
            case 7:
                HttpHelper.post("http://www.chatserver.example/mob/v0242/set_url.php", "PHPSESSID="
                        + AppData.sessionId
                        + "&li=" + AppData.currentPlace.recordId
                        + "&ur=" + HttpHelper.urlEncode(value),
                        false);
                AppData.currentPlace.hasUrl = true;
                break;
            case 3:
                HttpHelper.post("http://www.chatserver.example/mob/v0242/set_url.php", "PHPSESSID="
                        + AppData.sessionId
                        + "&ui=" + AppData.myPlace.recordId
                        + "&ur=" + HttpHelper.urlEncode(value),
                        false);
                AppData.myPlace.hasUrl = true;
                break;
            default:
                break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks the server for the url only when the matching hasUrl flag is set, and reads it from the
     * "ur" member of the JSON reply. For type 3 it checks and uses myPlace, and any exception
     * leaves the result empty.
     */
    private static String fetchUrl() {
        String url = "";

        String raw = "";
        try {
            switch (AppData.currentPlace.type) {
            case 1:
            case 7:
                if (AppData.currentPlace.hasUrl) {
                    raw = HttpHelper.post("http://www.chatserver.example/mob/v0242/get_url.php", "PHPSESSID="
                            + AppData.sessionId
                            + "&li=" + AppData.currentPlace.recordId,
                            true);
                } else {
                    return "";
                }
                break;
            case 3:
                if (AppData.myPlace.hasUrl) {
                    raw = HttpHelper.post("http://www.chatserver.example/mob/v0242/get_url.php", "PHPSESSID="
                            + AppData.sessionId
                            + "&ui=" + AppData.myPlace.recordId,
                            true);
                } else {
                    return "";
                }
                break;
            default:
                break;
            }
            JsonObject json = new JsonObject(raw);
            url = json.getString("ur");
        } catch (Exception e) {
        }

        return url;
    }

    public final void buildForm() {
        // build form
        // add the text field
        if (fieldValue != null && fieldLabel != null) {
            // A TextField rejects starting text longer than its maximum size, so the stored value
            // is cut to maxLength first.
            if (fieldValue.length() > maxLength) {
                fieldValue = fieldValue.substring(0, maxLength);
            }
            append(new TextField(fieldLabel, fieldValue, maxLength, TextField.ANY));
        }

        switch (mode) {
        case 7:
            choiceGroup = new ChoiceGroup("Select your gender",
                    ChoiceGroup.EXCLUSIVE,
                    Labels.genderOptions, null);
            append(choiceGroup);
            choiceGroup.setSelectedIndex(genderIndex, true);
            break;
        // Expects the stored birthdate as dd/mm/yyyy. The text field added above becomes the day
        // field, and setMaxSize comes before setString so the longer stored text is cut down and
        // the two digits fit.
        case 2:
            // users can have their birthdate put
            if (fieldValue.length() < 10) { // none stored: the server's empty date
                fieldValue = "00/00/0000";
            }
            ((TextField) get(0)).setLabel("Day: ");
            ((TextField) get(0)).setMaxSize(2);
            ((TextField) get(0)).setString(fieldValue.substring(0, 2));
            ((TextField) get(0)).setConstraints(TextField.NUMERIC);

            // Characters 3 to 4 hold the month and 6 to 9 the year. The empty item appended after
            // the year becomes item 3, where commandAction writes date errors.
            append(new TextField("Month: ", fieldValue.substring(3, 5), 2, TextField.NUMERIC));

            // year
            append(new TextField("Year: ", fieldValue.substring(6, 10), 4, TextField.NUMERIC));

            // validation message
            append("");
            break;
        case 3:
            choiceGroup = new ChoiceGroup("Category",
                    ChoiceGroup.EXCLUSIVE,
                    Labels.categoryNames, null);
            append(choiceGroup);
            // The stored category is used directly as the choice index, so it has to lie within
            // Labels.categoryNames.
            choiceGroup.setSelectedIndex(AppData.currentPlace.category, true);
            break;
        default:
            break;
        }

        // Each label is paired with the command type at the same index. With only two labels,
        // commandTypes[2] is never read.
        if (commandLabels != null) {
            for (int i = 0, c = commandLabels.length; i < c; ++i) {
                addCommand(new Command(commandLabels[i], commandTypes[i], 1));
            }
            setCommandListener(this);
        }
    }
}
