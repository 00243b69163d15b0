/*
 * Hosts the libGdx game on Android and serves the game's MatchService calls. onCreate builds the
 * signals first, then the analytics, interstitial, sign-in, consent, Firestore and invitation
 * helpers, and keeps any code from a launching VIEW link. Lifecycle starts, stops and activity
 * results are fanned out through the signals, and each consent outcome sets the ad personalization
 * flag and loads an ad. Sign-in and ad calls hop to the UI thread through cached runnables, while
 * the room-writing methods turn a data map into mutations for the document at path and hand a
 * DocumentWriter to the returned chain.
 */
package com.eldabex.ads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.eldabex.match.MatchService;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.SingleArgSignal;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.j;
import com.google.android.gms.auth.api.signin.internal.r;
import com.google.android.gms.d.i;
import com.google.c.a.ah;
import com.google.firebase.firestore.b.al;
import com.google.firebase.firestore.c_2;
import com.google.firebase.firestore.d.a.k;
import com.google.firebase.firestore.d.a.n;
import com.google.firebase.firestore.d.m;
import com.google.firebase.firestore.f.x;
import com.google.firebase.firestore.p;
import com.google.firebase.firestore.t;
import com.google.firebase.firestore.w;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * This adds Firebase, sign-in, ads and invitations to the libGdx activity.
 */
public class MainActivity extends com.badlogic.gdx.backends.android.AndroidApplication implements MatchService {
    /** Reused for every activity result. */
    private ActivityResult activityResult;

    /**
     * Set up in onCreate with its minimum gap between shows and its ad unit id; onConsentResult
     * and showInterstitialNow both call its loadAd.
     */
    private InterstitialAdManager interstitial;
    private SignInManager signInHelper;
    private ConsentManager consent;
    private FirestoreStore documentStore;
    /**
     * Holds the invitation link parts, the code kept from a launching link until getInvitationCode
     * takes it, and the callback stored by shareInvitation.
     */
    private ActivityResultRunner invitation;

    private AnalyticsHelper analyticsHelper;

    // Runners
    private PairCallback signInCallback;
    /**
     * Both runnables are created on first use and then reused, so every later call posts the same
     * object to the UI thread.
     */
    private Runnable signInRunnable;
    private Runnable showAdRunnable;

    // Signals
    SingleArgSignal<MainActivity> startListeners;
    SingleArgSignal<MainActivity> stopListeners;
    /**
     * Every result arrives in the one shared ActivityResult, whose fields the next result
     * overwrites, so a listener must read what it needs during dispatch.
     */
    DualArgSignal<MainActivity, ActivityResult> activityResults;

    /**
     * A mutable holder; onActivityResult fills a single instance again for each result instead of
     * allocating a new one.
     */
    public static final class ActivityResult {
        public int requestCode;
        public int resultCode;
        public Intent data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Signals
        {
            // The signals exist before any helper receives this activity, so a helper's
            // constructor can already subscribe to them.
            startListeners = new SingleArgSignal<>();
            stopListeners = new SingleArgSignal<>();
            activityResults = new DualArgSignal<>();
        }

        // Utilities
        analyticsHelper = new AnalyticsHelper(this);

        // Views
        {
            interstitial = new InterstitialAdManager(this);
            // The gap is in nanoseconds because showInterstitialNow compares it with
            // System.nanoTime differences: 5 × 60 × 1,000,000,000 = 300,000,000,000.
            interstitial.lastShownTime = 5 * 60_000_000_000L; // 5 minutes
            interstitial.interstitialAd.setAdUnitId(getString(Resources.Strings.interstitial_ad_unit_id));
        }

        // Services
        {
            signInHelper = new SignInManager(this, getString(Resources.Strings.firebase_client_id));
        }

        // Services
        {
            consent = new ConsentManager(this);
            // Subscribing before the request is sent means the updateListener's dispatch, success
            // or failure, always finds onConsentResult.
            consent.listeners.add((manager, nonPersonalized) -> onConsentResult(manager, nonPersonalized));
            consent.consentInfo.requestConsentInfoUpdate(
            new String[] { getString(Resources.Strings.consent_pub_id) },
            consent.updateListener);
        }

        {
            documentStore = new FirestoreStore(this);
        }

        // Services
        {
            invitation = new ActivityResultRunner(this,
                    getString(Resources.Strings.invitation_scheme),
                    getString(Resources.Strings.invitation_host),
                    getString(Resources.Strings.invitation_path_prefix));

            // Keep the last path segment of a launching VIEW link.
            Intent intent = invitation.host.getIntent();
            String action = intent.getAction();
            String dataString = intent.getDataString();

            // Only a VIEW intent with data is used; for a link ending in "/AB12" the code kept is
            // "AB12", and with no slash lastIndexOf gives -1, so the whole string is kept.
            if (Intent.ACTION_VIEW.equals(action) && dataString != null)
                invitation.invitationCode = dataString.substring(dataString.lastIndexOf("/") + 1);
        }
    }

    /**
     * Runs after every consent dispatch: a failed update arrives as false, and either way an ad
     * load is started with the new flag.
     */
    private void onConsentResult(ConsentManager manager, Boolean nonPersonalized) {
        interstitial.nonPersonalizedAds = nonPersonalized;
        interstitial.loadAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startListeners.dispatch(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopListeners.dispatch(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The holder is allocated on the first result only.
        if (activityResult == null)
            activityResult = new ActivityResult();

        ActivityResult result = activityResult;
        result.requestCode = requestCode;
        result.resultCode = resultCode;
        result.data = data;

        activityResults.dispatch(this, result);
    }

    @Override
    public final void showInterstitial() {
        if (showAdRunnable == null)
            showAdRunnable = () -> showInterstitialNow();

        runOnUiThread(showAdRunnable);
    }

    private void showInterstitialNow() {
        InterstitialAdManager manager = interstitial;

        // When no ad is ready, this call only starts a load and shows nothing; a later call shows
        // the ad once it has loaded and the gap has passed.
        if (!manager.interstitialAd.isLoaded())
            manager.loadAd();

        else if (System.nanoTime() - manager.startTime > manager.lastShownTime) {
            manager.interstitialAd.show();
            // Stamping after each show means the next show waits a full lastShownTime, for example
            // 300 s with the value set in onCreate.
            manager.startTime = System.nanoTime();
        }
    }

    /**
     * Stores the callback and signs in on the UI thread.
     */
    @Override
    public final void signIn(PairCallback callback) {
        // The callback is read later on the UI thread, so if signIn is called twice before that
        // runs, both runs use the second callback.
        signInCallback = callback;

        if (signInRunnable == null)
            signInRunnable = () -> performSignIn();

        runOnUiThread(signInRunnable);
    }

    private void performSignIn() {
        SignInManager signInHelper = this.signInHelper;
        GoogleSignInAccount account;
        i task;

        signInHelper.callback = signInCallback;

        // With a current user the callback is told at once; otherwise either a usable stored
        // account goes straight to firebaseAuthWithGoogle, or a task is built, and its result is
        // passed to firebaseAuthWithGoogle when task.b() holds, else signInListener is handed to
        // the task.
        if (signInHelper.currentUser == null) {
            // Reuse the last signed-in account when it is usable, else sign in silently.
            if ((account = r.a(signInHelper.activity).b()) == null || account.a())
                task = com.google.android.gms.common.internal.r.a(j.a(signInHelper.signInClient.h, signInHelper.signInClient.b, signInHelper.signInClient.d, signInHelper.signInClient.a() == com.google.android.gms.auth.api.signin.b_2.a_2.c), com.google.android.gms.auth.api.signin.b_2.a);
            else {
                signInHelper.firebaseAuthWithGoogle(account);
                return;
            }

            if (task.b())
                signInHelper.firebaseAuthWithGoogle((GoogleSignInAccount) task.d());
            else
            {
                task.a(signInHelper.signInListener);
            }
        }
        else
            signInHelper.notifySignedIn();
    }

    /**
     * Opens this app's page in Google Play.
     */
    @Override
    public final void openStorePage() {
        final String appPackageName = this.getPackageName();
        // The market: link needs an installed store app; when none can handle it,
        // ActivityNotFoundException sends the same package id to the store's web page.
        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Listens for changes to a room document. Each document has at most one listener.
     */
    @Override
    public final <T> void fetchData(String roomId, Class<T> stateClass, ResultCallback<T> callback, boolean withMetadata)
    {
        FirestoreStore store = documentStore;
        // A room id maps to one listener; later calls for the same id reuse it, so their
        // stateClass, callback and withMetadata are ignored.
        FirestoreStore.DocumentListener listener = store.listeners.get(roomId);

        if (listener == null) {
            listener = store.new DocumentListener<>(store.firestore.a(roomId), stateClass, callback, withMetadata);
            store.listeners.put(roomId, listener);
        }

        // register runs on every call, including repeats that found an existing listener.
        store.register(listener);
    }

    /**
     * Unsubscribes from a room document.
     */
    @Override
    public final void closeRoom(String roomId) {
        FirestoreStore store = documentStore;
        // An unknown room id finds no listener, and nothing else happens.
        FirestoreStore.DocumentListener listener = store.listeners.remove(roomId);

        if (listener != null) {
            // A listener sits either in registrations or in parkedListeners; a found registration
            // is ended with a(), otherwise the listener is dropped from the parked list.
            p registration = store.registrations.remove(listener);

            if (registration != null) {
                registration.a();
                return;
            }

            store.parkedListeners.removeValue(listener, true);
        }
    }

    /**
     * Writes a room document to Firebase.
     */
    @Override
    public final void createRoom(String path, Map<String, Object> data, MessageCallback callback) {
        FirestoreStore store = documentStore;
        // The map goes through resolveServerTimestamps before it is parsed below.
        FirestoreStore.resolveServerTimestamps(data);
        FirestoreStore.DocumentWriter writeCallback = store.getWriter(path, callback);
        c_2 document = writeCallback.reference;
        t options = t.a;

        com.google.firebase.firestore.f.t.a(data, "Provided data must not be null.");
        com.google.firebase.firestore.f.t.a(options, "Provided options must not be null.");

        al.c parsed;

        // Both branches parse the map with the converter and an accumulator whose mode is MergeSet
        // or Set; the Set branch passes null as the mask argument.
        if (options.b) {
            w converter = document.b.b;
            com.google.firebase.firestore.d.a.c fieldMask = options.c;
            al.a_2 accumulator = new al.a_2(al.e.MergeSet);
            m fields = converter.b(data, accumulator.a());

            if (fieldMask != null) {
                // Every masked field must be covered by the data or a transform.
                for (com.google.firebase.firestore.d.j field : fieldMask.a) {
                    boolean covered = false;

                    // Each search stops at the first match, so a masked field needs only one
                    // covering data field or transform; an empty mask passes with no checks.
                    Iterator<com.google.firebase.firestore.d.j> dataFields = accumulator.b.iterator();
                    while (!covered && dataFields.hasNext())
                        covered = field.c(dataFields.next());

                    Iterator<com.google.firebase.firestore.d.a.d> transforms = accumulator.c.iterator();
                    while (!covered && transforms.hasNext())
                        covered = field.c(transforms.next().a);

                    if (!covered) {
                        throw new IllegalArgumentException("Field '" + field.toString()
                                + "' is specified in your field mask but not in your input data.");
                    }
                }

                parsed = accumulator.a(fields, fieldMask);
            } else {
                parsed = new al.c(fields, com.google.firebase.firestore.d.a.c.a(accumulator.b), Collections.unmodifiableList(accumulator.c));
            }
        } else {
            w converter = document.b.b;
            al.a_2 accumulator = new al.a_2(al.e.Set);
            m fields = converter.b(data, accumulator.a());
            parsed = new al.c(fields, null, Collections.unmodifiableList(accumulator.c));
        }

        com.google.firebase.firestore.b.m client = document.b.c;
        com.google.firebase.firestore.d.f key = document.a;
        k precondition = k.a;
        ArrayList<com.google.firebase.firestore.d.a.e> mutations = new ArrayList<>();

        // The first mutation type depends on whether parsing produced a mask: j takes the mask, m
        // does not; both use the key and precondition k.a.
        if (parsed.b != null) {
            mutations.add(new com.google.firebase.firestore.d.a.j(key, parsed.a, parsed.b, precondition));
        } else {
            mutations.add(new com.google.firebase.firestore.d.a.m(key, parsed.a, precondition));
        }

        // The accumulator's list from parsing adds a second mutation only when it is non-empty.
        if (!parsed.c.isEmpty()) {
            mutations.add(new n(key, parsed.c));
        }

        // The mutation list goes to the document's client, and writeCallback is attached at the
        // end of the returned chain.
        client.a(mutations).a(com.google.firebase.firestore.f.m.b, x.b()).a(writeCallback);
    }

    /**
     * Updates an existing document.
     */
    @Override
    public final void updateRoom(String path, Map<String, Object> data, MessageCallback callback) {
        // Unlike createRoom, the update is parsed entry by entry into a builder, with no merge or
        // mask choice.
        FirestoreStore store = documentStore;
        FirestoreStore.resolveServerTimestamps(data);
        FirestoreStore.DocumentWriter writeCallback = store.getWriter(path, callback);
        c_2 document = writeCallback.reference;
        w converter = document.b.b;

        com.google.firebase.firestore.f.t.a(data, "Provided update data must not be null.");

        al.a_2 accumulator = new al.a_2(al.e.Update);
        al.b_2 rootContext = accumulator.a();
        m.a_2 builder = m.b();

        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // Each key is turned into a field path, so one entry can name a nested field.
            com.google.firebase.firestore.d.j fieldPath = com.google.firebase.firestore.h.a(entry.getKey()).a;
            Object value = entry.getValue();

            // Values of type i.c are recorded on the root context only and are never added to the
            // builder.
            if (value instanceof com.google.firebase.firestore.i.c) {
                rootContext.a(fieldPath);
                continue;
            }

            com.google.firebase.firestore.d.j childPath = rootContext.b == null ? null
                    : (com.google.firebase.firestore.d.j) rootContext.b.a(fieldPath);
            al.b_2 childContext = new al.b_2(rootContext.a, childPath, false);

            // The child context's b elements are each passed to c before the value is converted.
            if (childContext.b != null) {
                for (int index = 0; index < childContext.b.f(); index++) {
                    childContext.c(childContext.b.a(index));
                }
            }

            ah parsedValue = converter.a(value, childContext);

            // A value that converts to null is neither recorded nor written.
            if (parsedValue != null) {
                rootContext.a(fieldPath);
                builder.a(fieldPath, parsedValue);
            }
        }

        m fields = builder.a();
        al.d update = new al.d(fields, com.google.firebase.firestore.d.a.c.a(accumulator.b), Collections.unmodifiableList(accumulator.c));
        com.google.firebase.firestore.b.m client = document.b.c;
        com.google.firebase.firestore.d.f key = document.a;
        // The precondition here is k.a(true), while createRoom and deleteRoom use k.a.
        k precondition = k.a(true);
        ArrayList<com.google.firebase.firestore.d.a.e> mutations = new ArrayList<>();

        // An update always sends j with the mask from the accumulator, unlike createRoom, which
        // can choose m.
        mutations.add(new com.google.firebase.firestore.d.a.j(key, update.a, update.b, precondition));

        if (!update.c.isEmpty()) {
            mutations.add(new n(key, update.c));
        }

        client.a(mutations).a(com.google.firebase.firestore.f.m.b, x.b()).a(writeCallback);
    }

    /**
     * Deletes the room document from Firebase.
     */
    @Override
    public final void deleteRoom(String path, MessageCallback callback)
    {
        FirestoreStore store = documentStore;
        // The writer is built here from the path directly instead of through getWriter, and no
        // data is parsed or resolved.
        FirestoreStore.DocumentWriter writeCallback = store.new DocumentWriter(store.firestore.a(path), callback);
        c_2 document = writeCallback.reference;

        document.b.c.a(Collections.singletonList(new com.google.firebase.firestore.d.a.b_2(document.a, k.a)))
                .a(com.google.firebase.firestore.f.m.b, x.b()).a(writeCallback);
    }

    @Override
    public final long currentTime() {
        // elapsedRealtime counts milliseconds since boot, including deep sleep, so it only moves
        // forward and is not a wall-clock time.
        return SystemClock.elapsedRealtime();
    }

    /**
     * Returns the invitation code from the launching link once, then clears it.
     */
    @Override
    public final String getInvitationCode() {
        // Returns null when no VIEW link launched the activity or when the code was already taken.
        ActivityResultRunner invite = invitation;
        String token = invite.invitationCode;
        invite.invitationCode = null;

        return token;
    }

    @Override
    public final void shareInvitation(String title, String code, Runnable callback) {
        ActivityResultRunner invite = invitation;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The invitation code follows the last slash, which is the part onCreate keeps from a launching
        // link, as long as code holds no slash.
        sendIntent.putExtra(Intent.EXTRA_TEXT, invite.scheme + "://" + invite.linkHost + invite.pathPrefix + "/" + code);

        // Stored before the chooser starts so that it is in place whatever handles the result.
        invite.callback = callback;
        // 9003 is the requestCode that onActivityResult receives for this chooser; for code "AB12"
        // the shared text ends in "/AB12", which onCreate would keep as "AB12" when the link is
        // opened.
        invite.host.startActivityForResult(Intent.createChooser(sendIntent, title), 9003);
    }
}
