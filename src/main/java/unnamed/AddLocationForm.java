/*
 * A one-field form names the place waiting in AppData.pendingPlace and adds it to the favourites.
 * OK checks the name and then calls startWorker, so run posts the name and the place's coordinates
 * on its own thread. A positive reply becomes the place's record id, and the place then joins the
 * favourites table and list, is sorted by distance and saved. BACK drops the pending place.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class AddLocationForm extends InputForm {
	public AddLocationForm(MainCanvas host, String title) {
		super(host, title);
		super.formType = 407;
		super.fieldNames = new String[] { "Name" };
		super.fieldValues = new String[] { "" };
		super.fieldTypes = new int[] { TextField.ANY };
		super.fieldMaxLengths = new int[] { 40 };
		// A new boolean array holds false, so the name field is required.
		super.fieldOptional = new boolean[1];
		super.commandLabels = Labels.commandTexts;
		super.commandTypes[0] = Command.OK;
		super.commandTypes[1] = Command.BACK;
		super.buildForm();
	}

	public final void commandAction(Command cmd, Displayable disp) {
		switch(cmd.getCommandType()) {
		case Command.BACK: AppData.pendingPlace = null; super.owner.clearForm(); break;
		case Command.OK:
			// A non-null result can only come from a blank or whitespace-only name, because the
			// form has just this one field.
			if(getMissingFields() != null) super.owner.showAlert("You did not fill in the following fields: " + super.fieldNames[0], "Error");
			else super.startWorker();
			break;
		default: break;
		}
	}

	public final void run() {
		super.owner.showSplash();
		try {
			GeoCache place = AppData.pendingPlace;
			String name = ((TextField)super.get(0)).getString();
			// If pendingPlace is null, place.latitude throws; the catch below then closes the
			// splash and shows the generic error.
			String response = HttpHelper.post("http://www.service.example/mob/v0242/add_location.php", "PHPSESSID=" + AppData.sessionId + "&n=" + HttpHelper.urlEncode(name) + "&a=" + place.latitude + "&o=" + place.longitude, true);
			int rc = new JsonObject(response).getInt("r");
			super.owner.closeSplash();
			if(rc > 0) {
				place.recordId = new Integer(rc);
				place.name = name;
				place.shortInfo = "<Set your own short info>";
				place.hasPosition = true;
				// The place goes into the table before updateDistances, which walks that table,
				// and into the list before it is sorted.
				AppData.favouritesById.put(place.recordId, place);
				AppData.favouriteList.addElement(place);
				AppData.updateDistances(AppData.favouritesById);
				AppData.shellSortByDistance(AppData.favouriteList);
				AppData.saveFavourites(false);
				AppData.pendingPlace = null;
				GeoMapHelper.rebuildPending = true;
				super.owner.clearForm();
				super.owner.showToast("Location added", true, true);
			}
			else if(rc == -1) super.owner.navigate((short)307);
			else super.owner.showAlert("The location could not be created. Please try again", "Error");
		} catch(Exception e) {
			// The splash is closed here as well, so a failed request or unreadable reply never
			// leaves it showing.
			super.owner.closeSplash();
			super.owner.showAlert("An unknown error has occurred. Please try again", "Error");
		}
	}
}
