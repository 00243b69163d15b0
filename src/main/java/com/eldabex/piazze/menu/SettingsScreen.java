/*
 * Builds a settings page in two parts. The upper part is a ScrollPane holding a labelled
 * difficulty slider, three difficulty buttons in one row and a shuffle checkbox. The lower part is
 * a column of three game-mode buttons. The slider runs from 0 to 2 in steps of 1, and
 * onDifficultyChanged fires whenever its value changes, whether it is dragged or set by a
 * difficulty button through selectDifficulty. The checkbox reports its new state through
 * onShuffleToggled, and each mode button fires its own signal. The slider and checkbox exist from
 * construction; every other widget is made in onFirstShow.
 */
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
import com.badlogic.gdx.utils.Align;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.a.f.stage.MenuStage;
import com.eldabex.util.DualArgSignal;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.core.GameScreen;

/**
 * Settings page with a difficulty slider, a shuffle checkbox, three difficulty buttons and three
 * action buttons. Each control reports through its own signal.
 */
public final class SettingsScreen extends MenuStage.MenuWithBackButton<GameScreen, MenuScreen>
{
	/**
	 * Carries the slider value rounded to an int, so 0, 1 or 2.
	 */
	public final DualArgSignal<SettingsScreen, Integer> onDifficultyChanged = new DualArgSignal<SettingsScreen, Integer>();
	public final SingleArgSignal<SettingsScreen> onVsComputer = new SingleArgSignal<SettingsScreen>();
	public final SingleArgSignal<SettingsScreen> onTwoPlayers = new SingleArgSignal<SettingsScreen>();
	public final SingleArgSignal<SettingsScreen> onComputerDuel = new SingleArgSignal<SettingsScreen>();
	public final DualArgSignal<SettingsScreen, Boolean> onShuffleToggled = new DualArgSignal<SettingsScreen, Boolean>();
	
	private final Slider difficultySlider;
	private final Skin skin;
	private final GameViewport strings;
	
	TextButton hardButton;
	TextButton mediumButton;
	TextButton easyButton;
	private ScrollPane scrollPane;
	private Table gameButtonTable;
	public final CheckBox shuffleCheckBox;
	
	/**
	 * The slider and checkbox are built here rather than in onFirstShow, so the public
	 * shuffleCheckBox exists before the page is first shown.
	 */
	public SettingsScreen (final MenuScreen menu)
	{
		super(menu, MenuScreen.backButtonSize, MenuScreen.backButtonPadding);
		
		final GameScreen game = menu.getGame();
		this.skin = game.assets.getSkin("textures/Game.json");
		this.strings = game.strings;
		
		// The arguments are minimum 0, maximum 2, step 1, and vertical false, which gives a
		// horizontal slider with exactly three positions.
		this.difficultySlider = new Slider(0.0f, 2.0f, 1.0f, false, this.skin);
		// The listener runs on drags and also when selectDifficulty sets a new value, so both
		// paths fire the same signal.
		this.difficultySlider.addListener(new ChangeListener()
		{
			public final void changed (final ChangeEvent event, final Actor actor)
			{
				SettingsScreen.this.onDifficultyChanged.dispatch(
					SettingsScreen.this,
					Math.round(difficultySlider.getValue())
				);
			}
		});
		
		// The checkbox's label text comes from the string table, drawn in the skin's small style.
		this.shuffleCheckBox = new CheckBox(this.strings.get("13"), this.skin, "small");
		this.shuffleCheckBox.addListener(new ChangeListener()
		{
			public final void changed (final ChangeEvent event, final Actor actor)
			{
				SettingsScreen.this.onShuffleToggled.dispatch(
					SettingsScreen.this,
					Boolean.valueOf(shuffleCheckBox.isChecked())
				);
			}
		});
	}
	
	@Override
	public final void onFirstShow ()
	{
		final Label label = new Label(this.strings.get("6"), this.skin);
		
		// All three difficulty listeners are identical and compare the target against the fields at
		// tap time. Fields still null when this listener is attached are set by the time it fires.
		this.easyButton = new TextButton(this.strings.get("9"), this.skin, "transparent");
		// The easy label is aligned left and the hard label right, so the button texts line up
		// under the two ends of the slider.
		this.easyButton.getLabel().setAlignment(Align.left);
		this.easyButton.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				final Actor target = event.getListenerActor();
				
				if (target == SettingsScreen.this.easyButton)
				{
					// Easy maps to 0, medium to 1 and hard to 2.
					SettingsScreen.this.selectDifficulty(0);
				}
				else if (target == SettingsScreen.this.mediumButton)
				{
					SettingsScreen.this.selectDifficulty(1);
				}
				else if (target == SettingsScreen.this.hardButton)
				{
					SettingsScreen.this.selectDifficulty(2);
				}
			}
		});
		// Medium keeps the default centred label, matching the middle of the slider.
		this.mediumButton = new TextButton(this.strings.get("8"), this.skin, "transparent");
		this.mediumButton.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				final Actor target = event.getListenerActor();
				
				if (target == SettingsScreen.this.easyButton)
				{
					SettingsScreen.this.selectDifficulty(0);
				}
				else if (target == SettingsScreen.this.mediumButton)
				{
					SettingsScreen.this.selectDifficulty(1);
				}
				else if (target == SettingsScreen.this.hardButton)
				{
					SettingsScreen.this.selectDifficulty(2);
				}
			}
		});
		this.hardButton = new TextButton(this.strings.get("7"), this.skin, "transparent");
		this.hardButton.getLabel().setAlignment(Align.right);
		this.hardButton.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				final Actor target = event.getListenerActor();
				
				if (target == SettingsScreen.this.easyButton)
				{
					SettingsScreen.this.selectDifficulty(0);
				}
				else if (target == SettingsScreen.this.mediumButton)
				{
					SettingsScreen.this.selectDifficulty(1);
				}
				else if (target == SettingsScreen.this.hardButton)
				{
					SettingsScreen.this.selectDifficulty(2);
				}
			}
		});
		
		final Table optionsTable = new Table(this.skin);
		optionsTable.add(label)
		.colspan(3);
		optionsTable.row();
		
		// The slider spans all three columns at a fixed 1000 by 120, so the three difficulty
		// buttons below spread out under its width.
		optionsTable.add(this.difficultySlider)
		.colspan(3)
		.size(1000, 120);
		optionsTable.row();
		
		// The first tab cell is aligned left and the last one right
		optionsTable.add(this.easyButton).left();
		optionsTable.add(this.mediumButton);
		optionsTable.add(this.hardButton).right();
		optionsTable.row();
		
		// The checkbox spans all three columns, 50 units below the difficulty row.
		optionsTable.add(this.shuffleCheckBox)
		.colspan(3)
		.padTop(50);
		
		this.scrollPane = new ScrollPane(optionsTable, this.skin);
		this.scrollPane.setScrollingDisabled(true, true);
		
		// Tracks the widest preferred width among the three mode buttons. widthFor then turns it
		// into one width shared by every mode button.
		float itemWidth = 0.0f;
		
		final TextButton vsComputerButton = new TextButton(this.strings.get("10"), this.skin);
		itemWidth = Math.max(itemWidth, vsComputerButton.getPrefWidth());
		vsComputerButton.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				SettingsScreen.this.onVsComputer.dispatch(SettingsScreen.this);
			}
		});
		
		final TextButton twoPlayersButton = new TextButton(this.strings.get("11"), this.skin);
		itemWidth = Math.max(itemWidth, twoPlayersButton.getPrefWidth());
		twoPlayersButton.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				SettingsScreen.this.onTwoPlayers.dispatch(SettingsScreen.this);
			}
		});
		
		final TextButton computerDuelButton = new TextButton(this.strings.get("12"), this.skin);
		itemWidth = Math.max(itemWidth, computerDuelButton.getPrefWidth());
		computerDuelButton.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				SettingsScreen.this.onComputerDuel.dispatch(SettingsScreen.this);
			}
		});
		
		itemWidth = MenuScreen.widthFor(itemWidth);
		
		this.gameButtonTable = new Table();
		// These defaults give each mode button the shared width and the standard gap beneath it.
		this.gameButtonTable.defaults().width(itemWidth)
		.padBottom(MenuScreen.spacing);
		this.gameButtonTable.add(vsComputerButton);
		this.gameButtonTable.row();
		
		this.gameButtonTable.add(twoPlayersButton);
		this.gameButtonTable.row();

		// Zero padding here overrides the default gap, so nothing is added below the last button.
		this.gameButtonTable.add(computerDuelButton).padBottom(0);
		
		Table table = new Table(this.skin);
		table.setFillParent(true);
		table.add(this.scrollPane);
		table.row();
		// The mode column starts one spacing unit below the options pane.
		table.add(this.gameButtonTable).padTop(MenuScreen.spacing);
		
		this.addActor(table);
	}
	
	/**
	 * Takes 0 to 2 from the difficulty listeners and passes it to the difficulty slider unchanged.
	 */
	public final void selectDifficulty (final int index)
	{
		// When the index differs from the current value, the slider's change listener fires
		// onDifficultyChanged with it. Tapping the button that is already selected changes nothing
		// and fires nothing.
		this.difficultySlider.setValue(index);
	}
}
