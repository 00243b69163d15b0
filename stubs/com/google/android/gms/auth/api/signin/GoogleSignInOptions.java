// Stand-in for Google Sign-In's GoogleSignInOptions and its Builder.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions f = new GoogleSignInOptions(false, null);

    public final boolean idTokenRequested;
    public final String serverClientId;

    GoogleSignInOptions(boolean idTokenRequested, String serverClientId) {
        this.idTokenRequested = idTokenRequested;
        this.serverClientId = serverClientId;
    }

    /** Builder */
    public static final class a_2 {
        /** requests an ID token */
        public boolean b;
        /** the server client id the ID token is for */
        public String c;

        public a_2(GoogleSignInOptions options) {
            b = options.idTokenRequested;
            c = options.serverClientId;
        }

        /** build */
        public GoogleSignInOptions b() {
            return new GoogleSignInOptions(b, c);
        }
    }
}
