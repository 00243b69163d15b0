package com.eldabex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.eldabex.ads.MainActivity;
import com.eldabex.match.MatchRecord;
import com.eldabex.match.MatchService;
import com.eldabex.match.UserRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MatchServerTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

    private static final MatchService.MessageCallback IGNORED = new MatchService.MessageCallback() {
        @Override
        public void onError(String message) {
            throw new AssertionError(message);
        }

        @Override
        public void onSuccess() {
        }
    };

    private void ask(String user, Map<String, Object> request) {
        activity.createRoom(UserRecord.userPath(user), UserRecord.initialRecord(1), IGNORED);
        activity.updateRoom(UserRecord.userPath(user), request, IGNORED);
    }

    private <T> T read(String path, Class<T> type) {
        Object[] latest = new Object[1];
        activity.fetchData(path, type, new MatchService.ResultCallback<T>() {
            @Override
            public void onResult(T result, boolean cached) {
                latest[0] = result;
            }

            @Override
            public void onFailure() {
            }
        }, false);
        activity.closeRoom(path);
        return type.cast(latest[0]);
    }

    /** Both users play the same match, the first one as participant 0; returns its path. */
    private String assertPaired(String first, String second) {
        UserRecord one = read(UserRecord.userPath(first), UserRecord.class);
        UserRecord two = read(UserRecord.userPath(second), UserRecord.class);
        assertEquals(4, one.getState());
        assertEquals(4, two.getState());
        assertEquals(one.getMatchId(), two.getMatchId());

        MatchRecord match = read(one.getMatchId(), MatchRecord.class);
        assertEquals(first, match.getUserId1());
        assertEquals(second, match.getUserId2());
        assertEquals(2, match.getProtocol());
        assertEquals(1, match.getSubprotocol());
        assertEquals(1500, match.getRating2());
        assertEquals("[[0,0]]", match.getEvents());
        assertNotNull(match.getLastUpdated());
        return one.getMatchId();
    }

    @Test
    public void pairsPublicRequestsAndInvitationsThenRatesTheMatch() {
        ask("public-1", UserRecord.finishedUpdateFor(1));
        assertEquals(3, read(UserRecord.userPath("public-1"), UserRecord.class).getState());
        ask("public-2", UserRecord.finishedUpdateFor(1));
        String match = assertPaired("public-1", "public-2");

        ask("invited", UserRecord.acceptUpdateFor("bbbbbbbbbbbbbbbbbbbb", 1));
        ask("stranger", UserRecord.inviteSentUpdateFor("cccccccccccccccccccc", 1));
        ask("inviter", UserRecord.inviteSentUpdateFor("bbbbbbbbbbbbbbbbbbbb", 1));
        assertPaired("inviter", "invited");
        assertEquals(1, read(UserRecord.userPath("stranger"), UserRecord.class).getState());

        // Participant 1 wins, then the first user reports the match over.
        activity.updateRoom(match, MatchRecord.payloadFor("[[0,0],[2,1,1]]", 0), IGNORED);
        activity.updateRoom(UserRecord.userPath("public-1"), UserRecord.matchStartUpdateFor(match, 1), IGNORED);
        UserRecord loser = read(UserRecord.userPath("public-1"), UserRecord.class);
        UserRecord winner = read(UserRecord.userPath("public-2"), UserRecord.class);
        assertEquals(0, loser.getState());
        assertNull(loser.getMatchId());
        assertEquals(1484, loser.getRating());
        assertEquals(1516, winner.getRating());
        assertEquals(1, loser.getMatchCount());
        assertEquals(0, loser.getWinCount());
        assertEquals(1, winner.getWinCount());
    }
}
