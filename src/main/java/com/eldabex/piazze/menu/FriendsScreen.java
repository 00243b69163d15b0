package com.eldabex.piazze.menu;

import com.badlogic.gdx.math.l;
import com.badlogic.gdx.math.m;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.b.e;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.f;
import com.badlogic.gdx.scenes.scene2d.ui.k;
import com.badlogic.gdx.utils.a_2;
import com.eldabex.engine.text.Localization;
import com.eldabex.a.f.stage.MenuStage;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.board.Assets;
import com.eldabex.piazze.core.GameScreen;
import com.eldabex.piazze.core.RangeTree;
import com.eldabex.piazze.ui.items.FriendItem;
import com.eldabex.piazze.menus.MessagePanel;

import java.util.Iterator;

/**
 * Scrolling list of FriendItems, one per RangeTree node, with invite and info controls below it.
 */
public final class FriendsScreen extends MenuStage.MenuWithBackButton<GameScreen, MenuScreen>
{
	public final SingleArgSignal<FriendsScreen> onInviteRequested = new SingleArgSignal<FriendsScreen>();
	public final SingleArgSignal<FriendsScreen> onInfoRequested = new SingleArgSignal<FriendsScreen>();
	
	public final a_2<FriendItem> items = new a_2<FriendItem>();
	public com.badlogic.gdx.scenes.scene2d.ui.e list;
	public Container<ScrollPane> scrollContainer;
	public f scrollbar;
	public Label titleLabel;
	private ScrollPane scrollPane;
	private float maxButtonWidth;
	
	private final Runnable centerRunnable;
	public final Runnable playBonusRunnable;
	private ImageButton inviteIcon;
	private ImageButton infoIcon;
	private TextButton inviteButton;
	MessagePanel infoPanel;
	public long lastUpdate;
	
	final GameScreen game;
	public final Skin skin;
	final Localization strings;
	
	public FriendsScreen (final MenuScreen menu)
	{
		super(menu, MenuScreen.buttonWidth, MenuScreen.padding);
		
		// Both runnables are built once, so every startAnimation run queues the same instance.
		this.centerRunnable = () -> centerSelected();
		this.playBonusRunnable = () -> playBonusSound();
		
		this.game = menu.getGame();
		this.skin = ((Assets) this.game.assets).getSkin("textures/Game.json");
		this.strings = this.game.localization;
	}
	
	private void playBonusSound ()
	{
		((GameScreen) this.menu.getGame()).sounds.play("sfx/Bonus.ogg");
	}

	/**
	 * scrollPane is assigned in onFirstShow. Calling this before then fails on null.
	 */
	public final void startAnimation ()
	{
		this.scrollPane.c();
		
		this.scrollPane.a(
			Actions.a(
				Actions.a(0.5f),
				Actions.a(this.centerRunnable)
			)
		);
	}
	
	/**
	 * Centers only the first selected item. If none is selected, the scroll position is left
	 * unchanged.
	 */
	private void centerSelected ()
	{
		final Iterator<FriendItem> iterator = this.items.h();
		while (iterator.hasNext())
		{
			final FriendItem item = iterator.next();
			
			if (!item.selected)
			{
				continue;
			}
			
			// tmpRect and tmpVector are shared static scratch objects. Their values are copied
			// into locals before the pane is touched.
			final l area = FriendItem.tmpRect;
			final m stagePosition = item.e(FriendItem.tmpVector.a(item.position.x, item.position.y));
			area.g = stagePosition.d;
			area.h = stagePosition.e;
			area.i = item.position.width;
			area.j = item.position.height;
			
			final ScrollPane pane = this.scrollPane;
			final float x = area.g;
			final float y = area.h;
			final float width = area.i;
			final float height = area.j;
			
			// Scroll so that the selected item sits in the middle of the visible area
			pane.f_();
			// Horizontal: x - viewWidth/2 + width/2, clamped to 0..H. E.g. x = 1000, view 800,
			// item 400 gives 800.
			pane.D = com.badlogic.gdx.math.g.a(x - pane.u.i / 2.0f + width / 2.0f, 0.0f, pane.H);
			// Vertical position is inverted against pane.I. E.g. I = 2000, y = 500, view 750, item
			// 580 gives 2000 - 500 + 375 - 290 = 1585, within 0..2000.
			pane.E = com.badlogic.gdx.math.g.a(pane.I - y + pane.u.j / 2.0f - height / 2.0f, 0.0f, pane.I);
			
			break;
		}
	}
	
	@Override
	public final void onEnter ()
	{
		super.onEnter();
		
		this.startAnimation();
	}

	@Override
	public final void onFirstShow ()
	{
		// -------------------------
		// List
		// -------------------------
		
		final RangeTree ranges = this.game.rewardTable;
		final InputListener itemListener = new InputListener()
		{
			// Returning true claims the touch, so the matching release callback below is
			// delivered.
			public final boolean a (InputEvent event, float x, float y, int pointer, int button)
			{
				((FriendItem) event.c).pressed();
				return true;
			}
			
			public final void b (InputEvent event, float x, float y, int pointer, int button)
			{
				((FriendItem) event.c).released();
			}
		};
		
		this.list = new com.badlogic.gdx.scenes.scene2d.ui.e();
		this.list.t_4 = 60f;
		
		// Follows next links from root. An empty tree leaves both the list and items empty.
		RangeTree.Node node = ranges.root;
		while (node != null)
		{
			final FriendItem item = new FriendItem(node, this.skin);
			item.e(400f, 580f);
			item.avatarSize = k.a_2.a(60f);
			item.a(itemListener);
			this.list.b(item);
			this.items.a(item);
			
			node = node.next;
		}
		
		this.scrollPane = new ScrollPane(this.list);
		this.scrollPane.a(false, true);
		
		final Container<ScrollPane> listContainer = new Container<ScrollPane>(this.scrollPane);
		listContainer.ad_2 = true;
		listContainer.A = 1.0f;
		
		// Fix the container's height
		final k.a_2 height = k.a_2.a(750.0f);
		if (height == null)
		{
			throw new IllegalArgumentException("height cannot be null.");
		}
		listContainer.t = height;
		listContainer.u = height;
		listContainer.v = height;
		listContainer.h(40.0f);
		this.setContent(listContainer);
		
		// -------------------------
		// Buttons
		// -------------------------
		
		this.inviteButton = new TextButton(this.strings.get("14"), this.skin);
		this.maxButtonWidth = Math.max(this.maxButtonWidth, this.inviteButton.n());
		this.inviteButton.a(new e()
		{
			public final void a (final InputEvent event)
			{
				FriendsScreen.this.onInviteRequested.dispatch(FriendsScreen.this);
			}
		});
		
		this.inviteIcon = new ImageButton(this.skin, "invite");
		this.inviteIcon.a(new e()
		{
			public final void a (final InputEvent event)
			{
				FriendsScreen.this.onInfoRequested.dispatch(FriendsScreen.this);
			}
		});
		
		this.infoIcon = new ImageButton(this.skin, "info");
		this.infoIcon.a(new e()
		{
			public final void a (final InputEvent event)
			{
				// The info panel is created on first tap and reused afterwards.
				if (FriendsScreen.this.infoPanel == null)
				{
					FriendsScreen.this.infoPanel = new MessagePanel(
						FriendsScreen.this.strings.get("75"),
						FriendsScreen.this.strings.get("15"),
						FriendsScreen.this.game
					);
				}
				
				FriendsScreen.this.infoPanel.show(FriendsScreen.this.stage);
			}
		});
		
		// Only inviteButton is measured, because the two icons get a fixed width of 160.
		this.maxButtonWidth = MenuScreen.widthFor(this.maxButtonWidth);
		
		final Table buttonTable = new Table(this.skin);
		buttonTable.e(this.inviteIcon)
		.f(MenuScreen.spacing * 2.0f)
		.b(80.0f * 2.0f);
		buttonTable.e(this.inviteButton)
		.b(this.maxButtonWidth);
		buttonTable.e(this.infoIcon)
		.d(MenuScreen.spacing * 2.0f)
		.b(80.0f * 2.0f);

		final Container<Table> buttonContainer = new Container<Table>(buttonTable);
		buttonContainer.ad_2 = true;
		buttonContainer.t().h(73.0f);
		this.setContent(buttonContainer);
	}
}
