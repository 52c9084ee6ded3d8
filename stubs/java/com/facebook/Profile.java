/*
 * Stand-in for the Facebook SDK's Profile: the signed-in user's id and name (and the email the login gave),
 * plus the current profile (set on login, cleared on logout).
 */
package com.facebook;

public class Profile {
    private static Profile currentProfile;

    final String id;
    private final String name;
    final String email;

    public Profile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getName() {
        return name;
    }
}
