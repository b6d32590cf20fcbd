// A plain stand-in for the sign-in service's client (firebase-auth is served nowhere), here so the
// app's code runs: an account of FirebaseAuth.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser( String uid, String email ) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    /** Null for a credential whose provider did not tell the email. */
    public String getEmail() {
        return email;
    }
}
