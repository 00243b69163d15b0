// Stand-in for Google Sign-In's GoogleSignInAccount: the device's one local user with an ID token
// that names the user and expires after an hour.
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class GoogleSignInAccount {
    /** Lifetime of an ID token, as Google's. */
    public static final long TOKEN_LIFETIME = 60 * 60 * 1000L;

    /** The ID token. */
    public final String a;
    public final String id, name;
    public final long expiresAt;

    public GoogleSignInAccount(String id, String name, long expiresAt) {
        this.id = id;
        this.name = name;
        this.expiresAt = expiresAt;
        a = Base64.getUrlEncoder().encodeToString((id + "\n" + name + "\n" + expiresAt).getBytes(StandardCharsets.UTF_8));
    }

    /** The account an ID token names, or null when it is not one. */
    public static GoogleSignInAccount fromToken(String token) {
        if (token == null)
            return null;
        String[] claims;
        try {
            claims = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).split("\n");
            if (claims.length == 3)
                return new GoogleSignInAccount(claims[0], claims[1], Long.parseLong(claims[2]));
        } catch (IllegalArgumentException e) {
            // not a token
        }
        return null;
    }

    /** isExpired */
    public boolean a() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
