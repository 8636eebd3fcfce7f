package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Stand-in for FirebaseUI Auth's sign-in result. The result Intent of the sign-in screen carries
 * the int extra "extra_idp_response": 0 for success, else the error code (1 = no network). No
 * Intent or no such extra means the user backed out: fromResultIntent gives null.
 */
public class IdpResponse {
    private final FirebaseUiException error;

    private IdpResponse(int errorCode) {
        error = errorCode == 0 ? null : new FirebaseUiException(errorCode);
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra("extra_idp_response")) {
            return null;
        }
        // Here the extra holds an int code, whereas real FirebaseUI puts a parcelled IdpResponse
        // under this key.
        return new IdpResponse(resultIntent.getIntExtra("extra_idp_response", 0));
    }

    public FirebaseUiException getError() {
        return error;
    }
}
