package com.eldabex.piazze.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.eldabex.a.f.stage.Fades;
import com.eldabex.effects.AnimatedEffect;
import com.eldabex.piazze.board2.Board;
import com.eldabex.piazze.board2.Cell;
import com.eldabex.piazze.board2.Piece;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.menus.PlayerChoicePanel;
import com.eldabex.piazze.screen.board.AiPlayerView;
import com.eldabex.piazze.screen.board.AutoPlayScreen;
import com.eldabex.piazze.screen.board.TouchBoard;
import com.eldabex.piazze.ui.board3.BoardWidget;
import com.eldabex.turns.ResultAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The local games, chosen from the menu and played to their end as a user would: legal moves are
 * read from the board, then the piece and the square are touched.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayTest {
    private GameDriver driver;
    private Board board;
    /** Passes seen, and those the pass message was shown for. */
    private int passes, passMessages;

    /** Starts the program, accepts the terms and opens the local game setup. */
    private void openSetup() {
        driver = GameDriver.start();
        board = driver.game.board;
        driver.run(() -> board.passSignal.add((b, player) -> {
            passes++;
            if (driver.game.boardStage.messageContainer.getStage() != null)
                passMessages++;
        }));
        driver.tap(driver.button("4"));
        driver.tap(driver.button("22"));
        driver.waitUntil(() -> driver.game.menu.offlinePanel.isActive());
    }

    @After
    public void close() {
        assertEquals(driver.call(() -> passes), driver.call(() -> passMessages));
        driver.close();
    }

    /** Taps the play button of the key, then the player of the given place in the who-starts dialog. */
    private void play(String key, int starter) {
        driver.tap(driver.button(key));
        chooseStarter(starter);
    }

    private void chooseStarter(int place) {
        driver.waitUntil(() -> driver.game.getScreen() == driver.game.boardStage && driver.game.boardStage.collectPopups().notEmpty()
                && driver.game.boardStage.collectPopups().peek() instanceof PlayerChoicePanel);
        driver.tap(driver.call(() -> driver.game.boardStage.collectPopups().peek().getButtonTable().getChildren().get(place)));
        driver.waitUntil(() -> board.current != null);
    }

    /** True when a dialog on the board shows the text of the key. */
    private boolean asks(String key) {
        String text = driver.text(key);
        return driver.call(() -> {
            for (Dialog dialog : driver.game.boardStage.collectPopups())
                for (Actor actor : dialog.getContentTable().getChildren())
                    if (actor instanceof Label && text.contentEquals(((Label) actor).getText()))
                        return true;
            return false;
        });
    }

    /** The board's image button of the style while it is shown, else null. */
    private ImageButton imageButton(String style) {
        return driver.call(() -> {
            ImageButton.ImageButtonStyle wanted = driver.game.assets.getSkin("textures/Game.json").get(style, ImageButton.ImageButtonStyle.class);
            for (Actor actor : driver.game.boardStage.buttonBar.getChildren())
                if (actor instanceof Container && ((Container<?>) actor).getActor() instanceof ImageButton
                        && ((ImageButton) ((Container<?>) actor).getActor()).getStyle() == wanted)
                    return (ImageButton) ((Container<?>) actor).getActor();
            return null;
        });
    }

    /**
     * Waits until the game is over or a player may move: its turn, no dialog open, no piece gliding.
     * Then the flag of the player on turn waves, and the other's stands still.
     */
    private boolean awaitTurn() {
        driver.waitUntil(() -> !board.active || board.current != null && driver.game.boardStage.collectPopups().isEmpty()
                && !driver.game.boardStage.isBusy());
        return driver.call(() -> {
            assertTrue(!board.active || flagsShowingTheTurn(driver.stage().getRoot()) == 2);
            return board.active;
        });
    }

    /** The number of flags on the group that show whether their player is on turn. */
    private int flagsShowingTheTurn(Group group) {
        int count = 0;
        for (Actor actor : group.getChildren())
            if (actor instanceof BoardWidget)
                count += (((BoardWidget) actor).target == board.current) == ((BoardWidget) actor).effect instanceof AnimatedEffect ? 1 : 0;
            else if (actor instanceof Group)
                count += flagsShowingTheTurn((Group) actor);
        return count;
    }

    /**
     * The human on turn touches a piece it may move, then a square it cannot reach (refused), then
     * one it can (accepted).
     */
    private void humanMove() {
        int moves = driver.call(() -> board.actionQueue.size);
        Actor[] move = driver.call(() -> {
            Player player = (Player) board.current;
            Piece piece = player.getSelectedPiece();
            for (int i = 0; piece == null; i++)
                if (player.getPiece(i).reachableCells.size > 0)
                    piece = player.getPiece(i);
            Cell wrong = null;
            for (Cell[] row : board.cells)
                for (Cell cell : row)
                    if (cell.isEmpty() && !piece.reachableCells.contains(cell, true))
                        wrong = cell;
            return new Actor[] {piece, wrong, piece.getReachableCell((int) (Math.random() * piece.reachableCells.size))};
        });
        driver.tap(move[0]);
        // The piece's reachable squares are highlighted, the others not.
        assertTrue(driver.call(() -> ((Piece) move[0]).active && ((Cell) move[2]).active && !((Cell) move[1]).active));
        driver.tap(move[1]);
        assertEquals(moves, (int) driver.call(() -> board.actionQueue.size));
        // Held down on the square, it shows the opponent's piece of the square's colour, which
        // must move next; released, the move is made.
        driver.waitUntil(() -> GameDriver.reaches(move[2]));
        touch(move[2], true);
        assertTrue(driver.call(() -> board.getOpponent((Player) board.current).findPieceById(((Cell) move[2]).index).active));
        touch(move[2], false);
        driver.waitUntil(() -> board.actionQueue.size > moves);
        assertSame(move[2], driver.call(() -> ((Piece) move[0]).currentCell));
    }

    /** Puts a finger down on the middle of the actor, or lifts it there. */
    private void touch(Actor actor, boolean down) {
        driver.run(() -> {
            Vector2 point = actor.getStage().stageToScreenCoordinates(
                    actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
            if (down)
                Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
            else
                Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
        });
    }

    /**
     * The computer of the class answers on its turn, no sooner than its least delay (500 ms in every
     * state).
     */
    private void computerMove(Class<?> player) {
        assertTrue(awaitTurn());
        long start = System.currentTimeMillis();
        int moves = driver.call(() -> board.actionQueue.size);
        assertSame(player, driver.call(() -> board.current.getClass()));
        driver.waitUntil(() -> board.actionQueue.size > moves);
        long took = System.currentTimeMillis() - start;
        assertTrue(took >= 500);
    }

    /** Plays until the game-over panel shows; humans move as above, computers by themselves. */
    private ResultAction<?> playToTheEnd() {
        while (awaitTurn()) {
            int moves = driver.call(() -> board.actionQueue.size);
            if (driver.call(() -> board.current instanceof TouchBoard))
                humanMove();
            else
                driver.waitUntil(() -> board.actionQueue.size != moves);
        }
        driver.waitUntil(() -> driver.game.boardStage.collectPopups().notEmpty());
        assertNotNull(driver.button("38"));
        return driver.call(() -> (ResultAction<?>) board.actionQueue.peek());
    }

    /** The interstitial ad shows each time it is asked for. */
    private Object interstitialAd() throws ReflectiveOperationException {
        Field field = driver.activity.getClass().getSuperclass().getDeclaredField("interstitial");
        field.setAccessible(true);
        Object manager = field.get(driver.activity);
        Field shown = manager.getClass().getDeclaredField("lastShownTime");
        shown.setAccessible(true);
        shown.setLong(manager, 0);
        Field ad = manager.getClass().getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        return ad.get(manager);
    }

    /** Presses back once the board has faded in and no dialog is open, or closing. */
    private void back() {
        driver.waitUntil(() -> !Fades.running(driver.game.boardStage) && driver.game.boardStage.collectPopups().isEmpty());
        driver.back();
    }

    /** Leaves the game through the back key, answering the question if one is asked. */
    private void leave(boolean asked) {
        back();
        if (asked) {
            assertTrue(asks("47"));
            driver.tap(driver.button("34"));
        }
        driver.waitUntil(() -> driver.game.getScreen() == driver.game.menu && driver.game.menu.offlinePanel.isActive());
    }

    @Test
    public void againstTheComputer() throws ReflectiveOperationException {
        openSetup();
        com.google.android.gms.ads.InterstitialAd ad = (com.google.android.gms.ads.InterstitialAd) interstitialAd();

        // Hard: the alpha-beta player, no undo button; one move each, then leaving asks first.
        driver.tap(driver.button("7"));
        play("10", 0);
        assertEquals(2, (int) driver.game.settings.difficultySetting.value);
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7]", driver.call(() -> driver.game.styles.order.toString()));
        assertNull(imageButton("undo"));
        assertTrue(awaitTurn());
        humanMove();
        computerMove(AiPlayerView.class);
        assertTrue(driver.call(ad::isLoaded));
        leave(true);
        // Leaving the game asked for the interstitial, which showed.
        driver.waitUntil(() -> !ad.isLoaded());

        // Medium: the alpha-beta player starts; the human resigns after being asked, which starts
        // the game anew.
        driver.tap(driver.button("8"));
        play("10", 1);
        computerMove(AiPlayerView.class);
        assertNotNull(imageButton("undo"));
        assertTrue(awaitTurn());
        driver.tap(imageButton("flag"));
        assertTrue(asks("48"));
        driver.tap(driver.button("34"));
        chooseStarter(0);
        assertEquals(1, (int) driver.call(() -> board.actionQueue.size));

        // Easy, with shuffled colours: the random player. Undo on the human's turn takes back the
        // computer's move and, pressed again while the computer is on turn, the human's.
        leave(true);
        driver.tap(driver.button("9"));
        driver.tap(driver.button("13"));
        play("10", 0);
        assertTrue(awaitTurn());
        // The colours are shuffled (the order left as it was once in 8! games).
        assertNotEquals("[0, 1, 2, 3, 4, 5, 6, 7]", driver.call(() -> driver.game.styles.order.toString()));
        humanMove();
        computerMove(AutoPlayScreen.class);
        assertTrue(awaitTurn());
        driver.tap(imageButton("undo"));
        driver.waitUntil(() -> board.actionQueue.size == 2 && board.current instanceof AutoPlayScreen);
        driver.tap(imageButton("undo"));
        driver.waitUntil(() -> board.actionQueue.size == 1 && board.current instanceof TouchBoard);
        ResultAction<?> result = playToTheEnd();
        assertEquals(ResultAction.Result.HAS_WINNER, result.result);
        // View the board: the panel closes, the board stays; back then leaves without asking.
        driver.tap(driver.button("36"));
        driver.waitUntil(() -> driver.game.boardStage.collectPopups().isEmpty());
        leave(false);
    }

    @Test
    public void twoPlayersOnOneDevice() {
        openSetup();
        play("11", 1);
        assertNotNull(imageButton("undo"));
        Player second = driver.call(() -> (Player) board.current);
        assertTrue(awaitTurn());
        humanMove();
        // The other player is on turn, and undo gives the turn back to the first.
        assertTrue(awaitTurn());
        assertNotEquals(second, driver.call(() -> board.current));
        driver.tap(imageButton("undo"));
        driver.waitUntil(() -> board.actionQueue.size == 1 && board.current == second);
        playToTheEnd();
        // Play again: the same game starts anew.
        driver.tap(driver.button("37"));
        chooseStarter(0);
        assertEquals(1, (int) driver.call(() -> board.actionQueue.size));
    }

    @Test
    public void computerAgainstComputer() {
        openSetup();
        play("12", 0);
        assertNull(imageButton("undo"));
        assertNull(imageButton("flag"));
        ResultAction<?> result = playToTheEnd();
        assertTrue(result.participant instanceof AiPlayerView || result.participant instanceof AutoPlayScreen);
        driver.tap(driver.button("38"));
        driver.waitUntil(() -> driver.game.getScreen() == driver.game.menu);
        assertFalse(driver.call(() -> board.active));
    }
}
