package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Representation of a single map point. Contains all metadata
 * stored per item and methods to load/save the record from persistent
 * storage.
 */
public class GeoCache {
	public double longitude;
	public double latitude;
	public String longInfo;
	public String name;
	public String shortInfo;
	public String birthDate;
	public int gender;
	/** Key of this point in the point tables. */
	public Integer recordId;
	/** Type of this point; decides which fields are stored. */
	public int type;
	public long timestamp;
	public int rating;
	/** Timestamp stored together with the attached image. */
	public long imageDate;
	public int category;
	public boolean hasPosition;
	public boolean hasUrl = false;
	public boolean online = false;
	public short buddyStatus = 0;
	public String password;
	public String phone = "";
	/** Record index in the store. */
	public int storeIndex = -1;
	public boolean seenInPoll = false;
	public boolean hasImage = false;
	public boolean imageQueued = false;
	public Image image = null;
	public byte[] imageData;
	public boolean seenInPublicList = true;
	public boolean imageLoaded = false;
	public double bearing = -1, distance = -1;
	/* Pixel position relative to the current map tile */
	public int screenX = 0, screenY = 0;
	public static int avatarWidth = 50;
	public static int avatarHeight = 50;
	public long latestImageDate = 0;

	/**
	 * Creates the own account's point (type 3) with a name and a password.
	 * 
	 * @param name
	 *            the name of the point
	 * @param password
	 *            the account's password
	 */
	public GeoCache(String name, String password) {
		this.name = name;
		this.password = password;
		this.online = true;
		this.type = 3;
	}

	// Creates a point of type 1 at the given position.
	public GeoCache(Integer recordId, String name, double lat, double lon,
			int naming) {
		this.recordId = recordId;
		this.name = name;
		this.latitude = lat;
		this.longitude = lon;
		this.type = 1;
	}

	/**
	 * Creates a point of the given type without a position.
	 */
	public GeoCache(Integer recordId, String name, int type) {
		this.recordId = recordId;
		this.name = name;
		this.type = type;
	}

	// Create an instance from persistent storage.
	public GeoCache(RecordStore store, int storeIndex) {
		try {
			byte[] buffer = store.getRecord(storeIndex);
			ByteArrayInputStream inBuffer = new ByteArrayInputStream(buffer);
			DataInputStream in = new DataInputStream(inBuffer);
			this.storeIndex = storeIndex;
			this.recordId = new Integer(in.readInt());
			this.name = in.readUTF();
			this.shortInfo = in.readUTF();
			this.type = in.readInt();
			this.latitude = in.readDouble();
			this.longitude = in.readDouble();
			this.timestamp = in.readLong();
			this.rating = in.readInt();
			switch (this.type) {
			case 0:
			case 3:
			case 6:
				this.gender = in.readInt();
				this.birthDate = in.readUTF();
				this.hasImage = in.readBoolean();
				this.imageLoaded = in.readBoolean();
				// The image block follows only when both flags are set; otherwise the record ends
				// here.
				if (!this.imageLoaded || !this.hasImage)
					return;
				this.imageDate = in.readLong();
				int imageSize = in.readInt();
				if (imageSize > 0) {
					this.imageData = new byte[imageSize];
					in.read(this.imageData, 0, imageSize);
					// The point joins placesWithAvatar before the image is decoded, so it stays in that
					// list even if createImage throws and the catch below clears image and
					// imageData.
					AppData.placesWithAvatar.addElement(this);
					this.image = Image.createImage(this.imageData, 0, imageSize);
				}
				break;
			case 1:
				this.category = in.readInt();
				this.hasPosition = in.readBoolean();
				this.hasUrl = in.readBoolean();
				break;
			}
		} catch (Exception e) {
			// Fields read before a failure keep their values; only the image fields are reset.
			this.imageData = null;
			this.image = null;
		}
	}

	// Write this instance to persistent storage.
	// @param store Data store to write to
	public final void save(RecordStore store) {
		// recordId, name and short info must be non-null, and so must birth date for types 0, 3 and 6.
		// Any exception, including writeUTF's for a string over 65535 encoded bytes, is swallowed:
		// nothing is written and storeIndex keeps its value.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(out);

		try {
			dataOut.writeInt(this.recordId.intValue());
			dataOut.writeUTF(this.name);
			dataOut.writeUTF(this.shortInfo);
			dataOut.writeInt(this.type);
			dataOut.writeDouble(this.latitude);
			dataOut.writeDouble(this.longitude);
			dataOut.writeLong(this.timestamp);
			dataOut.writeInt(this.rating);

			// The same type set (the users) as the reading constructor's switch.
			if (this.type == 0
					|| this.type == 3
					|| this.type == 6) {
				dataOut.writeInt(this.gender);
				dataOut.writeUTF(this.birthDate);

				dataOut.writeBoolean(this.hasImage);
				dataOut.writeBoolean(this.imageLoaded);
				if (this.imageLoaded && this.hasImage) {
					if (this.imageData == null) {
						dataOut.writeLong(this.imageDate);
						dataOut.writeInt(0);
					} else {
						dataOut.writeLong(this.imageDate);
						dataOut.writeInt(this.imageData.length);
						dataOut.write(this.imageData);
					}
				}

			} else if (this.type == 1) {
				dataOut.writeInt(this.category);
				dataOut.writeBoolean(this.hasPosition);
				dataOut.writeBoolean(this.hasUrl);
			}

			/* write the array as a record */
			dataOut.flush();
			// storeIndex, -1 before the first save, is passed to AppData.writeRecord and replaced
			// by its result.
			storeIndex = AppData.writeRecord(store, out.toByteArray(),
					out.size(), storeIndex);
		} catch (Exception e) {
		}
	}

	/**
	 * @param datestr
	 *            a date in the format dd/mm/yyyy
	 * @return the age calculated according to the value of the parameter
	 */
	public static String formatAge(String datestr) {
		/* calculate the age */
		if (datestr.length() < 10) { // no date stored
			return "N/A";
		}
		int day = Integer.parseInt(datestr.substring(0, 2));
		// Month and year come from fixed positions 3-4 and 6-9; a shorter input has no date.
		int month = Integer.parseInt(datestr.substring(3, 5));
		int year = Integer.parseInt(datestr.substring(6, 10));

		int age = Calendar.getInstance().get(Calendar.YEAR) - year;
		// Calendar.MONTH counts from 0, hence the +1.
		int cmonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int cday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		// Example: for a birth month 5 and day 10 in current month 3, the birthday is not yet
		// reached and one is taken off the year difference.
		if (cmonth > month || (cmonth == month && cday >= day)) {
			/* birthday is passed this year */
		} else {
			age--;
		}
		String ageStr = null;
		// A year of 0 gives "N/A" instead of the computed age.
		if (year == 0) {
			ageStr = "N/A";
		} else {
			// Day and month print without leading zeros: "07/03/..." gives "(7/3)".
			ageStr = new StringBuffer().append(age).append(" (").append(day)
					.append("/").append(month).append(")").toString();
		}
		return ageStr;
	}

	/**
	 * @return true for the types 1, 2 and 7
	 */
	public static boolean isPlaceType(int type) {
		if (type == 1
				|| type == 7
				|| type == 2) {
			return true;
		}
		return false;
	}

	/**
	 * @return true for the types 0, 3 and 6, whose records hold gender,
	 *         birth date and image
	 */
	public static boolean isUserType(int type) {
		if (type == 0
				|| type == 6
				|| type == 3) {
			return true;
		}
		return false;
	}

	/**
	 * @return true for the types 2, 6 and 7
	 */
	public static boolean isPublicType(int type) {
		if (type == 6
				|| type == 7
				|| type == 2) {
			return true;
		}
		return false;
	}

}
