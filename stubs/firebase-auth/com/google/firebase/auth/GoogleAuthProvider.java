// A plain stand-in for the sign-in service's client (firebase-auth is served nowhere), here so the
// app's code runs: a credential from a Google sign-in's ID token.
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuthProvider {

    /**
     * The ID token is a JWT: its payload names the account ("sub") and its "email". A token that
     * is no JWT is taken as the subject itself, with no email.
     */
    public static AuthCredential getCredential( String idToken, String accessToken ) {
        String[] parts = idToken.split( "\\." );
        if ( parts.length == 3 ) {
            try {
                JSONObject payload = new JSONObject( new String( Base64.decode( parts[ 1 ], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP ), "UTF-8" ) );
                return new AuthCredential( "google.com", payload.getString( "sub" ), payload.optString( "email", null ) );
            } catch ( JSONException | IllegalArgumentException | java.io.UnsupportedEncodingException e ) {
                // not a JWT: below
            }
        }
        return new AuthCredential( "google.com", idToken, null );
    }
}
