// Stand-in for the online game's server. It works in this process on the documents of the
// Firestore stand-in, which starts it and tells it of every write. User records ("users/<id>")
// ask by their state: 3 for a public match, 1 to invite and 2 to accept, both with the invitation
// code, 5 when their match is over. It pairs two public requests, or an invitation with its
// acceptance, creates the match record ("matches/<id>", its event log opening with the first
// user's join) and sets both users playing (4) with the match's path; a match that is over is
// rated and both users go back to idle (0).
package com.eldabex.server;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.b.al;
import com.google.firebase.firestore.d.a.e;
import com.google.firebase.firestore.d.a.k;
import com.google.firebase.firestore.d.f;
import com.google.firebase.firestore.i;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class MatchServer {
    static final long IDLE = 0, INVITING = 1, ACCEPTING = 2, SEARCHING = 3, PLAYING = 4, OVER = 5;
    /** Seconds for each move. */
    static final long TIME_LIMIT = 60;
    /** Colours on the board, one entry each in the match's colour order. */
    static final int COLORS = 8;
    /** Elo factor of a rating change. */
    static final double K = 32;

    private final FirebaseFirestore firestore;
    /** The latest user records by user id, and match records by path. */
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> matches = new HashMap<>();
    private final Set<String> rated = new HashSet<>();
    private final Random random = new Random();

    private MatchServer(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public static void start(FirebaseFirestore firestore) {
        firestore.c.observe(new MatchServer(firestore)::onWrite);
    }

    private void onWrite(String path, Map<String, Object> data) {
        String[] segments = path.split("/");
        if (segments.length != 2)
            return;

        if (segments[0].equals("matches")) {
            if (data == null)
                matches.remove(path);
            else
                matches.put(path, data);
            return;
        }

        if (!segments[0].equals("users"))
            return;

        String user = segments[1];
        if (data == null) {
            users.remove(user);
            return;
        }

        users.put(user, data);
        long state = number(data.get("state"));
        Object code = data.get("invitation");

        if (state == SEARCHING)
            pairWith(user, SEARCHING, null, false);
        else if (state == INVITING && code != null)
            pairWith(user, ACCEPTING, code, true);
        else if (state == ACCEPTING && code != null)
            pairWith(user, INVITING, code, false);
        else if (state == OVER)
            finish(user, (String) data.get("matchId"));
    }

    /** Starts a match with the first other user in the given state and with the same code. */
    private void pairWith(String user, long state, Object code, boolean userFirst) {
        for (Map.Entry<String, Map<String, Object>> other : users.entrySet()) {
            if (other.getKey().equals(user) || number(other.getValue().get("state")) != state
                    || (code != null && !code.equals(other.getValue().get("invitation"))))
                continue;

            if (userFirst)
                start(user, other.getKey());
            else
                start(other.getKey(), user);
            return;
        }
    }

    private void start(String first, String second) {
        String match = "matches/" + autoId();
        List<Integer> colors = new ArrayList<>();
        for (int color = 0; color < COLORS; color++)
            colors.add(color);
        Collections.shuffle(colors, random);

        Map<String, Object> record = new HashMap<>();
        record.put("userId1", first);
        record.put("userId2", second);
        record.put("rating1", number(users.get(first).get("rating")));
        record.put("rating2", number(users.get(second).get("rating")));
        record.put("timeLimit", TIME_LIMIT);
        record.put("protocol", 2L);
        record.put("subprotocol", 1L);
        // The match opens with the join of participant 0 (the first user), who moves first.
        record.put("events", "[[0,0]]");
        record.put("sequence", -1L);
        record.put("config", colors.toString());
        record.put("lastUpdated", i.b());
        write(match, record, false);

        for (String user : new String[] {first, second}) {
            users.get(user).put("state", PLAYING);
            Map<String, Object> update = new HashMap<>();
            update.put("state", PLAYING);
            update.put("matchId", match);
            update.put("invitation", null);
            update.put("lastUpdated", i.b());
            write("users/" + user, update, true);
        }
    }

    /**
     * Rates the match once: the winner is the participant of its closing result event; without
     * one, the user who ended it gave up. Both users go back to idle.
     */
    private void finish(String user, String match) {
        Map<String, Object> record = match == null ? null : matches.get(match);
        String first = record == null ? null : (String) record.get("userId1");
        String second = record == null ? null : (String) record.get("userId2");

        if ((!user.equals(first) && !user.equals(second)) || !rated.add(match)) {
            write("users/" + user, idle(), true);
            return;
        }

        double score = user.equals(first) ? 0 : 1;
        JsonValue events = new JsonReader().parse((String) record.get("events"));
        JsonValue last = events.size > 0 ? events.get(events.size - 1) : null;
        // A result event is {2, participant, result}: result 1 or 3 names the winner, 2 is a draw.
        if (last != null && last.size == 3 && last.getInt(0) == 2) {
            int participant = last.getInt(1), result = last.getInt(2);
            if (result == 2 || (result == 3 && participant == -1))
                score = 0.5;
            else if (result == 1 || result == 3)
                score = participant == 0 ? 1 : 0;
        }

        long rating1 = number(users.get(first).get("rating")), rating2 = number(users.get(second).get("rating"));
        double expected = 1 / (1 + Math.pow(10, (rating2 - rating1) / 400.0));
        long change = Math.round(K * (score - expected));
        write("users/" + first, rated(first, rating1 + change, score == 1), true);
        write("users/" + second, rated(second, rating2 - change, score == 0), true);
    }

    /** The update that returns a user to idle. */
    private static Map<String, Object> idle() {
        Map<String, Object> update = new HashMap<>();
        update.put("state", IDLE);
        update.put("matchId", null);
        update.put("invitation", null);
        update.put("lastUpdated", i.b());
        return update;
    }

    /** The same, with the new rating and counts after a match. */
    private Map<String, Object> rated(String user, long rating, boolean won) {
        Map<String, Object> current = users.get(user), update = idle();
        update.put("rating", rating);
        update.put("matchCount", number(current.get("matchCount")) + 1);
        update.put("winCount", number(current.get("winCount")) + (won ? 1 : 0));
        return update;
    }

    /** Sets a document, or updates the given fields of an existing one. */
    private void write(String path, Map<String, Object> data, boolean update) {
        al.a_2 accumulator = new al.a_2(update ? al.e.Update : al.e.Set);
        com.google.firebase.firestore.d.m fields = firestore.b.b(data, accumulator.a());
        f key = new f(path);
        List<e> mutations = new ArrayList<>();

        if (update)
            mutations.add(new com.google.firebase.firestore.d.a.j(key, fields,
                    com.google.firebase.firestore.d.a.c.a(accumulator.b), k.a(true)));
        else
            mutations.add(new com.google.firebase.firestore.d.a.m(key, fields, k.a));
        if (!accumulator.c.isEmpty())
            mutations.add(new com.google.firebase.firestore.d.a.n(key, accumulator.c));

        firestore.c.a(mutations);
    }

    private String autoId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int index = 0; index < 20; index++)
            id.append(chars.charAt(random.nextInt(chars.length())));
        return id.toString();
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : -1;
    }
}
