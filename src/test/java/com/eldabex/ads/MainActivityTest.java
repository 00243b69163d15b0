/*
 * Exercises MainActivity under Robolectric as the platform side of the match service: room reads
 * and writes through fetchData, createRoom, updateRoom, closeRoom and deleteRoom, sign-in and its
 * cancelled result, invitation links coming in and going out, the store page with its web
 * fallback, and interstitial pacing. Each test gets a freshly created and started activity from
 * setUp. Callbacks record into local arrays or the Outcome collector, so the assertions can check
 * what was answered and how many times.
 */
package com.eldabex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.eldabex.match.MatchService;
import com.eldabex.match.UserRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The launch test reads its code from this link, and the share test expects shareInvitation to
     * produce exactly this text from the same code.
     */
    private static final String LINK = "https://invite.example.com/join/abcdefghijklmnopqrst";

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).create().start().get();
    }

    /** Keeps what the writes to a room report. */
    static final class Outcome implements MatchService.MessageCallback {
        /**
         * Counts onSuccess calls, so one instance can be shared across several writes, as the
         * writes collector is below.
         */
        int successes;
        final List<String> errors = new ArrayList<>();

        @Override
        public void onSuccess() {
            successes++;
        }

        @Override
        public void onError(String message) {
            errors.add(message);
        }
    }

    @Test
    public void roomIsCreatedUpdatedListenedToAndLeft() {
        String room = UserRecord.userPath("room-test");
        List<UserRecord> seen = new ArrayList<>();
        Outcome writes = new Outcome(), leave = new Outcome();
        // The listener is answered at once, with no looper idle: seen grows right after each call,
        // and cached must be false every time.
        activity.fetchData(room, UserRecord.class, new MatchService.ResultCallback<UserRecord>() {
            @Override
            public void onResult(UserRecord record, boolean cached) {
                assertFalse(cached);
                seen.add(record);
            }

            @Override
            public void onFailure() {
                throw new AssertionError("listener failed");
            }
        }, false);
        assertEquals(1, seen.size());
        // The room does not exist yet, so the first answer is null.
        assertNull(seen.get(0));

        // An update before the room exists fails through onError, and the listener hears nothing,
        // so seen stays at one entry.
        activity.updateRoom(room, UserRecord.inviteSentUpdateFor("abcdefghijklmnopqrsz", 1), writes);
        assertEquals(1, writes.errors.size());
        assertEquals(1, seen.size());

        activity.createRoom(room, UserRecord.initialRecord(1), writes);
        // Creating the room pushes a record to the listener with state 0, rating 1500 and a set
        // lastUpdated.
        assertEquals(0, seen.get(1).getState());
        assertEquals(1500, seen.get(1).getRating());
        assertNotNull(seen.get(1).getLastUpdated());

        activity.updateRoom(room, UserRecord.inviteSentUpdateFor("abcdefghijklmnopqrsz", 1), writes);
        assertEquals(1, seen.get(2).getState());
        assertEquals("abcdefghijklmnopqrsz", seen.get(2).getInvitation());
        assertEquals(1500, seen.get(2).getRating());
        // The update keeps the rating and moves the state to 1 with the invitation. lastUpdated
        // may equal the earlier value but not go back, so the check is not before rather than a
        // strict after.
        assertFalse(seen.get(2).getLastUpdated().before(seen.get(1).getLastUpdated()));
        // The two successes are the create and the second update; the first update went to errors.
        assertEquals(2, writes.successes);

        // Closing the listener first means the delete reaches leave but adds no fourth record to
        // seen.
        activity.closeRoom(room);
        activity.deleteRoom(room, leave);
        assertEquals(1, leave.successes);
        assertEquals(3, seen.size());
    }

    @Test
    public void signInIsAnsweredWithTheSignedInUser() {
        String[] result = new String[2];
        activity.signIn(answer(result));
        // The sign-in answer arrives only once the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(result[0]);
        assertNotNull(result[1]);
    }

    @Test
    public void cancelledSignInReportsFailure() {
        String[] result = new String[2];
        activity.signIn(answer(result));
        // A cancelled result with no data, for the request code passed here, must turn the pending
        // sign-in into onFailure.
        activity.onActivityResult(9002, Activity.RESULT_CANCELED, null);
        assertEquals("failure", result[0]);
    }

    /**
     * On success stores the name and id in the two slots; on failure stores the marker "failure"
     * in the first slot.
     */
    private static MatchService.PairCallback answer(String[] into) {
        return new MatchService.PairCallback() {
            @Override
            public void onSuccess(String name, String id) {
                into[0] = name;
                into[1] = id;
            }

            @Override
            public void onFailure() {
                into[0] = "failure";
            }
        };
    }

    @Test
    public void launchingLinkGivesItsCodeOnce() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        // The view intent for the link must resolve to the launcher activity named here.
        assertEquals("com.eldabex.piazze.android.AndroidLauncher",
                activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        MainActivity launched = Robolectric.buildActivity(MainActivity.class, link).create().get();
        // The code is taken from the launching intent and handed out once; a second read gives
        // null, and an activity started without a link has none.
        assertEquals("abcdefghijklmnopqrst", launched.getInvitationCode());
        assertNull(launched.getInvitationCode());
        assertNull(activity.getInvitationCode());
    }

    @Test
    public void shareSendsTheLinkAndRunsItsCallbackOnResult() {
        boolean[] ran = {false};
        activity.shareInvitation("Invite", "abcdefghijklmnopqrst", () -> ran[0] = true);

        // Sharing starts a chooser for a result, wrapping a send intent whose text is the full
        // invitation link.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9003, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        // The callback waits for the share result.
        assertFalse(ran[0]);

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // Any result, even a cancel, runs the callback.
        assertTrue(ran[0]);
    }

    @Test
    public void pollOpensTheStorePageElseTheWebPage() {
        activity.openStorePage();
        // With no check on resolvable activities, the store-scheme intent is started directly.
        assertEquals("market://details?id=com.eldabex.piazze", shadowOf(activity).getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/apps/details?id=com.eldabex.piazze";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checks on, an intent that nothing handles fails to start. Only the web
        // address resolves, to the browser registered above, so the second call falls back to it.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.openStorePage();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void interstitialLoadsThenShowsOnlyAfterTheInterval() throws Exception {
        // The manager is private, so reflection reads it to see the ad's load state.
        Field field = MainActivity.class.getDeclaredField("interstitial");
        field.setAccessible(true);
        InterstitialAdManager ads = (InterstitialAdManager) field.get(activity);

        // The consent answer, which starts the first load, has not come yet.
        assertFalse(ads.interstitialAd.isLoaded());
        activity.showInterstitial();
        // The first call loads the ad without showing it.
        assertTrue(ads.interstitialAd.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();

        // Still too soon, so the loaded ad is kept rather than shown.
        activity.showInterstitial();
        assertTrue(ads.interstitialAd.isLoaded());

        // Moving startTime back by lastShownTime puts the interval behind it, so this call shows
        // the ad and it is no longer loaded.
        ads.startTime -= ads.lastShownTime;
        activity.showInterstitial();
        assertFalse(ads.interstitialAd.isLoaded());
    }
}
