package com.eldabex.piazze.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.eldabex.framework.assets.GameAssets;
import com.eldabex.ads.MainActivity;
import com.eldabex.match.MatchRecord;
import com.eldabex.match.MatchService;
import com.eldabex.match.UserRecord;
import com.eldabex.piazze.board2.Cell;
import com.eldabex.piazze.board2.Piece;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.core.RangeTree;
import com.eldabex.piazze.game.RoundConfig;
import com.eldabex.piazze.ui.items.FriendItem;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * Online play through the program, against the game server's stand-in: the test plays the other
 * device at the record level, writing to the Firestore stand-in through a MatchService of its own
 * as that device's MatchSync would.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {
    private static final MatchService.MessageCallback FAIL = new MatchService.MessageCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(String message) {
            throw new AssertionError(message);
        }
    };

    /** The other device, with a user id of its own. */
    private final MainActivity other = Robolectric.buildActivity(MainActivity.class).create().get();
    private final String opponent = "opponent-" + System.nanoTime();
    private GameDriver driver;

    /** Ends the program, also when the test failed, so that the next one starts afresh. */
    @After
    public void close() {
        if (driver != null)
            driver.close();
    }

    private <T> T read(String path, Class<T> type) {
        Object[] latest = new Object[1];
        other.fetchData(path, type, new MatchService.ResultCallback<T>() {
            @Override
            public void onResult(T result, boolean cached) {
                latest[0] = result;
            }

            @Override
            public void onFailure() {
            }
        }, false);
        other.closeRoom(path);
        return type.cast(latest[0]);
    }

    private UserRecord user(String id) {
        return read(UserRecord.userPath(id), UserRecord.class);
    }

    /** The other device signs its user up with the given rating and sends the request. */
    private void opponentAsks(String opponent, long rating, Map<String, Object> request) {
        Map<String, Object> record = new HashMap<>(UserRecord.initialRecord(1));
        record.put("rating", rating);
        other.createRoom(UserRecord.userPath(opponent), record, FAIL);
        other.updateRoom(UserRecord.userPath(opponent), request, FAIL);
    }

    /** The other device's move, in its own view of the board, added to the match's event log. */
    private void opponentMoves(String match, int piece, Cell target) {
        MatchRecord record = read(match, MatchRecord.class);
        String events = record.getEvents();
        String move = "[9," + driver.game.remotePlayer.id + "," + piece + "," + (7 - target.row) + ","
                + (7 - target.column) + "]";
        events = events.substring(0, events.length() - 1) + "," + move + "]";
        other.updateRoom(match, MatchRecord.payloadFor(events, record.getSequence() + 1), FAIL);
    }

    /** True when a label on the stage shown shows the text; read on the GL thread. */
    private boolean shows(String text) {
        return find(driver.stage().getRoot(), text) != null;
    }

    private static Label find(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label && actor.isVisible() && text.contentEquals(((Label) actor).getText()))
                return (Label) actor;
            if (actor instanceof Group) {
                Label found = find((Group) actor, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The image button of the style on the stage shown. */
    private ImageButton imageButton(String style) {
        return driver.call(() -> imageButton(driver.stage().getRoot(), driver.game.assets
                .getSkin("textures/Game.json").get(style, ImageButton.ImageButtonStyle.class)));
    }

    private static ImageButton imageButton(Group group, ImageButton.ImageButtonStyle style) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof ImageButton && ((ImageButton) actor).getStyle() == style)
                return (ImageButton) actor;
            if (actor instanceof Group) {
                ImageButton found = imageButton((Group) actor, style);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Moves the device's clock on, as time passes on a device. */
    private void clockForward(int seconds) {
        driver.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The rank selected in the online panel's rank list, or null; read on the GL thread. */
    private RangeTree.Node selectedRank() {
        for (FriendItem item : driver.game.menu.onlinePanel.items)
            if (item.selected)
                return item.node;
        return null;
    }

    /** True when the match is shown and the player is to move; read on the GL thread. */
    private boolean playerToMove() {
        return driver.game.getScreen() == driver.game.boardStage
                && driver.game.board.current == driver.game.getLocalPlayer();
    }

    private void openOnlinePanel() {
        driver.waitUntil(() -> driver.game.getScreen() == driver.game.menu);
        if (driver.call(() -> driver.game.menu.termsPanel.isActive()))
            driver.tap(driver.button("4"));
        driver.waitUntil(() -> driver.game.menu.mainPanel.isActive());
        driver.tap(driver.button("21"));
        driver.waitUntil(() -> driver.game.menu.onlinePanel.isActive());
    }

    @Test
    public void playsAPublicMatchAgainstAnotherDevice() {
        driver = GameDriver.start();
        openOnlinePanel();
        // Signed in, the panel shows the ranks, each badge in its colour, with the player's own
        // selected.
        driver.waitUntil(() -> selectedRank() != null);
        for (FriendItem item : driver.game.menu.onlinePanel.items)
            assertEquals(1, ((SpriteDrawable) item.node.style).getSprite().getColor().a, 0);
        String me = FirebaseAuth.getInstance().c.a();
        long myRating = user(me).getRating();
        assertSame(driver.game.ranks.rangeFor(myRating), driver.call(this::selectedRank));

        // Play asks the server for a public match; cancelling the wait withdraws the request.
        driver.tap(driver.button("14"));
        driver.waitUntil(() -> driver.game.menu.textPopup.isActive());
        assertEquals(3, user(me).getState());
        driver.tap(driver.button("33"));
        driver.waitUntil(() -> driver.game.menu.onlinePanel.isActive());
        assertEquals(0, user(me).getState());
        driver.tap(driver.button("14"));
        driver.waitUntil(() -> driver.game.menu.textPopup.isActive());

        // The server pairs the player with the other device's user; the match opens in the
        // record's colour order, with both ratings, the player first.
        opponentAsks(opponent, 1620, UserRecord.matchmakingUpdateFor(1));
        String match = user(opponent).getMatchId();
        assertNotNull(match);
        Player local = driver.game.getLocalPlayer(), remote = driver.call(() -> driver.game.remotePlayer);
        driver.waitUntil(this::playerToMove);
        String colours = read(match, RoundConfig.class).getConfig();
        assertEquals(colours, driver.call(() -> driver.game.styles.order.toString()));
        driver.waitUntil(() -> shows("1620") && shows(String.valueOf(myRating)));

        // A move is confirmed with yes or no; only a confirmed one is sent.
        Piece piece = local.getPiece(3);
        Cell target = driver.call(() -> piece.getReachableCell(0));
        Cell start = piece.currentCell;
        driver.tap(piece);
        driver.tap(target);
        driver.tap(imageButton("no"));
        driver.waitUntil(() -> piece.currentCell == start);
        driver.tap(piece);
        driver.tap(target);
        driver.tap(imageButton("yes"));
        driver.waitUntil(() -> driver.game.board.current == remote);
        assertEquals("[[0,0],[9,0,3," + target.row + "," + target.column + "]]",
                read(match, MatchRecord.class).getEvents());

        // The other device's move is replayed onto the board, turned around: its piece of the
        // colour the player's piece landed on.
        Piece answer = driver.call(() -> remote.getSelectedPiece());
        Cell answerTarget = driver.call(() -> answer.getReachableCell(0));
        opponentMoves(match, target.index, answerTarget);
        driver.waitUntil(() -> answer.currentCell == answerTarget && playerToMove());

        // The countdown shows in its last 30 seconds; when it runs out, the player's turn ends
        // and, the player having given up, the match.
        Label countdown = driver.game.boardStage.statusLabel;
        assertFalse(driver.call(() -> driver.game.boardStage.statusScroll.hasParent()));
        clockForward(31);
        driver.waitUntil(() -> driver.game.boardStage.statusScroll.hasParent()
                && Integer.parseInt(countdown.getText().toString()) < 30);
        clockForward(30);
        driver.waitUntil(() -> shows(driver.text("50")));

        // The match, ended with the player's loss, is handed back; the player's record is idle
        // again.
        driver.waitUntil(() -> user(me).getState() == 0);
        assertTrue(read(match, MatchRecord.class).getEvents().endsWith(",[1,0],[2,1,3]]"));
        driver.close();
    }

    /**
     * Opens the online panel and asks for a public match; the other device's user asks too, and
     * the server pairs them. Returns the match's path.
     */
    private String startPublicMatch(String opponent, long rating) {
        if (!driver.call(() -> driver.game.menu.onlinePanel.isActive()))
            openOnlinePanel();
        driver.waitUntil(() -> selectedRank() != null);
        driver.tap(driver.button("14"));
        driver.waitUntil(() -> driver.game.menu.textPopup.isActive());
        opponentAsks(opponent, rating, UserRecord.matchmakingUpdateFor(1));
        driver.waitUntil(this::playerToMove);
        return user(opponent).getMatchId();
    }

    @Test
    public void aRecordOfAnotherProtocolOrALostConnectionShowsItsMessageAndReturnsToTheMenu() {
        driver = GameDriver.start();
        String match = startPublicMatch(opponent, 1500), me = FirebaseAuth.getInstance().c.a();
        Map<String, Object> update = MatchRecord.payloadFor("[[0,0]]", 0);
        update.put("protocol", 3L);
        other.updateRoom(match, update, FAIL);
        driver.waitUntil(() -> driver.game.getScreen() == driver.game.menu && driver.game.menu.onlinePanel.isActive()
                && shows(driver.text("80")));
        // The match is handed back and ended; both users are idle again.
        driver.waitUntil(() -> user(me).getState() == 0);
        assertEquals(0, user(opponent).getState());
        driver.tap(driver.button("32"));

        // The connection is lost during the next match: its user record is gone.
        startPublicMatch(opponent + "-2", 1500);
        other.deleteRoom(UserRecord.userPath(me), FAIL);
        driver.waitUntil(() -> driver.game.getScreen() == driver.game.menu && driver.game.menu.mainPanel.isActive()
                && shows(driver.text("59")));
        driver.close();
    }

    @Test
    public void invitationSentThroughALinkAndAcceptedFromOne() {
        // The player invites: the link with a fresh code goes to the share chooser, and once it
        // is shared the invitation is recorded.
        driver = GameDriver.start();
        openOnlinePanel();
        driver.waitUntil(() -> selectedRank() != null);
        String me = FirebaseAuth.getInstance().c.a();
        driver.tap(imageButton("invite"));
        ShadowActivity.IntentForResult share = waitForStartedActivity();
        assertEquals(9003, share.requestCode);
        Intent sent = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.matches("https://invite\\.example\\.com/join/[a-z]{20}"));
        String code = link.substring(link.lastIndexOf('/') + 1);
        shadowOf(driver.activity).receiveResult(share.intent, Activity.RESULT_OK, null);
        driver.waitUntil(() -> driver.game.menu.textPopup.isActive() && shows(driver.text("54")));
        assertEquals(code, user(me).getInvitation());
        assertEquals(1, user(me).getState());

        // The other device opens the link and accepts: the match opens, the inviter first; the
        // player gives up.
        opponentAsks(opponent, 1500, UserRecord.acceptUpdateFor(code, 1));
        driver.waitUntil(this::playerToMove);
        driver.tap(imageButton("flag"));
        driver.tap(driver.button("34"));
        driver.waitUntil(() -> shows(driver.text("50")));
        driver.waitUntil(() -> user(opponent).getState() == 0);
        driver.close();

        // The other device invites, and the program started from its link accepts, also for a
        // player whose online data is yet to be made, on the program's first start: nothing is
        // joined before the terms are accepted. The match opens with the inviter first, who gives
        // up at once.
        other.deleteRoom(UserRecord.userPath(me), FAIL);
        assertTrue(new File(driver.activity.getFilesDir(), "piazze").delete());
        String inviter = "inviter-" + System.nanoTime(), invitation = "qwertyuiopasdfghjklz";
        other.createRoom(UserRecord.userPath(inviter), UserRecord.initialRecord(1), FAIL);
        other.updateRoom(UserRecord.userPath(inviter), UserRecord.inviteSentUpdateFor(invitation, 1), FAIL);
        driver = GameDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link.replace(code, invitation))));
        AtomicInteger bonus = countBonusPlays();
        driver.waitUntil(() -> driver.game.menu.termsPanel.isActive());
        driver.pause(1000);
        assertTrue(driver.call(() -> driver.game.menu.termsPanel.isActive()));
        assertNull(user(me));
        driver.tap(driver.button("4"));
        driver.waitUntil(() -> driver.game.getScreen() == driver.game.boardStage && driver.game.board.active);
        String match = user(inviter).getMatchId();
        assertEquals(me, read(match, MatchRecord.class).getUserId2());
        other.updateRoom(match, MatchRecord.payloadFor("[[0,0],[1,0],[2,1,3]]", 0), FAIL);
        driver.waitUntil(() -> shows(driver.text("51")));
        driver.waitUntil(() -> user(me).getState() == 0);
        assertEquals(0, user(inviter).getState());

        // Back in the menu, the online panel shows the player's new rank, and the bonus sound
        // plays once for the rating won.
        driver.tap(driver.button("38"));
        openOnlinePanel();
        long rating = user(me).getRating();
        driver.waitUntil(() -> selectedRank() == driver.game.ranks.rangeFor(rating));
        driver.waitUntil(() -> bonus.get() == 1);
        driver.pause(1000);
        assertEquals(1, bonus.get());
        driver.close();
    }

    /** Counts the plays of the game's bonus sound from now on. */
    private AtomicInteger countBonusPlays() {
        AtomicInteger plays = new AtomicInteger();
        driver.call(() -> {
            Sound sound = driver.game.assets.getSound("sfx/Bonus.ogg");
            Field field = GameAssets.class.getDeclaredField("assetManager");
            Method add = AssetManager.class.getDeclaredMethod("addAsset", String.class, Class.class, Object.class);
            field.setAccessible(true);
            add.setAccessible(true);
            return add.invoke(field.get(driver.game.assets), "sfx/Bonus.ogg", Sound.class, Proxy.newProxyInstance(
                    Sound.class.getClassLoader(), new Class<?>[] {Sound.class}, (proxy, method, args) -> {
                        if (method.getName().equals("play"))
                            plays.incrementAndGet();
                        return method.invoke(sound, args);
                    }));
        });
        return plays;
    }

    private ShadowActivity.IntentForResult waitForStartedActivity() {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ShadowActivity activity = shadowOf(driver.activity);
        driver.waitUntil(() -> (started[0] = activity.getNextStartedActivityForResult()) != null);
        return started[0];
    }
}
