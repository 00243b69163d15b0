/*
 * Holds the fixed sizes of the 8 by 8 board and a scratch rectangle reused while each cell is
 * placed.
 */
package com.eldabex.piazze.board3;

import com.badlogic.gdx.math.Rectangle;

public final class GridLayout {
   public final int columns = 8;
   public final int rows = 8;
   public final float boardWidth = 1080.0F;

   public final float padding = 0;
   /**
    * Eight cells of 135 fill the 1080 boardWidth exactly.
    */
   public final float cellSize = 135.0F;
   final Rectangle cellBounds = new Rectangle();
}
