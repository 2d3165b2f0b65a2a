package com.lanrenor.sport.activity.fackbook.entities;

import android.net.Uri;

/**
 * The Facebook profile fields the login screen shows.
 */
public class User {

    private final Uri picture;
    private final String name;
    private final String id;
    private final String email;
    private final String permissions;

    public User(Uri picture, String name, String id, String email, String permissions) {
        this.picture = picture;
        this.name = name;
        this.id = id;
        this.email = email;
        this.permissions = permissions;
    }

    public Uri getPicture() {
        return picture;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /** Null when the user did not share an email address. */
    public String getEmail() {
        return email;
    }

    /** The granted permissions, comma-separated. */
    public String getPermissions() {
        return permissions;
    }
}
