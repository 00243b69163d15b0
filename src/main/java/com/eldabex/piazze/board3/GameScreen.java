/*
 * Builds the play screen on a 1080-square stage: a board of cells and pieces that fades in, corner
 * buttons, two player indicators, a status label, a brief pass message and a set of dialogs. The
 * constructor connects the board's engine signals to private handlers, so the engine decides what
 * appears. Engine start lays out the grid, joins add pieces, a request for a reply shows the
 * yes/no choices, and a reset clears the buttons and any open dialogs. User input flows out
 * through the public signals, which this class only dispatches and never listens to. Two sets
 * record the cells and pieces that were switched on, so all of them can be switched off together.
 */
package com.eldabex.piazze.board3;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectSet;
import com.eldabex.turns.Action;
import com.eldabex.turns.GameEngine;
import com.eldabex.framework.assets.AudioManager;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.a.f.stage.BaseStage;
import com.eldabex.piazze.board2.Board;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.ui.board3.BoardWidget;
import com.eldabex.piazze.menus.BoardOptionsPanel;
import com.eldabex.piazze.menus.ConfirmPanel;
import com.eldabex.piazze.menus.GameOverPanel;
import com.eldabex.piazze.menus.MessagePanel;
import com.eldabex.piazze.menus.PlayerChoicePanel;
import com.eldabex.piazze.menus.ResultsPanel;
import com.eldabex.piazze.view.scene.Backdrop;

import java.util.Iterator;

/**
 * The type argument is the game object given to the constructor, which supplies the assets, audio,
 * strings, styles and board used below.
 */
public final class GameScreen extends BaseStage<com.eldabex.piazze.core.GameScreen> {
   /**
    * Each outgoing signal carries this screen. Exit fires from the leave dialog, from a back press
    * when the board is not active, and from either end panel; confirm fires from the yes button;
    * flag fires from a yes on the give-up dialog.
    */
   public final SingleArgSignal<GameScreen> exitSignal = new SingleArgSignal<>();
   public final SingleArgSignal<GameScreen> confirmSignal = new SingleArgSignal<>();
   public final SingleArgSignal<GameScreen> flagSignal = new SingleArgSignal<>();
   public final SingleArgSignal<GameScreen> dialogDismissedSignal = new SingleArgSignal<>();
   public final SingleArgSignal<GameScreen> retrySignal = new SingleArgSignal<>();
   public final DualArgSignal<GameScreen, Player> playerChosenSignal = new DualArgSignal<>();
   public final DualArgSignal<GameScreen, UndoState> undoSignal = new DualArgSignal<>();

   final UndoState undoState = new UndoState();

	private final Skin skin;
	public final AudioManager audio;
	private final GameViewport strings;

	private final com.eldabex.piazze.board.Board styles;

	/**
	 * Holds exactly the two flags created in the constructor, so a player's index must be 0 or 1
	 * to select one.
	 */
	private final com.badlogic.gdx.utils.Array<BoardWidget> indicators =
			new com.badlogic.gdx.utils.Array<>();

	private final GridLayout layout;

	/**
	 * Holds every cell and every joined player's pieces; isBusy scans its direct children.
	 */
	public com.badlogic.gdx.scenes.scene2d.Group boardGroup;
	private Container<com.badlogic.gdx.scenes.scene2d.Group> boardContainer;

	public WidgetGroup buttonBar;

	private Container<Button> backButton;
	private Container<Button> flagButton;
	private Container<Button> undoButton;
	private Container<ScrollPane> choicePane;
	public Label statusLabel;
	public Container<ScrollPane> statusScroll;
	private Label messageLabel;
	private ScrollPane messageScroll;
	public Container<ScrollPane> messageContainer;

	private PlayerChoicePanel promptDialog;
	private ConfirmPanel leaveDialog;
	ConfirmPanel giveUpDialog;
	public ResultsPanel resultsDialog;
	public BoardOptionsPanel onlineEndDialog;
	private GameOverPanel endDialog;

	/**
	 * Set from the engine hash each time choices are shown, and read back when the "no" button is
	 * pressed.
	 */
	long savedHash;

   final Board board;

	public GameScreen (com.eldabex.piazze.core.GameScreen game) {
		// The 1080 by 1080 size matches GridLayout.boardWidth, so the board group exactly fills it.
		super(game, 1080, 1080);

		this.skin = game.assets.getSkin("textures/Game.json");

		audio = game.audio;
		strings = game.strings;
		styles = game.styles;

		final GameScreen self = this;
		board = game.board;
		// board2.Board extends the raw engine type, so its signals are reached through a typed view.
		final GameEngine<Player> signals = board;
		// Engine events fired before these handlers are added reach nothing on this screen.
		signals.startListeners.add(engine -> self.populateBoard(engine));
		signals.joinHandlers.add((engine, player) -> self.onPlayerJoined(engine, player));
		signals.activateHandlers.add((engine, player) -> self.onPlayerActivated(engine, player));
		signals.deactivateHandlers.add((engine, player) -> self.onPlayerDeactivated(engine, player));
		signals.resetListeners.add(engine -> self.resetBoard(engine));
		signals.awaitReplyHandlers.add((engine, action) -> self.showChoices(engine, action));
      signals.actionEndHandlers.add((engine, action) -> self.onActionPerformed(engine, action));
      signals.actionRemoveHandlers.add((engine, action) -> self.onActionRemoved(engine, action));
      // passSignal is declared on board2.Board itself rather than on the engine view, so it is
      // reached through board.
      board.passSignal.add((engine, player) -> self.showPassMessage(engine, player));

		layout = new GridLayout();

		// Background
		final Backdrop background =
				new Backdrop(game, styles.background);
		// Scene2d draws children in the order they were added, so the backdrop goes first to stay
		// behind everything else.
		stage.addActor(background);

		// Root table
		boardGroup = new com.badlogic.gdx.scenes.scene2d.Group();
		// With padding 0 and boardWidth 1080, both sides come to 0 * 2 + 1080 = 1080.
		boardGroup.setSize(layout.padding * 2 + layout.boardWidth,
				layout.padding * 2 + layout.boardWidth);

		boardContainer = new Container<com.badlogic.gdx.scenes.scene2d.Group>(boardGroup);
		// Set the pane background and pad the table by its insets
		final com.badlogic.gdx.scenes.scene2d.utils.Drawable pane = skin.getDrawable("pane");
		boardContainer.background(pane);
		// Sizes the container to the board group's full side, the same padding * 2 + boardWidth
		// sum.
		boardContainer.size(layout.padding * 2 + layout.boardWidth);

		// The container fills the stage and centres boardContainer inside it.
		WidgetGroup rootContainer = new Container<>(boardContainer);
		rootContainer.setFillParent(true);
		stage.addActor(rootContainer);

		// Button bar
		buttonBar = new WidgetGroup();
		buttonBar.setFillParent(true);
		// With childrenOnly the bar itself takes no touches, so clicks that miss a button still
		// reach the board beneath it.
		buttonBar.setTouchable(Touchable.childrenOnly);
		stage.addActor(buttonBar);

		// Buttons - Back
		final Button backImage = new ImageButton(skin, "back");
		backImage.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public final void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
               // The boolean result is not needed here.
               handleBack();
			}
		});

		backButton = new Container<>(backImage);
		backButton.setFillParent(true);
		// Back sits at the top left. The flag below uses a top pad of 170 (10 + 150 + 10) and the
		// status uses 330 (170 + 150 + 10), which stacks the three with 10-unit gaps.
		backButton.size(150.0F).left().top().pad(10.0F);
		buttonBar.addActor(backButton);

		// Buttons - Flag
		final Button flagImage = new ImageButton(skin, "flag");
		flagImage.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public final void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				// Clicks are ignored unless the board is active.
				if (board.active) {
					giveUpDialog.show(stage);
				}
			}
		});

		// This container is not added to the bar here; showFlagButton adds it and resetBoard
		// removes it.
		flagButton = new Container<>(flagImage);
		flagButton.setFillParent(true);
		flagButton.size(150.0F).left().top()
				.pad(170.0F, 10.0F, 0.0F, 0.0F);

		// Buttons - Undo
		final Button undoImage = new ImageButton(skin, "undo");
		undoImage.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public final void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				// A hash of 0 marks a plain undo, as distinct from the "no" choice, which
				// sends the saved engine hash.
				undoState.hash = 0;
				undoSignal.dispatch(GameScreen.this, undoState);
			}
		});

		// Like the flag, this is added by showUndoButton and removed by resetBoard.
		undoButton = new Container<>(undoImage);
		undoButton.setFillParent(true);
		undoButton.size(150.0F).right().bottom().pad(10.0F);

		// Choices
		final Button noImage = new ImageButton(skin, "no");
		noImage.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public final void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				// The pane is removed before dispatching, so listeners see the choices already
				// gone.
				hideChoices();
				// savedHash was set from engine.hash when the move was proposed, so declining
				// sends that hash back.
				undoState.hash = savedHash;
				undoSignal.dispatch(GameScreen.this, undoState);
			}
		});

		final Button yesImage = new ImageButton(skin, "yes");
		yesImage.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public final void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				hideChoices();
            confirmSignal.dispatch(GameScreen.this);
			}
		});

		final Table choiceTable = new Table();
		choiceTable.add(yesImage).size(150.0F).expand();
		choiceTable.add(noImage).size(150.0F).expand();

		final ScrollPane confirmPane = new ScrollPane(choiceTable, skin);

		choicePane = new Container<>(confirmPane);
		choicePane.setFillParent(true);
		choicePane.size(410.0F, 235.0F).bottom().right()
				.pad(10.0F);

		// Player indicators
		BoardWidget flag = styles.createFlag();
		indicators.add(flag);
		final ScrollPane p0Pane = new ScrollPane(flag, skin);
		// Scrolling is off on both axes, so the pane only frames the flag with the skin's style.
		p0Pane.setScrollingDisabled(true, true);

		final Container p0Container = new Container<>(p0Pane);
		p0Container.setFillParent(true);
		p0Container.size(150.0F).left().bottom()
				.pad(10.0F);

		buttonBar.addActor(p0Container);

		flag = styles.createFlag();
		indicators.add(flag);
		final ScrollPane p1Pane = new ScrollPane(flag, skin);
		p1Pane.setScrollingDisabled(true, true);

		final Container p1Container = new Container<>(p1Pane);
		p1Container.setFillParent(true);
		p1Container.size(150.0F).top()
				.right().pad(10.0F);

		buttonBar.addActor(p1Container);

		// Status label
		statusLabel = new Label(null, skin, "middle-firebrick");
		statusLabel.setAlignment(Align.center);

		final ScrollPane statusPane = new ScrollPane(statusLabel, skin);
		statusPane.setScrollingDisabled(true, true);

		statusScroll = new Container<>(statusPane);
		statusScroll.setFillParent(true);
		statusScroll.size(150.0F).left().top()
				.pad(330.0F, 10.0F, 0.0F, 0.0F);

		// Message label
		messageLabel = new Label(null, skin, "large");

		// The wrapper puts 50 units of padding on every side of the message text inside its pane.
		final Container messageWrapper = new Container<>(messageLabel);
		messageWrapper.pad(50.0F);

		messageScroll = new ScrollPane(messageWrapper, skin);
		messageScroll.setScrollingDisabled(true, true);

		messageContainer = new Container<>(messageScroll);
		// Not added here; showPassMessage adds it to the bar and its action sequence removes it.
		messageContainer.setFillParent(true);

		// Dialogs
		promptDialog = new PlayerChoicePanel(game);
		promptDialog.dispatcher.add(this::onPlayerChosen);

		leaveDialog = new ConfirmPanel(strings.get("73"),
				strings.get("47"), game);
		// Both confirm panels share onConfirmAnswered, which tells them apart by identity.
		leaveDialog.dispatcher.add(this::onConfirmAnswered);

		giveUpDialog = new ConfirmPanel(strings.get("74"),
				strings.get("48"), game);
		giveUpDialog.dispatcher.add(this::onConfirmAnswered);

		resultsDialog = new ResultsPanel(game);

		onlineEndDialog = new BoardOptionsPanel(game);
      onlineEndDialog.dispatcher.add((panel, action) -> onBoardAction(panel, action));

		endDialog = new GameOverPanel(game);
      endDialog.dispatcher.add(this::onEndChoice);
	}

	@Override
	public final void show() {
		super.show();

		com.badlogic.gdx.Gdx.gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
		audio.playMusic("sfx/Game.ogg");

		// The board starts fully transparent until populateBoard fades it in over 0.4 seconds.
		boardContainer.getColor().a = 0;
	}

	public final void highlightCell(com.eldabex.piazze.board2.Cell cell) {
		cell.setActive(true);
      // Every highlighted cell is remembered so that clearCellHighlights can switch it off again.
      highlightedCells.add(cell);
	}

	/**
	 * Switches off every recorded cell and then empties the set, so a second call does nothing.
	 */
	public final void clearCellHighlights() {
      Iterator<com.eldabex.piazze.board2.Cell> iterator = highlightedCells.iterator();
      while (iterator.hasNext()) {
         iterator.next().setActive(false);
      }
      highlightedCells.clear();
	}

	public final void highlightPiece(com.eldabex.piazze.board2.Piece piece) {
		piece.setActive(true);
      this.highlightedPieces.add(piece);
	}

	public final void clearPieceHighlights() {
      Iterator<com.eldabex.piazze.board2.Piece> iterator = highlightedPieces.iterator();
      while (iterator.hasNext()) {
         iterator.next().setActive(false);
      }
      highlightedPieces.clear();
	}

   /**
    * A set keeps a cell that is highlighted twice only once, so each is switched off once.
    */
   private final ObjectSet<com.eldabex.piazze.board2.Cell> highlightedCells = new ObjectSet<>();
   public final ObjectSet<com.eldabex.piazze.board2.Piece> highlightedPieces = new ObjectSet<>();

	@Override
	public final boolean handleBack() {
		// The top popup is closed first, and the result from hideTopPopup then decides the next
		// step. While the board is active, only a negative result opens the leave dialog.
		// Otherwise, a result of zero or below dispatches exit.
		int topPopup = hideTopPopup();

		if (board.active) {
            if (topPopup < 0) {
				leaveDialog.show(stage);
			}
		} else {
            if (topPopup <= 0) {
				exitSignal.dispatch(GameScreen.this);
			}
		}

		// Back is always reported as handled.
		return true;
	}

	public final void onPlayerChosen(PlayerChoicePanel panel, Player player) {
      playerChosenSignal.dispatch(this, player);
	}

	/**
	 * The answer is unboxed, and a "no" from either panel does nothing.
	 */
	public final void onConfirmAnswered(ConfirmPanel panel, Boolean yes) {
		if (panel == leaveDialog) {
			if (yes) {
            exitSignal.dispatch(this);
			}
		} else if (panel == giveUpDialog) {
			if (yes) {
            flagSignal.dispatch(this);
			}
		}
	}

	public final void showUndoButton() {
		// Scene2d's addActor first takes the actor out of its current parent, so repeated calls
		// never add a duplicate; they only move the button to the top.
		buttonBar.addActor(undoButton);
	}

	public final void showFlagButton() {
		buttonBar.addActor(flagButton);
	}

	public final void showPlayerChoice(String heading, String message,
											Player p0, Player p1) {
		promptDialog.setChoices(heading, message, p0, p1, stage);
	}

	@Override
	public final void showMessage(String heading, String message) {
		// Unlike the other dialogs, a fresh panel is built on each call, with its own listener.
		MessagePanel panel = new MessagePanel(game);
		panel.dispatcher.add(this::onDialogDismissed);

		panel.getTitleLabel().setText(heading);
		panel.label.setText(message);
		panel.show(stage);
	}

	public final void onDialogDismissed(MessagePanel panel) {
      dialogDismissedSignal.dispatch(this);
	}

	public final void showGameOver(String heading, String message,
												 com.badlogic.gdx.scenes.scene2d.utils.Drawable drawable, boolean won) {
		// The win or defeat sound starts before the panel is filled and shown.
		playResultSound(won);

		endDialog.getTitleLabel().setText(heading);
		endDialog.messageLabel.setText(message);
		endDialog.image.setDrawable(drawable);
		endDialog.show(stage);
	}

	public final void onEndChoice(GameOverPanel panel, GameOverPanel.ResultAction action) {
		switch (action) {
			case EXIT_TO_MENU:
            exitSignal.dispatch(GameScreen.this);
				break;

			case RETRY:
            retrySignal.dispatch(GameScreen.this);
				break;
		}
	}

	/**
	 * Only exit to menu is acted on; every other option is ignored.
	 */
	private void onBoardAction(BoardOptionsPanel panel,
                              BoardOptionsPanel.BoardAction action) {
      switch (action) {
         case EXIT_TO_MENU:
            exitSignal.dispatch(GameScreen.this);
            break;

         default:
            break;
      }
   }

	public final void playResultSound(boolean won) {
		audio.playSound(won ? "sfx/Victory.ogg" : "sfx/Defeat.ogg");
	}

	public final void hideChoices() {
		// Scene2d's remove does nothing for an actor without a parent, so this is harmless when
		// the pane is not showing.
		choicePane.remove();
	}

	public final void hideStatus() {
		statusScroll.remove();
	}

	/**
	 * True while a piece on the board still runs its actions, e.g. glides to its new cell.
	 */
	public final boolean isBusy() {
		// Only direct children are checked, meaning the cells and pieces added in populateBoard
		// and onPlayerJoined.
		final com.badlogic.gdx.utils.SnapshotArray<com.badlogic.gdx.scenes.scene2d.Actor> children = boardGroup.getChildren();
		for (int i = 0; i < children.size; ++i) {
			if (children.get(i).hasActions()) {
				return true;
			}
		}
		return false;
	}

   /**
    * One instance is reused for every undo dispatch, and its hash is overwritten each time.
    * Listeners should read it during the dispatch.
    */
   public final static class UndoState {
      public long hash;
   }

	private void populateBoard(GameEngine<Player> engine) {
		// Lay the cells out on the 8x8 grid
		for (int row = 0; row < layout.rows; ++row) {
			for (int col = 0; col < layout.columns; ++col) {
				final com.eldabex.piazze.board2.Cell cell = board.getCell(row, col);

				// The cellBounds rectangle is scratch space, overwritten for each cell. For example, col
				// 3 and row 5 give x = 0 + 135 * 3 = 405 and y = 0 + 135 * 5 = 675, each 135 wide.
				layout.cellBounds.x = layout.padding + layout.cellSize * col;
				layout.cellBounds.y = layout.padding + layout.cellSize * row;
				layout.cellBounds.width = layout.cellSize;
				layout.cellBounds.height = layout.cellSize;

				cell.setBounds(layout.cellBounds.x, layout.cellBounds.y, layout.cellBounds.width,
						layout.cellBounds.height);
            // A centred origin makes any scaling or rotation of the cell pivot on its middle.
            cell.setOrigin(Align.center);

				boardGroup.addActor(cell);
			}
		}

		// Clearing first stops a repeated start from stacking a second fade on a running one.
		boardContainer.clearActions();
		boardContainer.addAction(Actions.fadeIn(0.4f, Interpolation.fade));
	}

	private void onPlayerJoined(GameEngine<Player> engine, Player player) {
		// The indicator in the player's index slot is bound to that player and then refreshed.
		indicators.get(player.index).target = player;
		indicators.get(player.index).update();
		stage.addActor(player);

		int n = player.pieces.size;
		for (int i = 0; i < n; ++i) {
			// Pieces go into boardGroup, so their running actions make isBusy return true.
			boardGroup.addActor(player.getPiece(i));
		}
	}

	private void onPlayerActivated(GameEngine<Player> engine, Player player) {
		// Update indicator
		final BoardWidget indicator = indicators.get(player.index);
		// A slot that no player has joined yet keeps its current display.
		if (indicator.target != null) {
			indicator.show(indicator.target.ready);
		}
	}

	private void onPlayerDeactivated(GameEngine<Player> engine, Player player) {
		indicators.get(player.index).update();
	}

	private void onActionRemoved(GameEngine<Player> engine,
										  Action<Player> action) {
		// Any pending yes/no choice is withdrawn once the action is removed.
		hideChoices();
	}

   private void onActionPerformed(GameEngine<Player> engine,
											Action<Player> action) {
		// Once the action has been performed, the choices no longer apply.
		hideChoices();
	}

	private void showPassMessage(GameEngine<Player> engine, Player player) {
      audio.playSound("sfx/Bonus.ogg");

		final String message = strings.get("102");

		// Clearing lets a new pass restart the sequence, which runs about 1.2 seconds: alpha 0 at
		// once, a 0.1 fade in, a 1 second hold, a 0.1 fade out, then removal.
		messageContainer.clearActions();
		messageLabel.setText(message);
		// Invalidating makes the pane lay out again for the size of the new text.
		messageScroll.invalidate();
		messageContainer.addAction(Actions.sequence(Actions.alpha(0, 0, null),
				Actions.fadeIn(0.1f, Interpolation.fade),
				Actions.delay(1),
				Actions.fadeOut(0.1f, Interpolation.fade),
				Actions.removeActor()));

		buttonBar.addActor(messageContainer);
	}

	private void resetBoard(GameEngine<Player> engine) {
		hideChoices();

		undoButton.remove();
		flagButton.remove();

		// Remove every open dialog from the stage root; removal shifts the rest down
		final com.badlogic.gdx.utils.Array<com.badlogic.gdx.scenes.scene2d.Actor> children = stage.getActors();
		for (int i = 0; i < children.size; ++i) {
			final com.badlogic.gdx.scenes.scene2d.Actor child = children.get(i);
			// Only Dialog instances are removed, so the backdrop, the board and the button bar
			// stay on the stage.
			if (child instanceof com.badlogic.gdx.scenes.scene2d.ui.Dialog) {
				child.remove();
				--i;
			}
		}

		hideStatus();
	}

	private void showChoices(GameEngine<Player> engine, Action<Player> action) {
		// The hash is stored so a later "no" can send it back in the undo state.
		savedHash = engine.hash;

		choicePane.clearActions();
		// The pane becomes transparent at once and then fades to full over 0.2 seconds; clearing
		// first restarts the fade if choices are requested again.
		choicePane.addAction(Actions.sequence(Actions.alpha(0, 0, null),
				Actions.alpha(1, 0.2f, null)));
		buttonBar.addActor(choicePane);
	}
}
