/*
 * Stand-in for Facebook sign-in (a sign-in service that can't be had here): there is always one
 * current token, which the Graph stand-in accepts.
 */
package com.facebook;

public class AccessToken {
    private static final AccessToken CURRENT = new AccessToken();

    /**
     * Never null here; the SDK gives null when nobody is signed in.
     */
    public static AccessToken getCurrentAccessToken() {
        return CURRENT;
    }
}
