// Stand-in for com.dropbox.core.android.Auth (Dropbox Android SDK sign-in). This is a stand-in:
// no browser or Dropbox app is opened; starting sign-in is recorded, and from then on
// getOAuth2Token gives a fixed token, as if the user had finished signing in.
package com.dropbox.core.android;

import android.content.Context;

public class Auth {

    private static final String STAND_IN_TOKEN = "dropbox-stub-oauth2-token";

    private static volatile boolean authenticationStarted = false;

    /**
     * Unlike the SDK, this opens no sign-in activity.
     */
    public static void startOAuth2Authentication(Context context, String appKey) {
        authenticationStarted = true;
    }

    public static String getOAuth2Token() {
        return authenticationStarted ? STAND_IN_TOKEN : null;
    }
}
