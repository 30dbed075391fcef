package com.dropbox.client2.session;

/**
 * Stand-in for the old Dropbox Android SDK v1's AppKeyPair: the app's key, which the sign-in page
 * is opened with. The secret is not needed by the stand-in.
 */
public class AppKeyPair {

    public final String key;

    public AppKeyPair(String key, String secret) {
        this.key = key;
    }
}
