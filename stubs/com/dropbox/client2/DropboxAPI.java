package com.dropbox.client2;

/**
 * Stand-in for the old Dropbox Android SDK v1's DropboxAPI, which no registry serves: it only
 * holds the sign-in session that DropBoxActivity asks for. Not Dropbox's code.
 */
public class DropboxAPI<SESS_T> {

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }
}
