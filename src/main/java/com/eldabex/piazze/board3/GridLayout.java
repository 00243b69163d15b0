package com.eldabex.piazze.board3;

import com.badlogic.gdx.math.Rectangle;

public final class GridLayout {
   public final int columns = 8;
   public final int rows = 8;
   public final float cellWidth = 1080.0F;

   public final float padding = 0;
   /**
    * Eight cells of 135 fill the 1080 cellWidth exactly.
    */
   public final float cellSpacing = Math.min(135.0F, 135.0F);
   final Rectangle grid = new Rectangle();
}
