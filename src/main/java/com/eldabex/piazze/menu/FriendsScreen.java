/*
 * Builds a horizontally scrolling row with one FriendItem per RangeTree node, reached by following
 * next links from the root. Below it sits a row with an invite icon, a play button and an info
 * icon. All items share one touch listener that forwards presses and releases to the touched item.
 * Each time the screen is entered, startAnimation waits half a second and then scrolls so that the
 * first item with its selected flag set is centred. Play and invite taps go out through signals,
 * while the info icon shows a MessagePanel that is built on the first tap and reused after.
 */
package com.eldabex.piazze.menu;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.a.f.stage.MenuStage;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.core.GameScreen;
import com.eldabex.piazze.core.RangeTree;
import com.eldabex.piazze.ui.items.FriendItem;
import com.eldabex.piazze.menus.MessagePanel;

import java.util.Iterator;

/**
 * Scrolling list of FriendItems, one per RangeTree node, with play, invite and info controls below
 * it.
 */
public final class FriendsScreen extends MenuStage.MenuWithBackButton<GameScreen, MenuScreen>
{
	public final SingleArgSignal<FriendsScreen> onPlayRequested = new SingleArgSignal<FriendsScreen>();
	public final SingleArgSignal<FriendsScreen> onInviteRequested = new SingleArgSignal<FriendsScreen>();
	
	/**
	 * Holds the same FriendItems as list, in list order, so centerSelected can search them
	 * directly without walking the actor tree.
	 */
	public final Array<FriendItem> items = new Array<FriendItem>();
	public HorizontalGroup list;
	public Container<ScrollPane> scrollContainer;
	public Image scrollbar;
	public Label titleLabel;
	private ScrollPane scrollPane;
	/**
	 * Starts at 0 and only ever holds the play button's preferred width before widthFor turns it
	 * into that button's cell width.
	 */
	private float maxButtonWidth;
	
	/**
	 * Built once in the constructor, so every startAnimation call reuses the same Runnable.
	 */
	private final Runnable centerRunnable;
	/**
	 * Plays the bonus sound through the game's audio each time it is run.
	 */
	public final Runnable playBonusRunnable;
	private ImageButton inviteIcon;
	private ImageButton infoIcon;
	private TextButton playButton;
	MessagePanel infoPanel;
	public long lastUpdate;
	
	final GameScreen game;
	public final Skin skin;
	final GameViewport strings;
	
	public FriendsScreen (final MenuScreen menu)
	{
		super(menu, MenuScreen.backButtonSize, MenuScreen.backButtonPadding);
		
		this.centerRunnable = () -> centerSelected();
		this.playBonusRunnable = () -> playBonusSound();
		
		this.game = menu.getGame();
		this.skin = this.game.assets.getSkin("textures/Game.json");
		this.strings = this.game.strings;
	}
	
	private void playBonusSound ()
	{
		this.menu.getGame().audio.playSound("sfx/Bonus.ogg");
	}

	public final void startAnimation ()
	{
		// Clearing first drops a delay still pending from an earlier call, so entering twice
		// within half a second leads to one scroll, not two. It also removes any other actions on
		// the pane.
		this.scrollPane.clearActions();
		
		this.scrollPane.addAction(
			Actions.sequence(
				Actions.delay(0.5f),
				Actions.run(this.centerRunnable)
			)
		);
	}
	
	private void centerSelected ()
	{
		// Stops at the first selected item in list order; if no item is selected, the pane is left
		// where it is.
		final Iterator<FriendItem> iterator = this.items.iterator();
		while (iterator.hasNext())
		{
			final FriendItem item = iterator.next();
			
			if (!item.selected)
			{
				continue;
			}
			
			// tmpRect and tmpVector are shared static scratch objects. Their values are read
			// before the pane is touched. The position is taken in the list's coordinates, which
			// are the ones the pane scrolls in.
			final Rectangle area = FriendItem.tmpRect;
			// item.position is given in the item's own coordinates, and localToParentCoordinates
			// moves its corner into the coordinates of the list, the item's parent.
			final Vector2 listPosition = item.localToParentCoordinates(FriendItem.tmpVector.set(item.position.x, item.position.y));
			area.x = listPosition.x;
			area.y = listPosition.y;
			area.width = item.position.width;
			area.height = item.position.height;
			
			// Scroll so that the selected item sits in the middle of the visible area
			this.scrollPane.scrollTo(area.x, area.y, area.width, area.height, true, true);
			
			break;
		}
	}
	
	@Override
	public final void onEnter ()
	{
		// The base enter handling runs before the scroll is scheduled.
		super.onEnter();
		
		this.startAnimation();
	}

	@Override
	public final void onFirstShow ()
	{
		// -------------------------
		// List
		// -------------------------
		
		final RangeTree ranges = this.game.ranks;
		// One listener instance is shared by every item and casts the listener actor, so it may
		// only be attached to FriendItems. Returning true from touchDown is what makes the same
		// item receive the matching touchUp.
		final InputListener itemListener = new InputListener()
		{
			public final boolean touchDown (InputEvent event, float x, float y, int pointer, int button)
			{
				((FriendItem) event.getListenerActor()).pressed();
				return true;
			}
			
			public final void touchUp (InputEvent event, float x, float y, int pointer, int button)
			{
				((FriendItem) event.getListenerActor()).released();
			}
		};
		
		this.list = new HorizontalGroup();
		this.list.space(60f);
		
		// Walks the node chain until next is null, in node order. A null root leaves both list and
		// items empty, and centerSelected then does nothing.
		RangeTree.Node node = ranges.root;
		while (node != null)
		{
			final FriendItem item = new FriendItem(node, this.skin);
			item.setSize(400f, 580f);
			item.badgePad = Value.Fixed.valueOf(60f);
			item.addListener(itemListener);
			this.list.addActor(item);
			this.items.add(item);
			
			node = node.next;
		}
		
		this.scrollPane = new ScrollPane(this.list);
		// Scrolling stays enabled on x and is disabled on y, so the row only scrolls sideways.
		this.scrollPane.setScrollingDisabled(false, true);
		
		final Container<ScrollPane> listContainer = new Container<ScrollPane>(this.scrollPane);
		// The container fills the screen and stretches the pane to its full width, while the
		// height is pinned below.
		listContainer.setFillParent(true);
		listContainer.fillX();
		
		// Fix the container's height
		listContainer.height(750.0f);
		listContainer.padBottom(40.0f);
		this.addActor(listContainer);
		
		// -------------------------
		// Buttons
		// -------------------------
		
		this.playButton = new TextButton(this.strings.get("14"), this.skin);
		this.maxButtonWidth = Math.max(this.maxButtonWidth, this.playButton.getPrefWidth());
		this.playButton.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				FriendsScreen.this.onPlayRequested.dispatch(FriendsScreen.this);
			}
		});
		
		this.inviteIcon = new ImageButton(this.skin, "invite");
		this.inviteIcon.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				FriendsScreen.this.onInviteRequested.dispatch(FriendsScreen.this);
			}
		});
		
		this.infoIcon = new ImageButton(this.skin, "info");
		this.infoIcon.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				// Built on the first tap only; later taps show the same panel again.
				if (FriendsScreen.this.infoPanel == null)
				{
					FriendsScreen.this.infoPanel = new MessagePanel(
						FriendsScreen.this.strings.get("75"),
						FriendsScreen.this.strings.get("15"),
						FriendsScreen.this.game
					);
				}
				
				FriendsScreen.this.infoPanel.show(FriendsScreen.this.menu.stage);
			}
		});
		
		// Only playButton is measured, because the two icons get a fixed width of 160.
		this.maxButtonWidth = MenuScreen.widthFor(this.maxButtonWidth);
		
		final Table buttonTable = new Table(this.skin);
		buttonTable.add(this.inviteIcon)
		.padRight(MenuScreen.spacing * 2.0f)
		.width(80.0f * 2.0f);
		buttonTable.add(this.playButton)
		.width(this.maxButtonWidth);
		buttonTable.add(this.infoIcon)
		.padLeft(MenuScreen.spacing * 2.0f)
		.width(80.0f * 2.0f);

		final Container<Table> buttonContainer = new Container<Table>(buttonTable);
		buttonContainer.setFillParent(true);
		// Anchors the button row to the bottom of the screen, 73 units up.
		buttonContainer.bottom().padBottom(73.0f);
		this.addActor(buttonContainer);
	}
}
