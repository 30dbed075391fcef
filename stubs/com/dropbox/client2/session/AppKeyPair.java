package com.dropbox.client2.session;

/**
 * Stand-in for the old Dropbox Android SDK v1's AppKeyPair: the app's key and secret.
 */
public class AppKeyPair {

    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
