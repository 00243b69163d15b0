package com.eldabex.piazze.board;

import com.eldabex.framework.assets.GameAssets;

/**
 * Subclass of GameAssets; each numbered Assets$ parameter class keeps a reference to an Assets
 * instance.
 */
final public class Assets extends GameAssets {
}
