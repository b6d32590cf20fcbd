// A plain stand-in for the sign-in service's client (firebase-auth is served nowhere), here so the
// app's code runs: a credential from the social network's access token.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    /** The token tells no email here: the account is the token's. */
    public static AuthCredential getCredential( String accessToken ) {
        return new AuthCredential( "facebook.com", accessToken, null );
    }
}
