/**
 * Draws the game board on a 14 by 7 grid of 26-pixel cells anchored at originX/originY, and
 * converts 16.16 fixed-point board positions to screen pixels. drawBoard draws in layers:
 * target-cell sprites first, then entities of priority 0, then bevelled borders for each labelled
 * interior cell, then priority-1 entities, then every packet node, and finally the selection
 * cursor. drawTopPass adds priority-2 entities when a caller invokes it. initOrigin must run
 * before any drawing or conversion, because every screen position adds the shared origin. Border
 * colour and width come from the cell's area label through BoardState.
 */
public final class BoardRenderer {
   public static int originX;
   public static int originY;

   /**
    * Centres the 364-pixel (14 × 26) board horizontally and places its 182-pixel (7 × 26) height
    * directly above the footer. For example, a 400-pixel-wide viewport gives originX = 18.
    * Subtraction binds tighter than the shift, so the whole difference is halved.
    */
   public static void initOrigin() {
      originX = Viewport.width - 364 >> 1;
      originY = MainScreens.footerY - 182;
      originY += 3;
      originY -= 3;
   }

   /**
    * Renders, in BoardState iteration order, only the entities whose priority for their node
    * equals pass. Passing null to nextEntity starts at the first entity, and a null return ends
    * the walk, so each pass rescans all entities.
    */
   private static final void drawPass(int pass) {
      SceneNode node = null;

      while((node = BoardState.nextEntity(node)) != null) {
         if (node.entity.getPriority(node) == pass) {
            node.entity.render(node);
         }
      }

   }

   /**
    * Draw order decides layering: target markers and pass-0 entities lie under the cell borders,
    * pass-1 entities and packets lie over them, and the cursor comes last so nothing covers it.
    */
   public static void drawBoard() {
      int cellCount = LevelManager.targetCells.size;

      Point cell;
      for(int i = 0; i < cellCount; ++i) {
         cell = (Point)LevelManager.targetCells.get(i);
         // Sprite 147 is placed at the cell's top-left pixel, so cell (2,3) lands at originX + 52,
         // originY + 78.
         Renderer.drawSprite(147, cell.x * 26 + originX, cell.y * 26 + originY);
      }

      drawPass(0);

      // Only interior cells are visited (columns 1–12, rows 1–6), so col - 1, col + 1 and row - 1
      // always index inside occupancy. row + 1 can reach 7, which is why every downward lookup
      // checks row + 1 >= 7 first and treats the row below the board as occupied.
      for(int row = 1; row < 7; ++row) {
         for(int col = 1; col < 13; ++col) {
            int x = col * 26 + originX;
            int y = row * 26 + originY;
            if (BoardState.getLabelAt(col, row) != -1) {
               // A border side is drawn toward each neighbour whose occupancy slot is non-null;
               // the diagonal neighbours decide whether a corner closes inward or flares outward.
               boolean left = BoardState.occupancy[col - 1][row] != null;
               boolean right = BoardState.occupancy[col + 1][row] != null;
               boolean up = BoardState.occupancy[col][row - 1] != null;
               boolean down = false;
               if (row + 1 >= 7 || BoardState.occupancy[col][row + 1] != null) {
                  down = true;
               }

               boolean upLeft = BoardState.occupancy[col - 1][row - 1] != null;
               boolean upRight = BoardState.occupancy[col + 1][row - 1] != null;
               boolean downLeft = false;
               if (row + 1 >= 7 || BoardState.occupancy[col - 1][row + 1] != null) {
                  downLeft = true;
               }

               boolean downRight = false;
               if (row + 1 >= 7 || BoardState.occupancy[col + 1][row + 1] != null) {
                  downRight = true;
               }

               // An inner corner is where two adjacent sides both get bands. An outer corner is
               // where one side has a band, the adjacent side has none and the diagonal cell
               // between them is free, so the band turns away around the empty diagonal.
               boolean innerUpLeft = left && up;
               boolean innerUpRight = right && up;
               boolean innerDownLeft = left && down;
               boolean innerDownRight = right && down;
               boolean edgeLeft = left;
               boolean edgeRight = right;
               boolean edgeTop = up;
               boolean edgeBottom = down;
               boolean outerUpLeft = !innerUpLeft && up ? !upLeft : false;
               boolean outerUpRight = !innerUpRight && up ? !upRight : false;
               boolean outerDownLeft = false;
               boolean outerDownRight = false;
               if (row < 6) {
                  outerDownLeft = !innerDownLeft && down ? !downLeft : false;
                  outerDownRight = !innerDownRight && down ? !downRight : false;
               }

               // The default shade 3 is replaced from the area kind, shifted down by one and
               // clamped. For example, kind 1 gives shade 0, kind 6 gives 5 clamped to 3, and a
               // kind of -1 maps straight to 3.
               int shade = 3;
               int label;
               if ((label = BoardState.getLabelAt(col, row)) != -1) {
                  int areaKind;
                  if ((areaKind = BoardState.getAreaKind(label)) == -1) {
                     areaKind = 3;
                  } else {
                     --areaKind;
                  }

                  shade = MathUtil.clamp(areaKind, 0, 3);
               }

               int shadeIndex = shade;
               // Border width in pixels is three per area tier of this cell; for example, tier 2
               // gives a 6-pixel band.
               int thickness = areaTierAt(col, row) * 3;
               // The fill and line palettes are indexed by the same shade, so a band and its
               // stroke always come from one slot, and the clamp above keeps that index within
               // 0–3.
               int fillColor = MainScreens.fillColors[shadeIndex];
               int lineColor = MainScreens.lineColors[shadeIndex];
               int cornerX;
               int cornerY;
               int lineLength;
               // corner pieces
               if (innerUpLeft || outerUpLeft) {
                  // The inner variant fills the square where the top and left bands overlap with
                  // two triangles and bevels it with a short diagonal stroke. The outer variant
                  // reaches above the cell (negative y offsets) to flare the top band over the
                  // free diagonal, closing the joint with a 1-pixel column and a 1-pixel tick.
                  if (innerUpLeft) {
                     Renderer.setColor(fillColor);
                     Renderer.fillTriangle(x, y + 3, x + 3, y, x + thickness, y + 3);
                     Renderer.fillTriangle(x + thickness, y + 3, x + 3, y, x + 3, y + thickness);
                     Renderer.setColor(lineColor);
                     Renderer.drawLine(x + 1, y + 3, x + 3, y + 1);
                  } else {
                     Renderer.setColor(fillColor);
                     Renderer.fillTriangle(x + 1, y - 3, x + 3, y, x + 3, y + thickness);
                     Renderer.fillTriangle(x - thickness + 1, y - 3, x + 1, y - 3, x + 3, y + thickness);
                     Renderer.fillRect(x + 3, y, 1, thickness);
                     Renderer.setColor(lineColor);
                     Renderer.drawLine(x - 1, y - 3, x + 3, y + 1);
                     cornerX = x - 2;
                     cornerY = y - 3 - 1;
                     lineLength = 1;
                     Renderer.drawHLine(cornerX, cornerY, lineLength);
                  }
               }

               if (innerUpRight || outerUpRight) {
                  // Right-hand corners measure from x + 26, the cell's right edge, which is also
                  // the left edge of the next column.
                  cornerX = x + 26;
                  if (innerUpRight) {
                     Renderer.setColor(fillColor);
                     Renderer.fillTriangle(cornerX - 3, y, cornerX + 1, y + 3, cornerX - thickness + 1, y + 3);
                     Renderer.fillTriangle(cornerX - 3, y, cornerX - thickness + 1, y + 3, cornerX - 3, y + thickness);
                     Renderer.setColor(lineColor);
                     Renderer.drawLine(cornerX - 3, y + 1, cornerX - 1, y + 3);
                  } else {
                     Renderer.setColor(fillColor);
                     Renderer.fillTriangle(cornerX - 3, y, cornerX, y - 3, cornerX - 3, y + thickness);
                     Renderer.fillTriangle(cornerX - 3, y + thickness, cornerX, y - 3, cornerX + thickness, y - 3);
                     Renderer.setColor(lineColor);
                     Renderer.drawLine(cornerX - 3, y + 1, cornerX + 1, y - 3);
                  }
               }

               if (innerDownLeft || outerDownLeft) {
                  // Bottom corners measure from y + 26, the top of the next row; the inner variant
                  // also plots a single pixel to close its stroke.
                  cornerY = y + 26;
                  if (innerDownLeft) {
                     Renderer.setColor(fillColor);
                     Renderer.fillTriangle(x, cornerY - 3, x + thickness, cornerY - 3, x + 3, cornerY - thickness);
                     Renderer.fillTriangle(x, cornerY - 3, x + 3, cornerY - thickness, x + 3, cornerY);
                     Renderer.setColor(lineColor);
                     Renderer.drawLine(x + 1, cornerY - 3, x + 3, cornerY - 1);
                     Renderer.fillRect(x + 1, cornerY - 3 - 1, 1, 1);
                  } else {
                     Renderer.setColor(fillColor);
                     Renderer.fillTriangle(x + 3, cornerY - thickness, x + 3, cornerY, x, cornerY + 3);
                     Renderer.fillTriangle(x + 3, cornerY - thickness, x, cornerY + 3, x - thickness, cornerY + 3);
                     Renderer.setColor(lineColor);
                     Renderer.drawLine(x + 3 - 1, cornerY - 1, x - 2, cornerY + 3);
                  }
               }

               if (innerDownRight || outerDownRight) {
                  cornerX = x + 26;
                  cornerY = y + 26;
                  if (innerDownRight) {
                     Renderer.setColor(fillColor);
                     Renderer.fillTriangle(cornerX - 3, cornerY - thickness, cornerX - thickness, cornerY - 3, cornerX, cornerY - 3);
                     Renderer.fillTriangle(cornerX - 3, cornerY - thickness, cornerX, cornerY - 3, cornerX - 3, cornerY);
                     Renderer.setColor(lineColor);
                     Renderer.drawLine(cornerX - 3 - 1, cornerY - 1, cornerX - 2, cornerY - 3);
                     Renderer.fillRect(cornerX - 1, cornerY - thickness - 1, 1, 1);
                  } else {
                     // The outer down-right flare is drawn one pixel higher by shifting y before
                     // computing cornerY. y is restored afterwards because the straight edges
                     // below still use it.
                     --y;
                     cornerY = y + 26;
                     Renderer.setColor(fillColor);
                     Renderer.fillTriangle(cornerX - 3, cornerY, cornerX - 3, cornerY - thickness, cornerX, cornerY + 3);
                     Renderer.fillTriangle(cornerX - 3, cornerY - thickness, cornerX + thickness, cornerY + 3, cornerX, cornerY + 3);
                     Renderer.fillRect(cornerX, cornerY + 3, thickness, 1);
                     Renderer.setColor(lineColor);
                     Renderer.drawLine(cornerX - 3, cornerY - 1, cornerX + 1, cornerY + 3);
                     ++y;
                  }
               }

               // straight edge pieces
               int start;
               int insets;
               int edgeLength;
               if (edgeTop) {
                  // The top band starts at the cell's left edge only when the left side has no
                  // band and the up-left cell is occupied, so it runs on into that neighbour's
                  // band; otherwise it starts 3 pixels in, past the corner. Each trimmed end
                  // removes 3 pixels: with both left and right banded, insets is 2, giving a
                  // 20-pixel run from x + 3.
                  start = !left && upLeft ? x : x + 3;
                  insets = 0;
                  if (left || !upLeft) {
                     ++insets;
                  }

                  if (right || !upRight) {
                     ++insets;
                  }

                  edgeLength = 26 - insets * 3;
                  // One extra pixel closes the seam against a right-hand corner piece. After an
                  // outer up-left flare, the run starts one pixel later and is one pixel shorter,
                  // so it meets the flare's column.
                  if (innerUpRight || outerUpRight) {
                     ++edgeLength;
                  }

                  if (outerUpLeft) {
                     ++start;
                     --edgeLength;
                  }

                  Renderer.setColor(fillColor);
                  Renderer.fillRect(start, y, edgeLength, thickness);
                  Renderer.setColor(lineColor);
                  Renderer.drawHLine(start, y + 1, edgeLength);
               }

               if (edgeBottom) {
                  // The bottom band mirrors the top one but occupies the last thickness rows of
                  // the cell, with its stroke two pixels above the cell's lower boundary.
                  start = !left && downLeft ? x : x + 3;
                  insets = 0;
                  if (left || !downLeft) {
                     ++insets;
                  }

                  if (right || !downRight) {
                     ++insets;
                  }

                  edgeLength = 26 - insets * 3;
                  if (innerDownRight || outerDownRight) {
                     ++edgeLength;
                  }

                  Renderer.setColor(fillColor);
                  Renderer.fillRect(start, y + 26 - thickness, edgeLength, thickness);
                  Renderer.setColor(lineColor);
                  Renderer.drawHLine(start, y + 26 - 2, edgeLength);
               }

               if (edgeLeft) {
                  // The left and right bands apply the same start and inset rules vertically,
                  // using the up and down neighbours and diagonals, but never add the one-pixel
                  // seam correction.
                  start = !up && upLeft ? y : y + 3;
                  insets = 0;
                  if (up || !upLeft) {
                     ++insets;
                  }

                  if (down || !downLeft) {
                     ++insets;
                  }

                  edgeLength = 26 - insets * 3;
                  Renderer.setColor(fillColor);
                  Renderer.fillRect(x, start, thickness, edgeLength);
                  Renderer.setColor(lineColor);
                  Renderer.drawVLine(x + 1, start, edgeLength);
               }

               if (edgeRight) {
                  start = !up && upRight ? y : y + 3;
                  insets = 0;
                  if (up || !upRight) {
                     ++insets;
                  }

                  if (down || !downRight) {
                     ++insets;
                  }

                  edgeLength = 26 - insets * 3;
                  Renderer.setColor(fillColor);
                  Renderer.fillRect(x + 26 - thickness, start, thickness, edgeLength);
                  Renderer.setColor(lineColor);
                  Renderer.drawVLine(x + 26 - 2, start, edgeLength);
               }
            }
         }
      }

      drawPass(1);
      SceneNode node = null;

      // Packet nodes hang on their own ring at BoardState.packetHead and are all rendered
      // regardless of priority, above pass-1 entities. The render call sits in the loop's update
      // clause, so it runs only after each non-null check.
      for(; (node = RingList.nextNode(node, BoardState.packetHead)) != null; node.entity.render(node)) {
      }

      if (GameController.selecting) {
         drawSelection();
      }

   }

   /**
    * Kept out of drawBoard, so priority-2 entities appear only when a caller invokes this, after
    * whatever it draws in between.
    */
   public static final void drawTopPass() {
      drawPass(2);
   }

   /**
    * Draws the cursor overlay for the cell at GameController.cursorPos: four bouncing bracket
    * sprites around the cell centre and an optional centre icon. Except in state 5, it also draws
    * guide lines and markers that point at the cell from the left and the top.
    */
   private static void drawSelection() {
      int cellX = GameController.cursorPos[0];
      int cellY = GameController.cursorPos[1];
      // Adding 13 (half a cell) gives the cell centre, so cell (0,0) is centred at origin + 13 on
      // each axis.
      int centerX = cellX * 26 + originX + 13;
      int centerY = cellY * 26 + originY + 13;
      int cornerImage = -1;
      int iconImage = -1;
      // cursorState picks the bracket and icon sprites. States 4 and 5 have no icon, and in state
      // 2 the bracket depends on the area kind under the cursor (2, 1, or anything else).
      switch(GameController.cursorState) {
      case 0:
         cornerImage = 88;
         iconImage = 95;
         break;
      case 1:
         cornerImage = 92;
         iconImage = 96;
         break;
      case 2: {
         int areaKind;
         if ((areaKind = BoardState.getAreaKind(BoardState.getLabelAt(cellX, cellY))) == 2) {
            cornerImage = 90;
         } else if (areaKind == 1) {
            cornerImage = 89;
         } else {
            cornerImage = 91;
         }
         iconImage = 97;
         break;
      }
      case 3:
         cornerImage = 93;
         iconImage = 98;
         break;
      case 4:
         cornerImage = 94;
         iconImage = -1;
         break;
      case 5:
         cornerImage = 93;
         iconImage = -1;
         break;
      default:
         break;
      }

      int viewHeight = Renderer.getClipHeight();
      int imageWidth = Renderer.getSpriteWidth(cornerImage);
      int imageHeight = Renderer.getSpriteHeight(cornerImage);
      // The bounce is the absolute sine truncated to an int, so it cycles through 0–3 pixels.
      // elapsed * 0.005 repeats about every 1257 units, and abs halves that to about 628 per
      // bounce.
      int bounce = MathUtil.abs((int)((float)Math.sin(LevelManager.elapsed * 0.005F) * 3.9F));
      int guideTop = MainScreens.headerHeight + 6 + 12;
      if (GameController.cursorState != 5) {
         Renderer.setColor(15790320);
         // The vertical guide is split around the brackets. The upper piece runs from guideTop
         // down to just above the top brackets; the lower piece runs from just below the bottom
         // brackets to the bottom of the clip area, so its length is viewHeight - lowerStart.
         int upperEnd = centerY - (imageHeight >> 2) - bounce - imageHeight - guideTop;
         int lowerStart = centerY + (imageHeight >> 2) + bounce + imageHeight;
         Renderer.drawVLine(centerX, guideTop, upperEnd);
         Renderer.drawVLine(centerX, lowerStart, viewHeight - lowerStart);
         // Two 8×12 regions of sprite 100, drawn with different transforms, mark the cursor row at
         // the left edge and the cursor column just under the header.
         Renderer.drawSpriteRegion(100, 0, 0, 8, 12, 6, 6, centerY - 4);
         Renderer.drawSpriteRegion(100, 0, 0, 8, 12, 0, centerX - 4, MainScreens.headerHeight + 6);
      }

      // Brackets sit a quarter of the sprite width to the side and 9/8 of its height above or
      // below centre, pushed outward by bounce. For a 16×16 sprite, offsetX is 4 and offsetY is
      // 18, so the top-right copy sits at (centerX + 4 + bounce, centerY - 18 - bounce).
      // Transforms 0, 2, 1 and 3 orient the same sprite for each corner.
      int offsetX = imageWidth >> 2;
      int offsetY = imageHeight * 9 >> 3;
      Renderer.drawSpriteRegion(cornerImage, 0, 0, imageWidth, imageHeight, 0, centerX + offsetX + bounce, centerY - offsetY - bounce);
      Renderer.drawSpriteRegion(cornerImage, 0, 0, imageWidth, imageHeight, 2, centerX - imageWidth - offsetX - bounce, centerY - offsetY - bounce);
      Renderer.drawSpriteRegion(cornerImage, 0, 0, imageWidth, imageHeight, 1, centerX + offsetX + bounce, centerY + offsetY - imageHeight + bounce);
      Renderer.drawSpriteRegion(cornerImage, 0, 0, imageWidth, imageHeight, 3, centerX - imageWidth - offsetX - bounce, centerY + offsetY - imageHeight + bounce);
      if (iconImage != -1) {
         Renderer.drawSprite(iconImage, centerX - (Renderer.getSpriteWidth(iconImage) >> 1), centerY - (Renderer.getSpriteHeight(iconImage) >> 1));
      }

      if (GameController.cursorState == 2) {
         // State 2 stacks sprite 96, which is also the state-1 icon, over its own icon 97.
         Renderer.drawSprite(96, centerX - (Renderer.getSpriteWidth(96) >> 1), centerY - (Renderer.getSpriteHeight(96) >> 1));
      }

      if (GameController.cursorState == 4) {
         // The 37-pixel region of sprite 99 is centred by offsetting 18, which is half of 37
         // rounded down.
         Renderer.drawSpriteRegion(99, 0, 0, 37, 37, 0, centerX - 18, centerY - 18);
      }

   }

   /**
    * The label is clamped into 0–675 before the tier lookup, so the -1 of an unlabelled cell reads
    * the tier of label 0.
    */
   public static final int areaTierAt(int x, int y) {
      int label = MathUtil.clamp(BoardState.getLabelAt(x, y), 0, 675);
      return BoardState.getAreaTier(label);
   }

   /**
    * Returns 127 for any position off the 14×7 grid, or whose row-major outsideGrid entry (y * 14
    * + x) is non-zero, and 0 otherwise. Negative coordinates are caught before indexing.
    */
   public static final int outsideFlag(int x, int y) {
      if (y < 0) {
         return 127;
      } else if (y >= 7) {
         return 127;
      } else if (x < 0) {
         return 127;
      } else if (x >= 14) {
         return 127;
      } else {
         return BoardState.outsideGrid[y * 14 + x] == 0 ? 0 : 127;
      }
   }

   /**
    * Converts a rectangle in place from 16.16 fixed-point cells to pixels: x and y also get the
    * origin added, while width and height are only scaled. For example, a width of 98304 (1.5
    * cells) becomes 98304 × 26 >> 16 = 39 pixels.
    */
   public static void scaleRect(int[] rect) {
      rect[0] = (rect[0] * 26 >> 16) + originX;
      rect[1] = (rect[1] * 26 >> 16) + originY;
      rect[2] = rect[2] * 26 >> 16;
      rect[3] = rect[3] * 26 >> 16;
   }

   /**
    * Multiplying before shifting keeps sub-cell precision, but value * 26 exceeds the int range
    * beyond about 1260 cells.
    */
   public static int toScreenX(int value) {
      return (value * 26 >> 16) + originX;
   }

   public static int toScreenY(int value) {
      return (value * 26 >> 16) + originY;
   }

   /**
    * Maps a whole cell index to the pixel of the cell's top-left corner; for example, gridX 3
    * gives originX + 78.
    */
   public static int gridToScreenX(int gridX) {
      return toScreenX(gridX << 16);
   }

   public static int gridToScreenY(int gridY) {
      return toScreenY(gridY << 16);
   }
}
