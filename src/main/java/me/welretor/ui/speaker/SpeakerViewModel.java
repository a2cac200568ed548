/*
 * Holds one speaker's data in Serializable form, so whole instances can be placed in fragment
 * arguments. fromCursor fills the fields from a database row in the column order of
 * SpeakerColumns.PROJECTION, while type and sessions are set separately. Display helpers then
 * build the shown name and title line.
 */
package me.welretor.ui.speaker;

import android.database.Cursor;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import me.welretor.WelreTorApplication;
import me.welretor.abaevents.R;

public class SpeakerViewModel implements Serializable {
	private String id;
	private String name;
	private String firstName;
	private String lastName;
	private String title;
	private String company;
	private String imageUrl;
	private String description;
	private String facebook;
	private String twitter;
	private String website;
	private String linkedIn;
	private String connectedUserId;
    private int type;
    private List<String> sessions;
    
    public SpeakerViewModel(int type, String speakerId){
    	this.setType(type);
        this.id = speakerId;
    }

    public SpeakerViewModel(){ }

	public interface SpeakerColumns {
		/**
		 * fromCursor reads these columns by position, so reordering or inserting entries here
		 * shifts every field it fills; position 0 is not read.
		 */
		String[] PROJECTION = {
				"items._id",
				"items.id",
                "items.item_first_name",
                "items.item_last_name",
                "items.name",
                "items.item_title",
				"items.image_url",
				"items.description",
				"items.item_facebook",
				"items.item_twitter",
				"items.item_website",
				"items.item_linkedIn",
				"items.item_company",
				"items.item_connected_user_id"
				};
	}

	/**
	 * With both parts present it returns the formatted title_at_company string, with only one it
	 * returns that part alone, and with neither it returns an empty string.
	 */
	public static String titleAtCompany(String title, String company){
		if(StringUtils.isNotBlank(title) && StringUtils.isNotBlank(company)){
			return WelreTorApplication.getInstance().getString(R.string.title_at_company, title, company);
		}
		if(StringUtils.isNotBlank(title)){
			return title;
		}
		if(StringUtils.isNotBlank(company)){
			return company;
		}
		return "";
	}

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

	public String getWebsite() {
		return website;
	}

	public String getFacebook() {
		return facebook;
	}
	public String getTwitter() {
		return twitter;
	}

	public String getTwitterUrl() {
		return "https://twitter.com/" + twitter;
	}

	public String getLinkedIn() {
		return linkedIn;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

	public String getDescription(){
		return description;
	}

	public List<String> getSessions() {
		return sessions;
	}

	public void setSessions(List<String> sessions) {
		this.sessions = sessions;
	}

	public String getConnectedUserId() {
		return connectedUserId;
	}

	public void fromCursor(Cursor cursor){
		// The indexes follow PROJECTION: 1 id, 2 first name, 3 last name, 4 name, 5 title, 6 image
		// URL, 7 description, 8 to 11 Facebook, Twitter, website and LinkedIn, 12 company, 13
		// connected user id.
		id = cursor.getString(1);
		imageUrl = cursor.getString(6);
		firstName = cursor.getString(2);
		lastName = cursor.getString(3);
		name = cursor.getString(4);
		title = cursor.getString(5);
		description = cursor.getString(7);
		facebook = cursor.getString(8);
		twitter = cursor.getString(9);
		website = cursor.getString(10);
		linkedIn = cursor.getString(11);
		company = cursor.getString(12);
		connectedUserId = cursor.getString(13);
    }

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public String getDisplayName() {
	    // "Ada" and "Lovelace" give "Ada Lovelace", and "Ada" with a blank last name gives "Ada".
	    // A blank first name gives "Lovelace", and when both are blank the name column is used.
	    if (StringUtils.isBlank(firstName)) {
	        if (StringUtils.isBlank(lastName)) {
	            return name;
	        }
	        return lastName;
	    }
	    return StringUtils.isNotBlank(lastName) ? firstName + " " + lastName : firstName;
	}
	
	public String getDisplayTitle() {
	    return titleAtCompany(title, company);
	}
}
