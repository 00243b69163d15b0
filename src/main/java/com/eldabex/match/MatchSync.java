package com.eldabex.match;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.eldabex.turns.Action;
import com.eldabex.turns.GameEngine;
import com.eldabex.turns.Participant;
import com.eldabex.turns.ReadyAction;
import com.eldabex.turns.ResultAction;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.LockedTypedPool;
import com.eldabex.util.PooledRunnable;
import com.eldabex.util.TimerException;
import com.eldabex.util.TimerScheduler;
import com.eldabex.util.TypedPool;

import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;

/**
 * Abstract base class for keeping a match between two {@link Participant}s in sync with its
 * remote match record.
 *
 * @param <P> participant type in the match, e.g. player
 * @param <G> controller type holding the {@link #game}
 * @param <D> type of the remote match record
 */
public abstract class MatchSync<
    P extends Participant<P>, G extends MatchController<P, ?, ?, ?>, D extends MatchRecord
> extends ScreenState<G> {

  /**
   * Passed to fetchData so the service can build match records of type D.
   */
  private final Class<D> dataClass;
  /**
   * Application code version being run now. <br>A record with another protocol or subprotocol
   * ends the match with a {@link ProtocolError}
   */
  private final long subprotocol;
  /**
   * Remote service holding the match record
   */
  private final MatchService remoteStore;
  /**
   * Session that receives the {@link #sessionKey} when the match is left or finished
   */
  private final MatchSession session;
  /**
   * The {@link GameEngine} whose actions are synced
   */
  final GameEngine<P> game;
  /**
   * Runs timeLimitTimer; a new countdown is scheduled only after an accepted record of an
   * unfinished match.
   */
  private final TimerScheduler clock;
  /**
   * Set by the first accepted record, so ids and ratings are assigned once per activation; cleared
   * in onDeactivate.
   */
  private boolean playersAssigned;

  /**
   * Id of the remote match, this client is a participant of
   */
  public String matchId;
  /**
   * Last replayed move of the remote player, held back from the game
   */
  public Action<P> pendingMove;
  /**
   * Key handed to {@link #session} when the match is left or finished
   */
  public String sessionKey;
  protected final Json json;
  private final Array<int[]> eventLog = new Array<>(64);
  private final Array<Action<P>> pendingMoves = new Array<>(64);
  private D latestData;
  /**
   * Most recent move/action number handled
   */
  private long sequence = -1;
  /**
   * Kept in a field so that hidePage removes the same instance that showPage added; a new method
   * reference would be a different object.
   */
  private final DualArgSignal.Listener<GameEngine<P>, Action<P>> moveListener = this::handleEvent;
  /**
   * Receives updates of the match record
   */
  private final MatchService.ResultCallback<D> dataListener
      = new MatchService.ResultCallback<D>() {

    // Callbacks only fill a pooled task and schedule it; handleData runs when the task runs, not
    // inside the callback.
    private final LockedTypedPool<DataTask> pool = new LockedTypedPool<DataTask>() {
      @Override
      public final DataTask newObject() {
        return new DataTask();
      }
    };

    @Override
    public final void onResult(D matchData, boolean fromCache) {
      // Cached results are ignored; only data delivered from the service is processed.
      if (!fromCache) {
        DataTask task = pool.obtainTyped();
        task.pendingData = matchData;
        task.schedule();
      }
    }

    @Override
    public final void onFailure() {
      // pendingData stays null, so a failed fetch ends in refreshController.
      PooledRunnable task = pool.obtainTyped();
      task.failed = true;
      task.schedule();
    }
  };
  /**
   * Receives the results of sending the event log
   */
  private final MatchService.MessageCallback sendCallback = new MatchService.MessageCallback() {

    private final LockedTypedPool<PayloadTask> pool = new LockedTypedPool<PayloadTask>() {
      @Override
      public final PayloadTask newObject() {
        return new PayloadTask();
      }
    };

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onError(String message) {
      // A send error is carried in a task whose onFailure asks the controller to refresh, as a
      // failed fetch does.
      PayloadTask task = pool.obtainTyped();
      task.message = message;
      task.failed = true;
      task.schedule();
    }
  };
  /**
   * Counts down the time limit given by the match record
   */
  private final TimerScheduler.CountdownTimer timeLimitTimer = new TimerScheduler.CountdownTimer() {
    @Override
    public final void onFinish() {
      // On timeout the current participant, if there is one, is made to act before onTimeout runs.
      P current = game.current;
      if (current != null) {
        current.giveUp();
      }
      onTimeout();
    }

    @Override
    public final void onProgress(long timeLeft) {
      onTick(timeLeft);
    }

    @Override
    public final void cancel() {
      // Every cancel() call also reports onTimerStopped; the code calls cancel() in onDeactivate,
      // handleEvent and handleData before any new countdown is scheduled.
      super.cancel();
      onTimerStopped();
    }
  };

  /**
   * Public constructor
   *
   * @param controller controller owning the game, services and clock
   * @param dataClass  class of the {@link MatchRecord} to fetch
   */
  public MatchSync(G controller, Class<D> dataClass) {
    super(controller);
    this.dataClass = dataClass;
    // Fixed at 1; a record with another subprotocol throws ProtocolError in handleData.
    subprotocol = 1;
    remoteStore = controller.service;
    session = controller.session;
    game = controller.getCurrentPage();
    clock = controller.scheduler;
    json = new Json();
  }

  /**
   * Starts listening to the match record
   */
  @Override
  protected final void onActivate() {
    super.onActivate();
    // matchId must be set before activation.
    remoteStore.fetchData(matchId, dataClass, dataListener, true);
  }

  @Override
  protected final void onDeactivate() {
    // Unsubscribe and submit the key before matchId and sessionKey are cleared below; clearing
    // them first would pass null to both. A session that lost its connection takes no key.
    unsubscribe();
    super.onDeactivate();
    if (session.phase == MatchSession.SessionPhase.connected)
      session.reportMatchOver(sessionKey);
    clearPendingMove();

    // The remaining resets let the next activation start over, with sequence -1 and players
    // assigned anew.
    timeLimitTimer.cancel();
    matchId = null;
    sessionKey = null;
    latestData = null;
    playersAssigned = false;
    sequence = -1;
  }

  @Override
  protected final void showPage() {
    game.actionEndHandlers.add(moveListener);
  }

  @Override
  protected final void hidePage() {
    // A game still running when the page is hidden makes the local player give up.
    if (game.active) {
      getLocalPlayer().giveUp();
    }
    super.hidePage();
    game.actionEndHandlers.remove(moveListener);
  }

  /**
   * Stops listening to the match record
   */
  private void unsubscribe() {
    remoteStore.closeRoom(matchId);
  }

  /**
   * Records each finished action and sends the event log once the turn ends.
   *
   * @param engine
   *         {@link GameEngine} that's calling back
   * @param action
   *         participant action that just ended
   */
  protected void handleEvent(GameEngine<P> engine, Action<P> action) {
    // Only ended actions are logged.
    if (action.active) {
      return;
    }
    // A deferred action whose follow-up is still active is skipped; the chain is logged once that
    // follow-up ends.
    if (action.getType() == Action.ActionType.DEFERRED) {
      Action<P> next = action.next;
      if (next != null && next.active) {
        return;
      }
    }
    eventLog.add(action.save());

    // A ReadyAction is logged but not sent; it goes out with the next sent action.
    if (action instanceof ReadyAction) {
      return;
    }
    // Once there is a winner, only the ResultAction triggers a send, so the last payload carries
    // the result.
    if (!(action instanceof ResultAction) && game.findWinner() != null) {
      return;
    }
    timeLimitTimer.cancel();
    // Pre-increment: after a record with sequence 4, the next send carries 5.
    send(++sequence);
  }

  /**
   * Sends match w/ {@link #eventLog} attached
   *
   * @param moveNumber sequence number stored with the events
   */
  private void send(long moveNumber) {
    StringWriter writer = new StringWriter();
    json.toJson(eventLog, writer);
    remoteStore.updateRoom(
        matchId, MatchRecord.payloadFor(
            writer.toString(),
            moveNumber
        ),
        sendCallback
    );
  }

  /**
   * Called back when new match data arrives
   *
   * @param task pooled runnable that delivered the data
   * @param data type as specified in the child implementation
   */
  protected void handleData(DataTask task, D data) {
    // Records without lastUpdated, or older than the latest accepted one, are dropped; an equal
    // timestamp is accepted.
    Date lastUpdated = data.getLastUpdated();
    if (lastUpdated == null ||
        latestData != null && lastUpdated.compareTo(latestData.getLastUpdated()) < 0) {
      return;
    }
    timeLimitTimer.cancel();
    latestData = data;
    // Taken from the record so the next local send continues the remote numbering.
    sequence = latestData.getSequence();
    //Check versions
    if (latestData.getProtocol() == 2 &&
        latestData.getSubprotocol() == subprotocol) {
      int[][] eventBatch = null;
      try {
        eventBatch = json.fromJson(int[][].class, latestData.getEvents());
      } catch (Exception e) {
        throw new TimerException("20", e);
      }
      if (eventBatch == null) {
        throw new TimerException("23");
      }
      eventLog.clear();
      eventLog.addAll(eventBatch);
      // The user whose id equals userId1 gets id 0 and rating1; the other gets id 1 and
      // rating2, which it keeps as its rating.
      if (!playersAssigned) {
        playersAssigned = true;
        applyConfig(latestData);
        P second;
        P first;
        String userId = session.userId;
        if (userId == null) {
          throw new TimerException("24");
        }
        String id1 = latestData.getUserId1();
        if (id1 == null) {
          throw new TimerException("25");
        }
        if (userId.equals(id1)) {
          first = getLocalPlayer();
          second = getRemotePlayer();
        } else {
          first = getRemotePlayer();
          second = getLocalPlayer();
        }
        first.id = 0;
        first.rating = latestData.getRating1();
        second.id = 1;
        second.rating = latestData.getRating2();
      }
      // A finished match ends the subscription and submits the key without restarting the timer.
      boolean finished = applyPendingMoves();

      if (finished) {
        unsubscribe();
        session.reportMatchOver(sessionKey);
        return;
      }
      timeLimitTimer.remaining = data.getTimeLimit();
      timeLimitTimer.everySecond();
      clock.schedule(timeLimitTimer);
      return;
    }
    // Reached for any protocol other than 2 or any subprotocol other than this client's.
    throw new ProtocolError();
  }

  /**
   * Asks the {@link MatchController} to refresh
   */
  protected final void refreshController() {
    screen.refresh();
  }

  /**
   * Replays the event log and brings the game in line with it.
   *
   * @return true, if the last replayed action is a {@link ResultAction}
   */
  private boolean applyPendingMoves() {
    // A move held back by the previous sync is released first, because this replay may pick a new
    // one.
    clearPendingMove();

    // pending is set below and reset by finish, so a nested replay throws here.
    if (game.pending) {
      throw new TimerException("17");
    }
    game.pendingStartListeners.dispatch(game);
    game.pending = true;
    int i = 0;
    game.tally.undone = 0;
    game.tally.pushed = 0;
    // finish runs in the finally block even if the replay fails.

    int prevLength = eventLog.size;
    boolean wasOver = false;
    try {
      wasOver = replayEvents();
      // Finds the common prefix of the game's queue and the replayed moves. Example: queue 5,
      // replayed 7, first 3 equal gives eventCount 3, and undo runs until at most 3 remain
      // queued.
      int eventCount = Math.min(game.actionQueue.size, pendingMoves.size);
      while (i < eventCount) {
        if (!game.actionQueue.get(i).equals(pendingMoves.get(i))) {
          eventCount = i;
          break;
        }
        i++;
      }
      while (game.actionQueue.size > eventCount) {
        game.undo();
      }
      prevLength = game.actionQueue.size;
      //Replay up to the last non-deferred move; a remote one is held back as pendingMove
      replay:
      {
        // With more replayed moves than queued ones, the newest non-deferred move is searched from
        // the end. If it is remote, it is held as pendingMove and i stops at its index so it is
        // not performed. If it is local, i is one past it. Index 0 is never checked; if no break
        // happens, i becomes the full count.
        if (game.actionQueue.size < pendingMoves.size) {
          P remote = getRemotePlayer();
          for (i = pendingMoves.size - 1; i > 0; i--) {
            Action<P> a = pendingMoves.get(i);
            if (a.getType() == Action.ActionType.DEFERRED) {
              continue;
            }
            if (a.participant == remote) {
              pendingMove = a;
              break replay;
            }
            i++;
            break replay;
          }
        }
        i = pendingMoves.size;
      }
      // performAction can add more than one entry, so the next index follows the queue length
      // rather than adding 1.
      int pastLength = prevLength;
      while (pastLength < i) {
        game.performAction(pendingMoves.get(pastLength));
        pastLength = game.actionQueue.size;
      }
    } finally {
      // Moves below prevLength were already in the game and are released. Non-deferred moves at or
      // above it were passed to the game or kept as pendingMove.
      releaseReplayedMoves(prevLength);
      game.finish();
    }
    // Reached only when the replay did not throw.
    onSynced();
    return wasOver;
  }

  /**
   * Turns every entry of {@link #eventLog} into an action and collects them in
   * {@link #pendingMoves}
   *
   * @return true, if the last replayed action is a {@link ResultAction}
   */
  private boolean replayEvents() {
    Iterator<int[]> iterator = eventLog.iterator();
    while (iterator.hasNext()) {
      int[] values = iterator.next();
      // The first value of each event is the action type id.
      int type = values[0];
      TypedPool<? extends Action<P>> pool = game.factoryById.get(type);
      if (pool == null) {
        throw new TimerException("2: " + type);
      }
      Action<P> instance = pool.obtainTyped();
      // A failed restore returns the instance to its pool before the exception is rethrown.
      instance.active = true;
      try {
        instance.restore(values);
      } catch (Exception e) {
        instance.free();
        throw e;
      }
      onEvent(instance);
      pendingMoves.add(instance);
    }
    return pendingMoves.notEmpty()
        && pendingMoves.peek() instanceof ResultAction;
  }

  /**
   * Releases the replayed moves below the given index and all deferred ones, then clears
   * {@link #pendingMoves}.
   *
   * @param firstKept first index whose non-deferred moves are not released
   */
  private void releaseReplayedMoves(int firstKept) {
    // Deferred moves are always released, even at or above firstKept.
    for (int i = 0; i < this.pendingMoves.size; i += 1) {
      Action<P> a = this.pendingMoves.get(i);
      if (i < firstKept ||
          a.getType() == Action.ActionType.DEFERRED) {
        a.free();
      }
    }
    this.pendingMoves.clear();
  }

  /**
   * Does nothing when no move is held.
   */
  private void clearPendingMove() {
    if (pendingMove == null) {
      return;
    }
    pendingMove.free();
    pendingMove = null;
  }

  /**
   * @param timeLeft remaining time of the time limit
   */
  protected void onTick(long timeLeft) {
  }

  /**
   * @param data the first match record accepted
   */
  protected void applyConfig(D data) {
  }

  /**
   * @param action
   *         action restored from the event log
   */
  protected void onEvent(Action<P> action) {
  }

  /**
   * @return reference to the {@link Participant} entity in the match corresponding to
   * local player
   */
  protected abstract P getLocalPlayer();

  /**
   * @return reference to the {@link Participant} entity in the match corresponding to
   * remote player
   */
  protected abstract P getRemotePlayer();

  /**
   * Called after the replayed moves were applied
   */
  protected void onSynced() {
  }

  /**
   * Called when the time limit runs out
   */
  protected void onTimeout() {
  }

  /**
   * Called on every timeLimitTimer.cancel().
   */
  protected void onTimerStopped() {
  }

  /**
   * Thrown when the match record's protocol or subprotocol doesn't match this client
   */
  public static final class ProtocolError extends TimerException {
  }

  /**
   * Carries the message of a failed send; reset clears it before reuse.
   */
  final class PayloadTask extends PooledRunnable {

    String message;

    private PayloadTask() {
    }

    @Override
    public final void reset() {
      super.reset();
      message = null;
    }

    @Override
    public final void onFailure() {
      refreshController();
    }
  }

  /**
   * Processes incoming match updates
   */
  public final class DataTask extends PooledRunnable {

    D pendingData;

    protected DataTask() {
    }

    /**
     * A task without data only refreshes the controller.
     */
    @Override
    public final void onSuccess() {
      D d = pendingData;
      if (d == null) {
        refreshController();
        return;
      }
      MatchSync.this.handleData(this, d);
    }

    @Override
    public final void onFailure() {
      refreshController();
    }

    /**
     * Clears pendingData so a reused task does not carry an old record.
     */
    @Override
    public final void reset() {
      super.reset();
      pendingData = null;
    }
  }

}
