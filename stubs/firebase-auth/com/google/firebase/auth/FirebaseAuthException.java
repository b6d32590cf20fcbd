// A plain stand-in for the sign-in service's client (firebase-auth is served nowhere), here so the
// app's code runs: a failed sign-in, with the service's message.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    public FirebaseAuthException( String message ) {
        super( message );
    }
}
