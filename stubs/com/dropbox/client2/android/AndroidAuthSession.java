package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dropbox.client2.session.AppKeyPair;

/**
 * Stand-in for the old Dropbox Android SDK v1's sign-in session; Dropbox's sign-in can't be
 * reached here. startOAuth2Authentication opens Dropbox's sign-in page. The user's approval is
 * the system property "dropbox.token": once sign-in has started and it is set, sign-in has
 * succeeded with that token; without it, sign-in never succeeds.
 */
public class AndroidAuthSession {

    private final AppKeyPair appKeyPair;
    private boolean started;
    private String accessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    public void startOAuth2Authentication(Context context) {
        started = true;
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.dropbox.com/oauth2/authorize?response_type=token&client_id="
                        + Uri.encode(appKeyPair.key))));
    }

    public boolean authenticationSuccessful() {
        return started && System.getProperty("dropbox.token") != null;
    }

    public void finishAuthentication() {
        if (!authenticationSuccessful())
            throw new IllegalStateException("Sign-in did not succeed.");
        accessToken = System.getProperty("dropbox.token");
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }
}
