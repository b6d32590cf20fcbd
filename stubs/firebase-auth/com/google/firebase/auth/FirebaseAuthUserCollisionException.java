// A plain stand-in for the sign-in service's client (firebase-auth is served nowhere), here so the
// app's code runs: the email already belongs to another account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException( String message ) {
        super( message );
    }
}
