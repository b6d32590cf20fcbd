// A plain stand-in for the sign-in service's client (firebase-auth is served nowhere), here so the
// app's code runs: what another provider's sign-in gives FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    /** Who the provider says signed in: the same subject gives the same account. */
    final String subject;
    /** The email the provider tells, or null. */
    final String email;

    AuthCredential( String provider, String subject, String email ) {
        this.provider = provider;
        this.subject = subject;
        this.email = email;
    }
}
