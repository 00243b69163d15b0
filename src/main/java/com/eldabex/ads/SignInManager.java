/*
 * Signs a user in with a Google account and then with Firebase, reporting the outcome to a
 * MatchService.PairCallback. Google results reach firebaseAuthWithGoogle in two ways.
 * signInListener handles an account task and launches the interactive sign-in screen on status 4.
 * onActivityResult reads what that screen returns under request code 9002. firebaseAuthWithGoogle
 * turns the account token into a Firebase credential, and authListener then stores the user and
 * notifies success, or notifies failure. callback must be set before any of these paths runs.
 */
package com.eldabex.ads;

import android.content.Context;
import android.content.Intent;

import com.eldabex.match.MatchService;
import com.eldabex.util.DualArgSignal;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.j;
import com.google.android.gms.common.internal.s;
import com.google.android.gms.d.i;
import com.google.android.gms.d.l;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.n;

public final class SignInManager {
    public SignInManager(MainActivity activity, String clientId) {
        this.activity = activity;

        GoogleSignInOptions.a_2 optionsBuilder;
        optionsBuilder = new GoogleSignInOptions.a_2(GoogleSignInOptions.f);
        optionsBuilder.b = true;

        // Set the server client id; a different one set before is rejected
        s.a(clientId);
        s.b(optionsBuilder.c == null || optionsBuilder.c.equals(clientId),
                "two different server client ids provided");
        optionsBuilder.c = clientId;

        GoogleSignInOptions options;
        options = optionsBuilder.b();

        // The client is built from the activity and the finished options. signInListener later
        // reads its context, its a() value and its d field to pick the sign-in intent.
        signInClient = new com.google.android.gms.auth.api.signin.b_2(activity,
                s.a(options));
        firebaseAuth = FirebaseAuth.getInstance();

        @SuppressWarnings("Convert2Lambda")
        DualArgSignal.Listener<MainActivity, MainActivity.ActivityResult>
                resultListener = new DualArgSignal.Listener<>() {
            @Override
            public void handle(MainActivity activity,
                    MainActivity.ActivityResult result) {
                onActivityResult(activity, result);
            }
        };

        // Subscribes to the same activity-result signal as ActivityResultRunner; the two are kept
        // apart only because this class accepts 9002 and that one 9003.
        activity.activityResults.add(resultListener);
    }

    private void onActivityResult(MainActivity activity,
            MainActivity.ActivityResult result) {
        if (result.requestCode != RC_SIGN_IN) {
            return;
        }

        // Read the sign-in result from the returned intent
        com.google.android.gms.auth.api.signin.c
                signInResult = j
                        .a(result.data);

        GoogleSignInAccount account;
        account = signInResult.b;

        i<GoogleSignInAccount> accountTask;

        // A usable result needs both a success status and a non-null account. Otherwise a failed
        // task is built from the status, so both cases share the try block below.
        if (signInResult.a.c() && account != null) {
            accountTask = l.a(account);
        } else {
            accountTask = l.a(com.google.android.gms.common.internal.b_2.a(
                    signInResult.a));
        }

        try {
            // a(...) returns the account for a successful task and throws the given exception type
            // for a failed one, which is turned into onFailure.
            account = accountTask.a(com.google.android.gms.common.api.b_2.class);

            firebaseAuthWithGoogle(account);
        } catch (com.google.android.gms.common.api.b_2 exception) {
            notifySignInFailed();
        }
    }

    /**
     * Request code for the interactive sign-in screen. It must differ from every other code
     * delivered through activityResults, such as 9003.
     */
    private static final int RC_SIGN_IN = 9002;
    final MainActivity activity;
    final com.google.android.gms.auth.api.signin.b_2 signInClient;
    final FirebaseAuth firebaseAuth;
    @SuppressWarnings("Convert2Lambda")
    final com.google.android.gms.d.d<GoogleSignInAccount> signInListener;
    MatchService.PairCallback callback;
    FirebaseUser currentUser;

    {{
        // Handles an account task. A success goes straight to Firebase, status 4 opens the
        // interactive screen, and any other status is reported as a failure.
        signInListener = new com.google.android.gms.d.d<>() {
            public final void a(i<GoogleSignInAccount> task) {
                GoogleSignInAccount account;

                try {
                    account = task.a(com.google.android.gms.common.api.b_2.class);
                } catch (com.google.android.gms.common.api.b_2 exception) {
                    // Status 4: start the interactive sign-in flow
                    if (exception.a() == 4) {
                        com.google.android.gms.auth.api.signin.b_2 client;
                        client = signInClient;

                        Context context;
                        context = client.b;

                        Intent intent;

                        // The intent variant is chosen from client.a() through the lookup table
                        // h.a. Entries mapped to 1 and 2 get their own intents, and every other
                        // value uses j.c.
                        switch (com.google.android.gms.auth.api.signin.h.a[client.a() - 1]) {
                            default:
                                intent = j.c(context,
                                        client.d);
                                break;
                            case 2:
                                intent = j.a(context,
                                        client.d);
                                break;
                            case 1:
                                intent = j.b(context,
                                        client.d);
                                break;
                        }

                        // The screen's answer comes back through onActivityResult under
                        // RC_SIGN_IN, not through this listener.
                        activity.startActivityForResult(intent, RC_SIGN_IN);
                    } else {
                        notifySignInFailed();
                    }

                    return;
                }

                firebaseAuthWithGoogle(account);
            }
        };
    }}

    private final com.google.android.gms.d.d<AuthResult>
            authListener = new com.google.android.gms.d.d<>() {
        @Override
        public final void a(i<AuthResult> task) {
            if (task.b()) {
                // Sign-in succeeded: keep the user and notify the callback
                currentUser = firebaseAuth.c;
                notifySignedIn();
            } else {
                // Sign-in failed: notify the callback
                Exception exception;
                exception = task.e();
                String message;

                if (exception == null) {
                    message = null;
                } else {
                    message = exception.getMessage();
                }

                notifySignInFailed();
            }
        }
    };

    final void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // A null account is reported as a failure instead of failing later when its token is read.
        if (account == null) {
            notifySignInFailed();
            return;
        }

        String token;
        token = account.a;

        AuthCredential credential;
        credential = n.a(token);

        // authListener is attached with the activity passed alongside it, so its completion is
        // tied to that activity.
        firebaseAuth.a(credential)
                .a(activity, authListener);
    }

    final void notifySignedIn() {
        // Passes currentUser.d() and currentUser.a() as the pair, so both currentUser and callback
        // must be non-null here.
        callback.onSuccess(currentUser.d(), currentUser.a());
    }

    final void notifySignInFailed() {
        callback.onFailure();
    }
}
