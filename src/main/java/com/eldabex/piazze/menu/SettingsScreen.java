package com.eldabex.piazze.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.eldabex.framework.assets.LocalizedStrings;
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
	private final LocalizedStrings strings;
	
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
		this.strings = game.viewport;
		
		this.volumeSlider = new Slider(0.0f, 2.0f, 1.0f, false, this.skin);
		this.volumeSlider.addListener(new ChangeListener()
		{
			public final void changed (final ChangeEvent event, final Actor actor)
			{
				// Rounded so listeners get a whole number, e.g. 1.6 becomes 2 and 1.4 becomes 1.
				SettingsScreen.this.onVolumeChanged.dispatch(
					SettingsScreen.this,
					Math.round(volumeSlider.getValue())
				);
			}
		});
		
		this.soundCheckBox = new CheckBox(this.strings.get("13"), this.skin, "small");
		this.soundCheckBox.addListener(new ChangeListener()
		{
			public final void changed (final ChangeEvent event, final Actor actor)
			{
				SettingsScreen.this.onSoundToggled.dispatch(
					SettingsScreen.this,
					Boolean.valueOf(soundCheckBox.isChecked())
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
		this.thirdTabButton.getLabel().setAlignment(8);
		this.thirdTabButton.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				final Actor target = event.getListenerActor();
				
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
		this.secondTabButton.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				final Actor target = event.getListenerActor();
				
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
		this.firstTabButton.getLabel().setAlignment(16);
		this.firstTabButton.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				final Actor target = event.getListenerActor();
				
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
		optionsTable.add(label)
		.colspan(3);
		optionsTable.row();
		
		optionsTable.add(this.volumeSlider)
		.colspan(3)
		.size(1000, 120);
		optionsTable.row();
		
		// The first tab cell is aligned left and the last one right
		optionsTable.add(this.thirdTabButton).left();
		optionsTable.add(this.secondTabButton);
		optionsTable.add(this.firstTabButton).right();
		optionsTable.row();
		
		optionsTable.add(this.soundCheckBox)
		.colspan(3)
		.padTop(50);
		
		this.scrollPane = new ScrollPane(optionsTable, this.skin);
		this.scrollPane.setScrollingDisabled(true, true);
		
		// The widest of the three action buttons sets the shared width for all of them.
		float itemWidth = 0.0f;
		
		final TextButton firstButton = new TextButton(this.strings.get("10"), this.skin);
		itemWidth = Math.max(itemWidth, firstButton.getPrefWidth());
		firstButton.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				SettingsScreen.this.onFirstTab.dispatch(SettingsScreen.this);
			}
		});
		
		final TextButton secondButton = new TextButton(this.strings.get("11"), this.skin);
		itemWidth = Math.max(itemWidth, secondButton.getPrefWidth());
		secondButton.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				SettingsScreen.this.onSecondTab.dispatch(SettingsScreen.this);
			}
		});
		
		final TextButton thirdButton = new TextButton(this.strings.get("12"), this.skin);
		itemWidth = Math.max(itemWidth, thirdButton.getPrefWidth());
		thirdButton.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				SettingsScreen.this.onThirdTab.dispatch(SettingsScreen.this);
			}
		});
		
		itemWidth = MenuScreen.widthFor(itemWidth);
		
		// This field holds the action-button table, not the local optionsTable wrapped in the
		// scroll pane above.
		this.optionsTable = new Table();
		this.optionsTable.defaults().width(itemWidth)
		.padBottom(MenuScreen.spacing);
		this.optionsTable.add(firstButton);
		this.optionsTable.row();
		
		this.optionsTable.add(secondButton);
		this.optionsTable.row();

		this.optionsTable.add(thirdButton).padBottom(0);
		
		Table table = new Table(this.skin);
		table.setFillParent(true);
		table.add(this.scrollPane);
		table.row();
		table.add(this.optionsTable).padTop(MenuScreen.spacing);
		
		this.addActor(table);
	}
	
	/**
	 * Takes 0 to 2 from the tab listeners and passes it to the volume slider unchanged.
	 */
	public final void selectTab (final int index)
	{
		this.volumeSlider.setValue(index);
	}
}
