package com.google.firebase.auth;

import android.net.Uri;

/**
 * Stand-in for Firebase Authentication: holds the signed-in user of this process, or null.
 * Whoever plays the sign-in screen (a test, a launcher) signs a user in with
 * {@link #signInAs(String, String, String)}, the one member the real SDK does not have.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public static void signInAs(String uid, String displayName, String photoUrl) {
        instance.currentUser = new FirebaseUser(uid, displayName, photoUrl == null ? null : Uri.parse(photoUrl));
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
