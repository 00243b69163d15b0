/*
 * Implements the board factory by building sprite styles out of a skin atlas and handing out
 * pooled cell and piece views that wear them. The constructor makes one template style per color
 * for cells, balls and cubes, then fills the per-slot arrays through a color order that is either
 * the identity or a shuffle. The two player styles hold the ball and cube slot arrays by
 * reference, so a later resetOrder or applyOrder changes which colors new pieces get without the
 * player styles being rebuilt. createCell and createPiece take views from pools and dress them by
 * slot index, while freeCell and freePiece return them to those pools.
 */
package com.eldabex.piazze.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.eldabex.effects.AnimatedEffect;
import com.eldabex.effects.DecoratedEffect;
import com.eldabex.effects.OutlineEffect;
import com.eldabex.effects.PassThroughDrawer;
import com.eldabex.effects.WrappedEffect;
import com.eldabex.match.ScreenContext;
import com.eldabex.piazze.core.SettingsScreen;
import com.eldabex.piazze.board2.BoardFactory;
import com.eldabex.piazze.board2.Cell;
import com.eldabex.piazze.board2.Piece;
import com.eldabex.piazze.board2.Player;
import com.eldabex.piazze.ui.board3.BoardScreen;
import com.eldabex.piazze.ui.board3.BoardWidget;
import com.eldabex.piazze.ui.board3.DraggableTile;
import com.eldabex.piazze.view.scene.Backdrop;

public final class Board implements BoardFactory {
    /**
     * The length of this array, eight, sizes every per-color array below. Each suffix is appended
     * to atlas names, for example "cell_blue" or "ball_unit_blue".
     */
    public static final String[] COLOR_SUFFIXES = new String[]{"_blue", "_green", "_cream", "_yellow", "_pink", "_orange", "_gray", "_purple"};

    private final Skin atlas;
    private final ScreenContext game;
    private final OutlineEffect outline;

    public final Backdrop.BackdropStyle background;
    public final Player.ViewStyle cubePlayer;
    public final Player.ViewStyle ballPlayer;

    /**
     * Template arrays are indexed by color and never change after the constructor. The plain
     * arrays are indexed by slot and are refilled by applyOrder.
     */
    private final BoardScreen.BoardScreenStyle[] cellTemplates = new BoardScreen.BoardScreenStyle[COLOR_SUFFIXES.length];
    private final BoardScreen.BoardScreenStyle[] cells = new BoardScreen.BoardScreenStyle[COLOR_SUFFIXES.length];
    private final DraggableTile.DraggableTileStyle[] ballTemplates = new DraggableTile.DraggableTileStyle[COLOR_SUFFIXES.length];
    private final DraggableTile.DraggableTileStyle[] balls = new DraggableTile.DraggableTileStyle[COLOR_SUFFIXES.length];
    private final DraggableTile.DraggableTileStyle[] cubeTemplates = new DraggableTile.DraggableTileStyle[COLOR_SUFFIXES.length];
    private final DraggableTile.DraggableTileStyle[] cubes = new DraggableTile.DraggableTileStyle[COLOR_SUFFIXES.length];

    /**
     * A permutation of 0..7 that maps each slot to a color index.
     */
    public final IntArray order = new IntArray(COLOR_SUFFIXES.length);

    public final boolean[] selected = new boolean[COLOR_SUFFIXES.length];


    /**
     * Makes a new DraggableTile only when no freed tile is waiting to be reused.
     */
    private final Pool<DraggableTile> tilePool = new Pool() {
        @Override
        public DraggableTile newObject() {
            return new DraggableTile(game);
        }
    };

    private final Pool<BoardScreen> cellPool = new Pool() {
        @Override
        public BoardScreen newObject() {
            return new BoardScreen(game);
        }
    };

    public Board(ScreenContext game) {
        this.game = game;
        atlas = game.getAssets().getSkin("textures/Game.json");
        outline = new OutlineEffect(game);
        outline.setColor(SettingsScreen.OUTLINE_COLOR);
        // This outline surrounds each player button's pressed image.
        outline.thickness = 10;
        for (int i = 0; i < COLOR_SUFFIXES.length; i++) {
            final String suffix = COLOR_SUFFIXES[i];
            // The anonymous subclass's initializer captures this loop's suffix, so each color's
            // style points at its own cell texture.
            cellTemplates[i] = new BoardScreen.BoardScreenStyle() {
                {
                    // The cast throws ClassCastException if the skin's drawable for this name is
                    // not a TextureRegionDrawable.
                    cell = new WrappedEffect(game, (TextureRegionDrawable) atlas.getDrawable("cell" + suffix));
                    frame = new WrappedEffect(game, (TextureRegionDrawable) atlas.getDrawable("cell_frame"));
                    touchDown = new WrappedEffect(game, (TextureRegionDrawable) atlas.getDrawable("cell_touch_down"));
                }
            };
            ballTemplates[i] = createUnitStyle(suffix, "ball");
            cubeTemplates[i] = createUnitStyle(suffix, "cube");
        }
        // balls and cubes are still empty here; resetOrder fills them afterward, and the player
        // styles see the change because they hold the same arrays.
        ballPlayer = createPlayerStyle(0, balls, "ball");
        cubePlayer = createPlayerStyle(1, cubes, "cube");
        // Has to run after the template loop, because applyOrder copies out of the template
        // arrays.
        resetOrder(false);

        background = new Backdrop.BackdropStyle() {
            {
                mountains = atlas.getRegion("mountains");
                sun = atlas.getRegion("sun");
                cloud = atlas.getRegions("cloud");
            }
        };
    }

    /**
     * styles becomes frames as given, not copied, so changes made by applyOrder show through.
     * styleId becomes id: 0 for the ball player, 1 for the cube player.
     */
    private Player.ViewStyle createPlayerStyle(int styleId, final DraggableTile.DraggableTileStyle[] styles, final String prefix) {
        return new Player.ViewStyle() {
            {
                id = styleId;
                this.frames = styles;
                buttonStyle = new ImageButton.ImageButtonStyle() {
                    {
                        imageUp = atlas.getDrawable(prefix + "_player_idle");
                        imageDown = new DecoratedEffect<>(new WrappedEffect(game, (TextureRegionDrawable) atlas.getDrawable(prefix + "_player_touch_down")), outline, PassThroughDrawer.INSTANCE);
                    }
                };
                // Loops every "_player_happy" region, showing each for 0.1 seconds.
                upImage = new AnimatedEffect(game, new Animation<TextureRegion>(0.1f, atlas.getRegions(prefix + "_player_happy"), Animation.PlayMode.LOOP));
                downImage = new WrappedEffect(game, new TextureRegionDrawable(atlas.getRegion(prefix + "_player_sad")));
            }
        };
    }

    private DraggableTile.DraggableTileStyle createUnitStyle(final String suffix, final String name) {
        return new DraggableTile.DraggableTileStyle() {
            {
                // Frame 0 is the idle look and frame 1 the pressed look, so the atlas must hold at
                // least two regions under this name, or get(1) throws.
                Array<TextureRegion> frames = atlas.getRegions(name + "_unit" + suffix);
                idle = new WrappedEffect(game, new TextureRegionDrawable(frames.get(0)));
                press = new WrappedEffect(game, new TextureRegionDrawable(frames.get(1)));
                drag = new AnimatedEffect(game, new Animation<TextureRegion>(0.2f, frames, Animation.PlayMode.LOOP));
                // Dropping reuses the same looping animation object as dragging.
                drop = drag;
                width = 150;
                height = 150;
                // The origin sits at (75, 65) in a 150 by 150 tile: centered horizontally, 10
                // pixels below the vertical center.
                offsetX = 75;
                offsetY = 65;
            }
        };
    }

    @Override
    public Cell createCell(int index) {
        // index is a slot number from 0 to 7, so the color comes from the current order; any other
        // value throws ArrayIndexOutOfBoundsException.
        BoardScreen cell = cellPool.obtain();
        BoardScreen.BoardScreenStyle style = cells[index];
        cell.style = style;

        // The cell's own effect wrappers are retargeted at this style's drawables, so a reused
        // cell takes the new look.
        cell.frameEffect.delegate = style.frame;

        cell.touchDownEffect.delegate = style.touchDown;

        cell.activeEffects.add(cell.frameEffect);

        cell.layers.add(style.cell);

        return cell;
    }

    @Override
    public void freeCell(Cell cell) {
        // Only a BoardScreen can be freed here; any other Cell makes the cast throw.
        cellPool.free((BoardScreen) cell);
    }

    @Override
    public Piece createPiece(Player player, int index) {
        DraggableTile tile = tilePool.obtain();
        // frames is the player's shared balls or cubes array, so for example index 0 gets the
        // color held in order's first entry.
        DraggableTile.DraggableTileStyle style = player.style.frames[index];
        tile.style = style;

        tile.pieceSprite.add(style.idle);

        tile.setSize(style.width, style.height);

        tile.setOrigin(style.offsetX, style.offsetY);

        // Set again on every obtain, so each tile handed out has these values.
        tile.glideSpeed = 500;
        tile.tint.thickness = 15;
        return tile;
    }

    @Override
    public void freePiece(Piece piece) {
        tilePool.free((DraggableTile) piece);
    }

    /**
     * Each call builds a new flag, which is not pooled.
     */
    public BoardWidget createFlag() {
        return new BoardWidget() {
            {
                setSize(120, 120);
                setOrigin(Align.center);
                style = new BoardWidgetStyle() {
                    {
                        // A faded still flag, and the waving one while it is its player's turn.
                        effect = new WrappedEffect(game, (TransformDrawable) atlas.newDrawable("flag_0", new Color(1, 1, 1, 0.35f)));
                        // The full "flag" region sequence loops at one second per frame.
                        highlight = new AnimatedEffect(game, new Animation<TextureRegion>(1, atlas.getRegions("flag"), Animation.PlayMode.LOOP));
                    }
                };
            }
        };
    }

    public void resetOrder(boolean shuffle) {
        // setSize first guarantees all eight entries exist before they are written. Without
        // shuffling the result is [0,1,2,...,7], so slot i gets COLOR_SUFFIXES[i].
        order.setSize(COLOR_SUFFIXES.length);
        for (int i = 0; i < COLOR_SUFFIXES.length; i++) {
            order.set(i, i);
        }
        if (shuffle) {
            // shuffle the color order in place; swapping keeps order a permutation, so each color
            // appears exactly once.
            order.shuffle();
        }
        // Refreshes the slot arrays at once, so the player styles pick up the new order.
        applyOrder();
    }

    // picks each slot's styles from the current color order
    public void applyOrder() {
        // For example, if order.get(0) is 3, slot 0 gets the "_yellow" cell, ball and cube
        // templates. Views already created keep the style they were given.
        for (int i = 0; i < COLOR_SUFFIXES.length; i++) {
            int position = order.get(i);
            cells[i] = cellTemplates[position];
            balls[i] = ballTemplates[position];
            cubes[i] = cubeTemplates[position];
        }
    }
}
