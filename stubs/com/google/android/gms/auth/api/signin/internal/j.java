// Stand-in for Google Sign-In's sign-in helper. The device has one local user, the one who runs
// the program, with an id that stays the same; signing in gives that user a fresh ID token.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.c;
import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class j {
    private j() {
    }

    private static c signIn() {
        String name = System.getProperty("user.name", "");
        String id = UUID.nameUUIDFromBytes(("local:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        GoogleSignInAccount account = new GoogleSignInAccount(id, name,
                System.currentTimeMillis() + GoogleSignInAccount.TOKEN_LIFETIME);
        r.a(null).save(account);
        return new c(new Status(Status.SUCCESS), account);
    }

    /** Reads the answer of the sign-in activity: data means the user picked the device's account. */
    public static c a(Intent data) {
        if (data == null)
            return new c(new Status(Status.SIGN_IN_CANCELLED), null);
        return signIn();
    }

    /** The intents that start the sign-in activity, where the user picks the device's account. */
    public static Intent a(Context context, GoogleSignInOptions options) {
        return b(context, options);
    }

    public static Intent b(Context context, GoogleSignInOptions options) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("serverClientId", options.serverClientId);
    }

    public static Intent c(Context context, GoogleSignInOptions options) {
        return b(context, options);
    }

    /** Silent sign-in: the device's user has granted it before, so it succeeds. */
    public static c a(r storage, Context context, GoogleSignInOptions options, boolean fallback) {
        return signIn();
    }
}
