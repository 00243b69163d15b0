/*
 * Builds, on first show, a column of LanguageButtons. The first uses the language code of the
 * device's default locale with a fixed label from the string table, and one more follows for each
 * entry in strings.languages. Every button shares one click listener that records the tapped code
 * in selectedLanguage and shows a ConfirmPanel, created on the first tap and reused after. When
 * the panel answers, notifySelected dispatches onLanguageChosen with the stored code and the
 * answer, so the code sent is the one from the last tap before that answer. All buttons get the
 * same width, based on the widest preferred width.
 */
package com.eldabex.piazze.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.eldabex.framework.assets.GameViewport;
import com.eldabex.a.f.stage.MenuStage;
import com.eldabex.util.TripleArgSignal;
import com.eldabex.piazze.core.GameScreen;
import com.eldabex.piazze.menus.ConfirmPanel;

import java.util.Iterator;
import java.util.Locale;

/**
 * Lists the system language first, then every language from GameViewport. A tap asks for
 * confirmation, then reports the code and the answer.
 */
public final class LanguageScreen extends MenuStage.MenuWithBackButton<GameScreen, MenuScreen>
{
	public final TripleArgSignal<LanguageScreen, String, Boolean> onLanguageChosen = new TripleArgSignal<LanguageScreen, String, Boolean>();
	
	private final GameScreen game;
	private final Skin skin;
	private final GameViewport strings;
	
	private Array<LanguageButton> languageButtons;
	/**
	 * Written on every tap and read when the confirm panel answers; null until the first tap.
	 */
	private String selectedLanguage;
	private ClickListener languageListener;
	private ConfirmPanel confirmPanel;
	private float maxWidth;
	
	public LanguageScreen (final MenuScreen menu)
	{
		super(menu, MenuScreen.backButtonSize, MenuScreen.backButtonPadding);
		
		this.game = menu.getGame();
		this.strings = this.game.strings;
		this.skin = this.game.assets.getSkin("textures/Game.json");
	}

	@Override
	public final void onFirstShow ()
	{
		this.languageListener = new ClickListener()
		{
			public final void clicked (final InputEvent event, final float x, final float y)
			{
				final LanguageButton languageButton = (LanguageButton) event.getListenerActor();
				// Stored before the panel is shown, because the panel's callback reads this field
				// instead of being given the code.
				LanguageScreen.this.selectedLanguage = languageButton.languageCode;
				
				if (LanguageScreen.this.confirmPanel == null)
				{
					LanguageScreen.this.confirmPanel = new ConfirmPanel(
						strings.get("69"),
						strings.get("45"),
						strings.get("39"),
						strings.get("40"),
						LanguageScreen.this.game
					);
					
					// The callback is registered only when the panel is created, so reusing the
					// panel on later taps adds no duplicate callbacks.
					LanguageScreen.this.confirmPanel
					.dispatcher
					.add((panel, confirmed) -> {
						LanguageScreen.this.notifySelected(panel, confirmed);
					});
				}
				
				LanguageScreen.this.confirmPanel.show(LanguageScreen.this.menu.stage);
			}
		};
		
		this.languageButtons = new Array<LanguageButton>();
		
		// getLanguage gives the bare language code of the default locale, such as en, without a
		// country part.
		final LanguageButton systemLanguageButton = new LanguageButton(
			Locale.getDefault().getLanguage(), strings.get("5"), this.skin
		);
		this.maxWidth = Math.max(this.maxWidth, systemLanguageButton.getPrefWidth());
		systemLanguageButton.addListener(this.languageListener);
		this.languageButtons.add(systemLanguageButton);

		final Iterator <GameViewport.Language> languageIterator = this.strings.languages.iterator();
		while (languageIterator.hasNext())
		{
			final GameViewport.Language language = languageIterator.next();
			
			final LanguageButton languageButton = new LanguageButton(
					language.code, language.label, this.skin
				);
			this.maxWidth = Math.max(this.maxWidth, languageButton.getPrefWidth());
			languageButton.addListener(this.languageListener);
			
			this.languageButtons.add(languageButton);
		}
		
		// The widest preferred width over all buttons, the system one included, is turned into the
		// single width used for every row.
		this.maxWidth = MenuScreen.widthFor(this.maxWidth);
		
		final Table table = new Table(this.skin);
		table.setFillParent(true);
		// These defaults apply to every cell added afterwards, so each button gets the shared
		// width and the same gap below it.
		table.defaults().width(this.maxWidth)
		.padBottom(MenuScreen.spacing);
		
		final Iterator<LanguageButton> iterator = this.languageButtons.iterator();
		while (iterator.hasNext())
		{
			table.add(iterator.next());
			table.row();
		}
		
		this.addActor(table);
	}
	
	private final void notifySelected (final ConfirmPanel panel, final Boolean confirmed)
	{
		// The answer is passed on as the panel gave it, whether it is true or false; listeners
		// decide what a refusal means.
		this.onLanguageChosen.dispatch(this, this.selectedLanguage, confirmed);
	}
	
	static final class LanguageButton extends TextButton
	{
		String languageCode;
		
		public LanguageButton (final String languageCode, final String label, final Skin skin)
		{
			super(label, skin);
			this.languageCode = languageCode;
		}
	}
}
