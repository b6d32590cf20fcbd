// A plain stand-in for the sign-in service's client (firebase-auth is served nowhere), here so the
// app's code runs: the accounts live in this process's memory, nothing leaves the device.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One instance for the process. Accounts are kept by email (with their password) and by the
 * provider's subject for credential sign-ins; one account per email, as the service does. The
 * tasks are already complete, so their listeners run on the main thread, as the service's do.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map< String, FirebaseUser > usersByEmail = new HashMap<>();
    private final Map< String, String > passwordsByEmail = new HashMap<>();
    private final Map< String, FirebaseUser > usersByCredential = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Makes the account and signs it in; an email that has an account already fails.
     */
    public synchronized Task< AuthResult > createUserWithEmailAndPassword( String email, String password ) {
        if ( !isEmail( email ) ) {
            return Tasks.forException( new FirebaseAuthException( "The email address is badly formatted." ) );
        }
        if ( usersByEmail.containsKey( email ) ) {
            return Tasks.forException( new FirebaseAuthUserCollisionException( "The email address is already in use by another account." ) );
        }
        FirebaseUser user = new FirebaseUser( newUid(), email );
        usersByEmail.put( email, user );
        passwordsByEmail.put( email, password );
        return signIn( user );
    }

    /**
     * Succeeds only for an account made with this email and this password.
     */
    public synchronized Task< AuthResult > signInWithEmailAndPassword( String email, String password ) {
        if ( !isEmail( email ) ) {
            return Tasks.forException( new FirebaseAuthException( "The email address is badly formatted." ) );
        }
        FirebaseUser user = usersByEmail.get( email );
        if ( user == null ) {
            return Tasks.forException( new FirebaseAuthException( "There is no user record corresponding to this identifier. The user may have been deleted." ) );
        }
        if ( !passwordsByEmail.containsKey( email ) || !passwordsByEmail.get( email ).equals( password ) ) {
            return Tasks.forException( new FirebaseAuthException( "The password is invalid or the user does not have a password." ) );
        }
        return signIn( user );
    }

    /**
     * Signs in the credential's user, made on its first sign-in. An email that belongs to another
     * account fails.
     */
    public synchronized Task< AuthResult > signInWithCredential( AuthCredential credential ) {
        String key = credential.provider + ":" + credential.subject;
        FirebaseUser user = usersByCredential.get( key );
        if ( user == null ) {
            if ( credential.email != null && usersByEmail.containsKey( credential.email ) ) {
                return Tasks.forException( new FirebaseAuthUserCollisionException( "An account already exists with the same email address but different sign-in credentials. Sign in using a provider associated with this email address." ) );
            }
            user = new FirebaseUser( newUid(), credential.email );
            usersByCredential.put( key, user );
            if ( credential.email != null ) {
                usersByEmail.put( credential.email, user );
            }
        }
        return signIn( user );
    }

    private Task< AuthResult > signIn( FirebaseUser user ) {
        currentUser = user;
        return Tasks.forResult( () -> user );
    }

    private static boolean isEmail( String email ) {
        return email != null && EMAIL.matcher( email ).matches();
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder();
        for ( int i = 0; i < 28; i++ ) {
            uid.append( UID_CHARS.charAt( RANDOM.nextInt( UID_CHARS.length() ) ) );
        }
        return uid.toString();
    }
}
