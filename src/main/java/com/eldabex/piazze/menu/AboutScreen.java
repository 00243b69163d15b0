/*
 * Builds, on first show, a centred column with a title label, then a row holding a text label and
 * a link button, then an accept button. The skin and string table are fetched in the constructor
 * and used only once onFirstShow creates the widgets. Each way of leaving or acting reports
 * through its own signal. Back presses fire onExit. The link fires onTermsTapped. Accepting fires
 * onAccepted and then runs the base class back handling, so listeners can tell a back press from
 * an accept.
 */
package com.eldabex.piazze.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.a.f.stage.MenuStage;
import com.eldabex.util.SingleArgSignal;
import com.eldabex.piazze.core.GameScreen;

/**
 * Panel with a title, a text link and an accept button. It reports back, link taps and accepting
 * through three separate signals.
 */
public final class AboutScreen extends MenuStage.MenuPanel<GameScreen, MenuScreen>
{
	/**
	 * Fired only from the accept button, never from the back path.
	 */
	public final SingleArgSignal<AboutScreen> onAccepted = new SingleArgSignal<AboutScreen>();
	public final SingleArgSignal<AboutScreen> onExit = new SingleArgSignal<AboutScreen>();
	public final SingleArgSignal<AboutScreen> onTermsTapped = new SingleArgSignal<AboutScreen>();
	
	private final GameScreen game;
	private final Skin skin;
	private final GameViewport strings;
	
	private Label titleLabel;
	private Table linkGroup;
	private Button acceptButton;
	
	public AboutScreen (final MenuScreen menu)
	{
		super(menu);
		
		this.game = menu.getGame();
		this.skin = this.game.assets.getSkin("textures/Game.json");
		this.strings = this.game.strings;
	}
	
	@Override
	public final void onBack ()
	{
		// Only the back path reaches onExit; the accept button goes through the base onBack
		// instead of this override.
		this.onExit.dispatch(this);
	}
	
	@Override
	public final void onFirstShow ()
	{
		this.titleLabel = new Label(this.strings.get("1"), this.skin, "large-sky");
		
		final Label label = new Label(this.strings.get("2"), this.skin, "smallest");
		
		// The leading space keeps the link text apart from the label placed just before it in
		// linkGroup.
		final TextButton link = new TextButton(" " + this.strings.get("3"), this.skin, "link");
		link.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				AboutScreen.this.onTermsTapped.dispatch(AboutScreen.this);
			}
		});
		
		this.linkGroup = new Table();
		this.linkGroup.add(label);
		this.linkGroup.add(link);
		
		this.acceptButton = new TextButton(this.strings.get("4"), this.skin);
		this.acceptButton.addListener(new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{	
				// onAccepted is dispatched before the base onBack runs, so listeners act while the
				// panel is still showing.
				AboutScreen.this.onAccepted.dispatch(AboutScreen.this);
				// Calls the base onBack directly, bypassing the override above, so accepting here
				// never fires onExit.
				AboutScreen.super.onBack();
			}
		});
		// Pulses the accept button after a 3 second wait. Alpha falls to 0.5 over one second, then
		// rises back to 1 over one second, and the pair repeats for as long as the action runs.
		this.acceptButton.addAction(Actions.sequence(Actions.delay(3.0f), Actions.forever(Actions.sequence(Actions.alpha(0.5f, 1.0f, null), Actions.alpha(1.0f, 1.0f, null)))));

		final Table table = new Table(this.skin);
		table.setFillParent(true);
		
		table.add(this.titleLabel);
		table.row();
		table.add(this.linkGroup).padTop(140.0f);
		table.row();
		// The button's preferred width is read here, after its text is set, and widthFor turns it
		// into the cell width.
		table.add(this.acceptButton).width(MenuScreen.widthFor(this.acceptButton.getPrefWidth())).padTop(170.0f);
		
		this.addActor(table);
	}
}
