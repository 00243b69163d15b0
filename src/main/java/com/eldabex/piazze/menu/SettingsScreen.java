package com.eldabex.piazze.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.b.d;
import com.badlogic.gdx.scenes.scene2d.b.e;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.eldabex.engine.text.Localization;
import com.eldabex.a.f.stage.MenuStage;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.board.Assets;
import com.eldabex.piazze.core.GameScreen;

/**
 * Settings page with a volume slider, a sound checkbox, three tab buttons and three action
 * buttons. Each control reports through its own signal.
 */
public final class SettingsScreen extends MenuStage.MenuWithBackButton<GameScreen, MenuScreen>
{
	public final DualArgSignal<SettingsScreen, Integer> onVolumeChanged = new DualArgSignal<SettingsScreen, Integer>();
	public final SingleArgSignal<SettingsScreen> onFirstTab = new SingleArgSignal<SettingsScreen>();
	public final SingleArgSignal<SettingsScreen> onSecondTab = new SingleArgSignal<SettingsScreen>();
	public final SingleArgSignal<SettingsScreen> onThirdTab = new SingleArgSignal<SettingsScreen>();
	public final DualArgSignal<SettingsScreen, Boolean> onSoundToggled = new DualArgSignal<SettingsScreen, Boolean>();
	
	private final Slider volumeSlider;
	private final Skin skin;
	private final Localization strings;
	
	TextButton firstTabButton;
	TextButton secondTabButton;
	TextButton thirdTabButton;
	private ScrollPane scrollPane;
	private Table optionsTable;
	public final CheckBox soundCheckBox;
	
	/**
	 * The slider and checkbox are built here rather than in onFirstShow, so the public
	 * soundCheckBox exists before the page is first shown.
	 */
	public SettingsScreen (final MenuScreen menu)
	{
		super(menu, MenuScreen.buttonWidth, MenuScreen.padding);
		
		final GameScreen game = menu.getGame();
		this.skin = ((Assets) game.assets).getSkin("textures/Game.json");
		this.strings = game.localization;
		
		this.volumeSlider = new Slider(2.0f, this.skin);
		this.volumeSlider.a(new d()
		{
			public final void a (final Actor actor)
			{
				// Rounded so listeners get a whole number, e.g. 1.6 becomes 2 and 1.4 becomes 1.
				SettingsScreen.this.onVolumeChanged.dispatch(
					SettingsScreen.this,
					Math.round(volumeSlider.t)
				);
			}
		});
		
		this.soundCheckBox = new CheckBox(this.strings.get("13"), this.skin, "small");
		this.soundCheckBox.a(new d()
		{
			public final void a (final Actor actor)
			{
				SettingsScreen.this.onSoundToggled.dispatch(
					SettingsScreen.this,
					Boolean.valueOf(soundCheckBox.t)
				);
			}
		});
	}
	
	@Override
	public final void onFirstShow ()
	{
		final Label label = new Label(this.strings.get("6"), this.skin);
		
		// All three tab listeners are identical and compare the target against the fields at tap
		// time. Fields still null when this listener is attached are set by the time it fires.
		this.thirdTabButton = new TextButton(this.strings.get("9"), this.skin, "transparent");
		this.thirdTabButton.x.d(8);
		this.thirdTabButton.a(new e()
		{
			public final void a (final InputEvent event)
			{
				final Actor target = event.c;
				
				if (target == SettingsScreen.this.thirdTabButton)
				{
					// The index order is reversed against the field names: the third tab maps to 0
					// and the first to 2.
					SettingsScreen.this.selectTab(0);
				}
				else if (target == SettingsScreen.this.secondTabButton)
				{
					SettingsScreen.this.selectTab(1);
				}
				else if (target == SettingsScreen.this.firstTabButton)
				{
					SettingsScreen.this.selectTab(2);
				}
			}
		});
		this.secondTabButton = new TextButton(this.strings.get("8"), this.skin, "transparent");
		this.secondTabButton.a(new e()
		{
			public final void a (final InputEvent event)
			{
				final Actor target = event.c;
				
				if (target == SettingsScreen.this.thirdTabButton)
				{
					SettingsScreen.this.selectTab(0);
				}
				else if (target == SettingsScreen.this.secondTabButton)
				{
					SettingsScreen.this.selectTab(1);
				}
				else if (target == SettingsScreen.this.firstTabButton)
				{
					SettingsScreen.this.selectTab(2);
				}
			}
		});
		this.firstTabButton = new TextButton(this.strings.get("7"), this.skin, "transparent");
		this.firstTabButton.x.d(16);
		this.firstTabButton.a(new e()
		{
			public final void a (final InputEvent event)
			{
				final Actor target = event.c;
				
				if (target == SettingsScreen.this.thirdTabButton)
				{
					SettingsScreen.this.selectTab(0);
				}
				else if (target == SettingsScreen.this.secondTabButton)
				{
					SettingsScreen.this.selectTab(1);
				}
				else if (target == SettingsScreen.this.firstTabButton)
				{
					SettingsScreen.this.selectTab(2);
				}
			}
		});
		
		final Table optionsTable = new Table(this.skin);
		optionsTable.e(label)
		.g();
		optionsTable.t();
		
		optionsTable.e(this.volumeSlider)
		.g()
		.a(1000, 120);
		optionsTable.t();
		
		// Set the alignment bits of the first and last tab cells
		final Cell c = optionsTable.e(this.thirdTabButton);
		// With no bits set yet, the Cell.b preset is used instead of combining.
		if (c.t == null)
		{
			c.t = Cell.b;
		}
		else
		{
			// Sets 8 and clears 0x10, e.g. 0x11 becomes (17 | 8) & ~16 = 9. The last tab cell
			// below does the mirror image, so the two must change together.
			c.t = (c.t | 8) & ~0x10;
		}
		optionsTable.e(this.secondTabButton);
		final Cell cell = optionsTable.e(this.firstTabButton);
		if (cell.t == null)
		{
			cell.t = Cell.c;
		}
		else
		{
			// Sets 0x10 and clears 8, e.g. 9 becomes (9 | 16) & ~8 = 17.
			cell.t = (cell.t | 0x10) & ~8;
		}
		optionsTable.t();
		
		optionsTable.e(this.soundCheckBox)
		.g()
		.c(50);
		
		this.scrollPane = new ScrollPane(optionsTable, this.skin);
		this.scrollPane.a(true, true);
		
		// The widest of the three action buttons sets the shared width for all of them.
		float itemWidth = 0.0f;
		
		final TextButton firstButton = new TextButton(this.strings.get("10"), this.skin);
		itemWidth = Math.max(itemWidth, firstButton.n());
		firstButton.a(new e()
		{
			public final void a (final InputEvent event)
			{
				SettingsScreen.this.onFirstTab.dispatch(SettingsScreen.this);
			}
		});
		
		final TextButton secondButton = new TextButton(this.strings.get("11"), this.skin);
		itemWidth = Math.max(itemWidth, secondButton.n());
		secondButton.a(new e()
		{
			public final void a (final InputEvent event)
			{
				SettingsScreen.this.onSecondTab.dispatch(SettingsScreen.this);
			}
		});
		
		final TextButton thirdButton = new TextButton(this.strings.get("12"), this.skin);
		itemWidth = Math.max(itemWidth, thirdButton.n());
		thirdButton.a(new e()
		{
			public final void a (final InputEvent event)
			{
				SettingsScreen.this.onThirdTab.dispatch(SettingsScreen.this);
			}
		});
		
		itemWidth = MenuScreen.widthFor(itemWidth);
		
		// This field holds the action-button table, not the local optionsTable wrapped in the
		// scroll pane above.
		this.optionsTable = new Table();
		this.optionsTable.F.b(itemWidth)
		.e(MenuScreen.spacing);
		this.optionsTable.e(firstButton);
		this.optionsTable.t();
		
		this.optionsTable.e(secondButton);
		this.optionsTable.t();

		this.optionsTable.e(thirdButton).e(0);
		
		Table table = new Table(this.skin);
		table.ad_2 = true;
		table.e(this.scrollPane);
		table.t();
		table.e(this.optionsTable).c(MenuScreen.spacing);
		
		this.setContent(table);
	}
	
	/**
	 * Takes 0 to 2 from the tab listeners and passes it to the volume slider unchanged.
	 */
	public final void selectTab (final int index)
	{
		this.volumeSlider.f(index);
	}
}
