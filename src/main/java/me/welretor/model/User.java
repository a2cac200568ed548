/*
 * A person with optional name, company, title and image parts; getFullName and getInitials treat
 * null parts as empty.
 */
package me.welretor.model;

import android.database.Cursor;

import org.apache.commons.lang3.StringUtils;

public class User extends Sender {
    private String firstName;
    private String lastName;
    private String company;
    private String title;
    private String imageUrl;

    public User(String id, String firstName, String lastName, String company, String title, String imageUrl) {
        super(id);
        this.firstName = firstName;
        this.lastName = lastName;
        this.company = company;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    /** Reads a row of ItemListProjections.UserQuery. */
    public static User fromCursor(Cursor cursor) {
        // Reads columns 1 to 6 by position and never reads column 0, so the projection must keep
        // this order.
        return new User(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                cursor.getString(5), cursor.getString(6));
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        // For example, "Ana" and null give "Ana", with the joining space trimmed; both null give
        // an empty string.
        return (StringUtils.defaultString(firstName) + " " + StringUtils.defaultString(lastName)).trim();
    }

    public String getInitials() {
        // Takes the first letter of each name and upper-cases them: "ana" and "lee" give "AL", and
        // a missing name adds nothing.
        return (StringUtils.left(StringUtils.defaultString(firstName), 1) + StringUtils.left(StringUtils.defaultString(lastName), 1)).toUpperCase();
    }

    public String getCompany() {
        return company;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
