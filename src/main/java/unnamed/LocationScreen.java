/*
 * A four-field address form. On OK it checks the required fields; the worker then posts the joined
 * address to the check_location endpoint and reads a JSON reply. Result 0 stores a new
 * pendingPlace from the returned coordinates and opens screen 407, -1 opens screen 307, and any
 * other result shows "Loc. not found". BACK clears pendingPlace.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class LocationScreen extends InputForm {
	public LocationScreen(MainCanvas host, String title) {
		super(host, title);
		super.formType = 406;
		
		// All field arrays run in parallel with Labels.locationFieldNames, which must have at
		// least four entries since fieldOptional[3] is set.
		int count = Labels.locationFieldNames.length;
		
		super.fieldNames = new String[count];
		super.fieldValues = new String[count];
		super.fieldTypes = new int[count];
		super.fieldMaxLengths = new int[count];
		
		for (int i = 0; i < count; ++i) {
			super.fieldNames[i] = Labels.locationFieldNames[i];
			super.fieldValues[i] = "";
			super.fieldTypes[i] = UiStyle.locationFieldTypes[i];
			super.fieldMaxLengths[i] = UiStyle.locationFieldMaxLengths[i];
		}
		
		super.commandLabels = Labels.locationCommands;
		super.commandTypes[0] = Command.OK;
		super.commandTypes[1] = Command.BACK;
		
		super.fieldOptional = new boolean[super.fieldNames.length];
		
		// Field 0 is optional. Fields 1 to 3 fail the base check when empty, but getMissingFields
		// below relaxes that.
		super.fieldOptional[0] = true;
		super.fieldOptional[1] = false;
		super.fieldOptional[2] = false;
		super.fieldOptional[3] = false;
		super.buildForm();
	}

	public final void commandAction(Command cmd, Displayable disp) {
		Vector missingFields;
		
		switch(cmd.getCommandType()) {
		case Command.BACK: AppData.pendingPlace = null; super.owner.clearForm(); break;
		case Command.OK:
			boolean cancel = false;
			if((missingFields = getMissingFields()) != null) {
				StringBuffer sb = new StringBuffer();
				sb.append("You did not fill in the following fields: ");
				int count = missingFields.size();
				for(int i = 0; i < count; ++i) {
					// Names are joined with ", ", so a single missing city reads "...fields: "
					// followed by that one name.
					if(i != count - 1) sb.append(missingFields.elementAt(i) + ", ");
					else sb.append(missingFields.elementAt(i));
				}
				super.owner.showAlert(sb.toString(), "Error"); cancel = true;
			}
			// The request thread starts only when nothing is reported missing.
			if(!cancel) super.startWorker();
			break;
		default: break;
		}
	}

	public final void run() {
		super.owner.showSplash();
		try {
			// Each field is URL-encoded separately and the four are joined with encoded spaces,
			// while the session id is sent as is.
			String response = HttpHelper.post("http://www.geonet.example/mob/v0242/check_location.php", "PHPSESSID=" + AppData.sessionId + "&ad=" + HttpHelper.urlEncode(((TextField)super.get(0)).getString()) + "%20" + HttpHelper.urlEncode(((TextField)super.get(1)).getString()) + "%20" + HttpHelper.urlEncode(((TextField)super.get(2)).getString()) + "%20" + HttpHelper.urlEncode(((TextField)super.get(3)).getString()), true);
			JsonObject json = new JsonObject(response);
			int rc = json.getInt("r");
			switch(rc) {
			// "a" and "o" arrive as decimal strings and are parsed as the two coordinates of the
			// pending place.
			case 0: super.owner.closeSplash(); AppData.pendingPlace = new GeoCache(new Integer(0), "", Double.parseDouble(json.getString("a")), Double.parseDouble(json.getString("o")), 1); super.owner.navigate((short)407); break;
			case -1: super.owner.closeSplash(); super.owner.navigate((short)307); break;
			default: super.owner.closeSplash(); super.owner.showAlert("Loc. not found", "Loc. not found"); break;
			}
		} catch(SecurityException se) {
			super.owner.closeSplash();
			super.owner.showAlert("Network not available. Please grant internet access to Geonet.", "Error");
		} catch(Exception le) {
			super.owner.closeSplash();
			super.owner.showAlert("An unknown error has occurred. Please try again", "Error");
		}
	}
	
	/**
	 * The form passes when field 2 is filled, or when fields 1 and 3 are both filled. With all
	 * three empty, only field 2's name is reported. With only field 1 filled, field 3 is reported,
	 * and with only field 3 filled, field 1 is reported. When field 2 is filled, null is returned
	 * even if other fields are empty.
	 */
	public final Vector getMissingFields() {
		Vector missingFields = super.getMissingFields();
		boolean hasPostalCode = true, hasCountry = true, hasCity = true;
		if(missingFields != null) {
			int count = missingFields.size();
			for(int i = 0; i < count; i++){
				if(missingFields.elementAt(i).equals(Labels.locationFieldNames[2]))
					hasCity = false;
				if(missingFields.elementAt(i).equals(Labels.locationFieldNames[1]))
					hasPostalCode = false;
				if(missingFields.elementAt(i).equals(Labels.locationFieldNames[3]))
					hasCountry = false;
			}
			if(hasCity == false )
			{
				missingFields.removeAllElements();
				if(hasPostalCode == false && hasCountry == false)
				{
					missingFields.addElement(Labels.locationFieldNames[2]);
				}
				else if(hasPostalCode == true){
					missingFields.addElement(Labels.locationFieldNames[3]);
				}
				else if(hasCountry == true){
					missingFields.addElement(Labels.locationFieldNames[1]);
				}
			}
		}
		if( hasCity == false && (hasPostalCode == false || hasCountry == false))
			return missingFields;
		else
			return null;
	}
}
