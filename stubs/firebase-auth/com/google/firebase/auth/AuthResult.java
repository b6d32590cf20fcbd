// A plain stand-in for the sign-in service's client (firebase-auth is served nowhere), here so the
// app's code runs: the result of a sign-in of FirebaseAuth.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
