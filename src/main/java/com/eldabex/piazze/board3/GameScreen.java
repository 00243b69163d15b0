package com.eldabex.piazze.board3;

import com.badlogic.gdx.math.f;
import com.badlogic.gdx.scenes.scene2d.a.a_2;
import com.badlogic.gdx.scenes.scene2d.i;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.c;
import com.badlogic.gdx.scenes.scene2d.ui.g;
import com.badlogic.gdx.scenes.scene2d.ui.h;
import com.badlogic.gdx.scenes.scene2d.ui.k;
import com.badlogic.gdx.scenes.scene2d.ui.m;
import com.badlogic.gdx.utils.z;
import com.eldabex.turns.Action;
import com.eldabex.turns.GameEngine;
import com.eldabex.framework.assets.AudioManager;
import com.eldabex.framework.services.Localization;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.a.f.stage.BaseStage;
import com.eldabex.piazze.board.Board;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.core.PiazzeGame;
import com.eldabex.piazze.board.Assets;
import com.eldabex.piazze.resources.LevelProvider;
import com.eldabex.piazze.menus.BoardOptionsPanel;
import com.eldabex.piazze.menus.ConfirmPanel;
import com.eldabex.piazze.menus.GameOverPanel;
import com.eldabex.piazze.menus.MessagePanel;
import com.eldabex.piazze.menus.PlayerChoicePanel;
import com.eldabex.piazze.menus.ResultsPanel;
import com.eldabex.piazze.ui.widgets.Background;

import java.util.Iterator;

/**
 * Game board screen: lays the 8x8 cells into a 1080-square group, keeps two player indicators, and
 * turns button presses and dialog answers into signals.
 */
public final class GameScreen extends BaseStage<PiazzeGame> {
   public final SingleArgSignal<GameScreen> exitSignal = new SingleArgSignal<>();
   public final SingleArgSignal<GameScreen> confirmSignal = new SingleArgSignal<>();
   public final SingleArgSignal<GameScreen> flagSignal = new SingleArgSignal<>();
   public final SingleArgSignal<GameScreen> dialogDismissedSignal = new SingleArgSignal<>();
   public final SingleArgSignal<GameScreen> retrySignal = new SingleArgSignal<>();
   public final DualArgSignal<GameScreen, Player> tileSelectedSignal = new DualArgSignal<>();
   public final DualArgSignal<GameScreen, UndoState> undoSignal = new DualArgSignal<>();

   final UndoState undoState = new UndoState();

	private final g skin;
	public final AudioManager audio;
	private final Localization strings;

	private final LevelProvider levelProvider;

	private final com.badlogic.gdx.utils.a_2<PlayerIndicator> pieceActors =
			new com.badlogic.gdx.utils.a_2<>();

	private final GridLayout layout;

	private com.badlogic.gdx.scenes.scene2d.e stage2;
	private c<com.badlogic.gdx.scenes.scene2d.e> rootTable;

	public m buttonBar;

	private c<Button> backButton;
	private c<Button> flagButton;
	private c<Button> undoButton;
	private c<ScrollPane> choicePane;
	public Label statusLabel;
	public c<ScrollPane> statusScroll;
	private Label messageLabel;
	private ScrollPane messageScroll;
	public c<ScrollPane> messageContainer;

	private PlayerChoicePanel promptDialog;
	private ConfirmPanel flagDialog;
	ConfirmPanel confirmDialog;
	public ResultsPanel menuDialog;
	public BoardOptionsPanel lostDialog;
	private GameOverPanel endDialog;

	long savedTime;

   final Board board;

	public GameScreen (PiazzeGame game) {
		// The 1080 by 1080 size matches GridLayout.cellWidth, so the board group exactly fills it.
		super(game, 1080, 1080);

		final Assets assets = (Assets) game.assets;
		this.skin = assets.getSkin("textures/Game.json");

		audio = game.audio;
		strings = game.viewport;
		levelProvider = game.rankingService;

		// Listeners go through this alias, so every board signal reaches this same screen
		// instance.
		final GameScreen self = this;
		board = game.ratingPanel;
		board.startedSignal.add(engine -> self.populateBoard(engine));
		board.playerAddedSignal.add((engine, player) -> self.onPieceAdded(engine, player));
		board.playerUpdatedSignal.add((engine, player) -> self.onPieceMoved(engine, player));
		board.playerDeselectedSignal.add((engine, player) -> self.onPieceDeselected(engine, player));
		board.resetSignal.add(engine -> self.resetBoard(engine));
		board.moveProposedSignal.add((engine, action) -> self.onLostChoice(engine, action));
      board.retryRequestedSignal.add((engine, action) -> self.onRetryRequested(engine, action));
      board.hintRequestedSignal.add((engine, action) -> self.onHintRequested(engine, action));
      board.boardToPlayerMap.add((engine, player) -> self.showBonusMessage(engine, player));

		layout = new GridLayout();

		// Background
		final Background background =
				new Background(game, levelProvider.background);
		stage.a(background);

		// Root table
		stage2 = new com.badlogic.gdx.scenes.scene2d.e();
		// With padding 0 and cellWidth 1080, both sides come to 0 * 2 + 1080 = 1080.
		stage2.c(layout.padding * 2 + layout.cellWidth,
				layout.padding * 2 + layout.cellWidth);

		rootTable = new c<com.badlogic.gdx.scenes.scene2d.e>(stage2);
		// Set the pane background and pad the table by its insets
		final com.badlogic.gdx.scenes.scene2d.b.g pane = skin.c("pane");
		// Padding is recomputed only when the pane drawable changes; a null pane resets all four
		// sides to the shared zero value instead of reading insets.
		if (rootTable.B != pane) {
			rootTable.B = pane;
			if (pane == null) {
				final k.a_2 zero = k.a;
				if (zero == null) {
					throw new IllegalArgumentException("pad cannot be null.");
				}
				rootTable.w = zero;
				rootTable.x = zero;
				rootTable.y = zero;
				rootTable.z = zero;
			} else {
				rootTable.c(pane.c(), pane.a(), pane.d(), pane.b());
			}
			rootTable.j_();
		}
		rootTable.f(layout.padding * 2 + layout.cellWidth);

		m rootContainer = new c<>(rootTable);
		rootContainer.ad_2 = true;
		stage.a(rootContainer);

		// Button bar
		buttonBar = new m();
		buttonBar.ad_2 = true;
		buttonBar.d_4 = i.c;
		stage.a(buttonBar);

		// Buttons - Back
		final Button backImage = new ImageButton(skin, "back");
		backImage.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
			@Override
			public final void a(com.badlogic.gdx.scenes.scene2d.f event) {
               hasPopups();
			}
		});

		backButton = new c<>(backImage);
		backButton.ad_2 = true;
		backButton.f(150.0F).s().i_().g(10.0F);
		buttonBar.b(backButton);

		// Buttons - Flag
		final Button flagImage = new ImageButton(skin, "flag");
		flagImage.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
			@Override
			public final void a(com.badlogic.gdx.scenes.scene2d.f event) {
				// Outside flag mode this button does nothing.
				if (board.flagMode) {
					confirmDialog.b(stage);
				}
			}
		});

		flagButton = new c<>(flagImage);
		flagButton.ad_2 = true;
		flagButton.f(150.0F).s().i_()
				.c(170.0F, 10.0F, 0.0F, 0.0F);

		// Buttons - Undo
		final Button undoImage = new ImageButton(skin, "undo");
		undoImage.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
			@Override
			public final void a(com.badlogic.gdx.scenes.scene2d.f event) {
				// A timestamp of 0 marks a plain undo, as distinct from the "no" choice, which
				// sends the saved engine hash.
				undoState.timestamp = 0;
				undoSignal.dispatch(GameScreen.this, undoState);
			}
		});

		undoButton = new c<>(undoImage);
		undoButton.ad_2 = true;
		undoButton.f(150.0F).u().t().g(10.0F);

		// Choices
		final Button noImage = new ImageButton(skin, "no");
		noImage.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
			@Override
			public final void a(com.badlogic.gdx.scenes.scene2d.f event) {
				hideChoices();
				// savedTime was set from engine.hash when the move was proposed, so declining
				// sends that hash back.
				undoState.timestamp = savedTime;
				undoSignal.dispatch(GameScreen.this, undoState);
			}
		});

		final Button yesImage = new ImageButton(skin, "yes");
		yesImage.a(new com.badlogic.gdx.scenes.scene2d.b.e() {
			@Override
			public final void a(com.badlogic.gdx.scenes.scene2d.f event) {
				hideChoices();
            confirmSignal.dispatch(GameScreen.this);
			}
		});

		final h choiceTable = new h();
		choiceTable.e(yesImage).a(150.0F).c();
		choiceTable.e(noImage).a(150.0F).c();

		final ScrollPane confirmPane = new ScrollPane(choiceTable, skin);

		choicePane = new c<>(confirmPane);
		choicePane.ad_2 = true;
		choicePane.e(410.0F, 235.0F).t().u()
				.g(10.0F);

		// Player indicators
		PlayerIndicator piece = levelProvider.createFlag();
		// Indicators are fetched later by player.index, so the first one added here belongs to
		// index 0 and the second to index 1.
		pieceActors.a(piece);
		final ScrollPane p0_btn = new ScrollPane(piece, skin);
		p0_btn.a(true, true);

		final c p0_container = new c<>(p0_btn);
		p0_container.ad_2 = true;
		p0_container.f(150.0F).s().t()
				.g(10.0F);

		buttonBar.b(p0_container);

		piece = levelProvider.createFlag();
		pieceActors.a(piece);
		final ScrollPane p1_btn = new ScrollPane(piece, skin);
		p1_btn.a(true, true);

		final c p1_container = new c<>(p1_btn);
		p1_container.ad_2 = true;
		p1_container.f(150.0F).i_()
				.u().g(10.0F);

		buttonBar.b(p1_container);

		// Status label
		statusLabel = new Label(null, skin, "middle-firebrick");
		statusLabel.d(1);

		final ScrollPane ai_pane = new ScrollPane(statusLabel, skin);
		ai_pane.a(true, true);

		statusScroll = new c<>(ai_pane);
		statusScroll.ad_2 = true;
		statusScroll.f(150.0F).s().i_()
				.c(330.0F, 10.0F, 0.0F, 0.0F);

		// Message label
		messageLabel = new Label(null, skin, "large");

		final c messageWrapper = new c<>(messageLabel);
		messageWrapper.g(50.0F);

		messageScroll = new ScrollPane(messageWrapper, skin);
		messageScroll.a(true, true);

		messageContainer = new c<>(messageScroll);
		messageContainer.ad_2 = true;

		// Dialogs
		promptDialog = new PlayerChoicePanel(game);
		promptDialog.dispatcher.add(this::onCellSelected);

		flagDialog = new ConfirmPanel(strings.get("73"),
				strings.get("47"), game);
		flagDialog.dispatcher.add(this::onFlagToggled);

		confirmDialog = new ConfirmPanel(strings.get("74"),
				strings.get("48"), game);
		confirmDialog.dispatcher.add(this::onFlagToggled);

		menuDialog = new ResultsPanel(game);

		lostDialog = new BoardOptionsPanel(game);
      lostDialog.dispatcher.add((panel, action) -> onBoardAction(panel, action));

		endDialog = new GameOverPanel(game);
      endDialog.dispatcher.add(this::onEndChoice);
	}

	@Override
	public final void hide() {
		super.hide();

		com.badlogic.gdx.g.g.a(1.0F, 1.0F, 1.0F, 1.0F);
		audio.playMusic("sfx/Game.ogg");

		rootTable.p.a = 0;
	}

	public final void highlightCell(com.eldabex.piazze.board2.Cell cell) {
		cell.b(true);
      // Every highlighted cell is remembered so that onFadeComplete can switch it off again.
      highlightedPieces.b(cell);
	}

	public final void onFadeComplete() {
      // Flags are cleared while iterating, and the set is emptied only afterwards, not during
      // iteration.
      Iterator<com.eldabex.piazze.board2.Cell> iterator = highlightedPieces.c();
      while (iterator.hasNext()) {
         iterator.next().b(false);
      }
      highlightedPieces.a();
	}

	public final void highlightPiece(com.eldabex.piazze.board2.Piece piece) {
		piece.b(true);
      this.marks.b(piece);
	}

	public final void clearMarks() {
      Iterator<com.eldabex.piazze.board2.Piece> iterator = marks.c();
      while (iterator.hasNext()) {
         iterator.next().b(false);
      }
      marks.a();
	}

   /**
    * These initializers run before the constructor body, even though they are declared after the
    * methods that use them.
    */
   private final z<com.eldabex.piazze.board2.Cell> highlightedPieces = new z<>();
   public final z<com.eldabex.piazze.board2.Piece> marks = new z<>();

	@Override
	public final boolean hasPopups() {
		int popups = popupCount();

		if (board.flagMode) {
            if (popups < 0) {
				flagDialog.b(stage);
			}
		} else {
            // Outside flag mode, exit happens only while no popup is open.
            if (popups <= 0) {
				exitSignal.dispatch(GameScreen.this);
			}
		}

		return true;
	}

	public final void onCellSelected(PlayerChoicePanel panel, Player player) {
      tileSelectedSignal.dispatch(this, player);
	}

	/**
	 * Both confirm panels share this handler and are told apart by identity. A null answer throws
	 * when it is unboxed.
	 */
	public final void onFlagToggled(ConfirmPanel panel, Boolean yes) {
		if (panel == flagDialog) {
			if (yes) {
            exitSignal.dispatch(this);
			}
		} else if (panel == confirmDialog) {
			if (yes) {
            flagSignal.dispatch(this);
			}
		}
	}

	public final void showUndoButton() {
		buttonBar.b(undoButton);
	}

	public final void showFlagButton() {
		buttonBar.b(flagButton);
	}

	public final void showDetails(String heading, String message,
											Player p0, Player p1) {
		promptDialog.setChoices(heading, message, p0, p1, stage);
	}

	@Override
	public final void onEvent(String heading, String message) {
		// A fresh panel with its own listener is built for every event, so panels are never
		// reused.
		MessagePanel tmp = new MessagePanel(game);
		tmp.dispatcher.add(this::onDialogDismissed);

		tmp.titleLabel.a(heading);
		tmp.messageLabel.a(message);
		tmp.b(stage);
	}

	public final void onDialogDismissed(MessagePanel panel) {
      dialogDismissedSignal.dispatch(this);
	}

	public final void showChoiceDialog(String heading, String message,
												 com.badlogic.gdx.scenes.scene2d.b.g drawable, boolean isPlayer0) {
		// true plays the victory sound, false the defeat sound.
		playResultSound(isPlayer0);

		endDialog.titleLabel.a(heading);
		endDialog.messageLabel.a(message);
		endDialog.icon.a(drawable);
		endDialog.b(stage);
	}

	/**
	 * Actions other than these two are ignored.
	 */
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

	private void onBoardAction(BoardOptionsPanel panel,
                              BoardOptionsPanel.BoardAction action) {
      // Only exiting to the menu is handled; every other action falls through.
      switch (action) {
         case EXIT_TO_MENU:
            exitSignal.dispatch(GameScreen.this);
            break;

         default:
            break;
      }
   }

	public final void playResultSound(boolean isPlayer0) {
		audio.playSound(isPlayer0 ? "sfx/Victory.ogg" : "sfx/Defeat.ogg");
	}

	public final void hideChoices() {
		choicePane.b();
	}

	public final void hideStatus() {
		statusScroll.b();
	}

   /**
    * One instance is reused for every undo dispatch, and its timestamp is overwritten each time.
    * Listeners should read it during the dispatch.
    */
   public final static class UndoState {
      public long timestamp;
   }

	private void populateBoard(GameEngine<Player> engine) {
		// Lay the cells out on the 8x8 grid
		for (int row = 0; row < 8; ++row) {
			for (int col = 0; col < 8; ++col) {
				final com.eldabex.piazze.board2.Cell cell = board.getCell(row, col);

				// The grid rectangle is scratch space, overwritten for each cell. For example, col
				// 3 and row 5 give x = 0 + 135 * 3 = 405 and y = 0 + 135 * 5 = 675, each 135 wide.
				layout.grid.g = layout.padding + layout.cellSpacing * col;
				layout.grid.h = layout.padding + layout.cellSpacing * row;
				layout.grid.i = layout.cellSpacing;
				layout.grid.j = layout.cellSpacing;

				cell.a(layout.grid.g, layout.grid.h, layout.grid.i,
						layout.grid.j);
            cell.c(1);

				stage2.b(cell);
			}
		}

		rootTable.c();
		rootTable.a(a_2.b(0.4f, f.e));
	}

	private void onPieceAdded(GameEngine<Player> engine, Player player) {
		pieceActors.a(player.index).update();
		stage.a(player);

		// The piece count is read once, before the loop adds the pieces to the board group.
		int n = player.pieces.b;
		for (int i = 0; i < n; ++i) {
			stage2.b(player.getPiece(i));
		}
	}

	private void onPieceMoved(GameEngine<Player> engine, Player player) {
		// Update indicator
		final PlayerIndicator button = pieceActors.a(player.index);
		// An indicator with no target is left unchanged.
		if (button.target != null) {
			button.show(button.target.state);
		}
	}

	private void onPieceDeselected(GameEngine<Player> engine, Player player) {
		pieceActors.a(player.index).update();
	}

	private void onHintRequested(GameEngine<Player> engine,
										  Action<Player> action) {
		hideChoices();
	}

   private void onRetryRequested(GameEngine<Player> engine,
											Action<Player> action) {
		hideChoices();
	}

	private void showBonusMessage(GameEngine<Player> engine, Player player) {
      audio.playSound("sfx/Bonus.ogg");

		final String message = strings.get("102");

		messageContainer.c();
		messageLabel.a(message);
		messageScroll.h_();
		messageContainer.a(a_2.a(a_2.a(0, 0, null),
				a_2.b(0.1f, f.e),
				a_2.a(1),
				a_2.a(0.1f, f.e),
				a_2.a()));

		buttonBar.b(messageContainer);
	}

	private void resetBoard(GameEngine<Player> engine) {
		hideChoices();

		undoButton.b();
		flagButton.b();

		// Remove every open dialog from the stage root; removal shifts the rest down
		final com.badlogic.gdx.utils.a_2<com.badlogic.gdx.scenes.scene2d.b_2> children = stage.d.q_3;
		// Dialogs are removed from the live child list, so the index is stepped back after each
		// removal to avoid skipping the next child.
		for (int i = 0; i < children.b; ++i) {
			final com.badlogic.gdx.scenes.scene2d.b_2 child = children.a(i);
			if (child instanceof com.badlogic.gdx.scenes.scene2d.ui.d) {
				child.b();
				--i;
			}
		}

		hideStatus();
	}

	private void onLostChoice(GameEngine<Player> engine, Action<Player> action) {
		// The hash is kept so that the "no" button can send it back through undoSignal.
		savedTime = engine.hash;

		choicePane.c();
		choicePane.a(a_2.a(a_2.a(0, 0, null),
				a_2.a(1, 0.2f, null)));
		buttonBar.b(choicePane);
	}
}
