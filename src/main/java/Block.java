/**
 * Drives a falling grid tile: each update adds gravity to its vertical speed, then either lands it
 * on a slower tile in the same column that lacks flag 2, or moves it and pushes any passable nodes
 * it now overlaps to just below its bottom edge. When its whole-row index grows, it is snapped to
 * the top of the next row. It stays there only if a linked node or the node one cell below already
 * has flag 2; it then gains flag 2 itself, and its group and the board occupancy are refreshed.
 * Positions are 16.16 fixed point, and scratchA is reused for several bounds reads, so each read
 * must be used before the next. A separate timed flag counts up and picks the drawn icon.
 */
public class Block extends GameEntity {
   public Block(int typeCode) {
      super(typeCode);
   }

   public final void init(SceneNode node) {
      super.init(node);
      node.priority = 65536;
   }

   public final void onUpdate(SceneNode node) {
      // Flag 16384 forces flag 2, so the whole fall block below is skipped from this update on.
      if (node.hasFlag(16384)) {
         node.setFlag(2);
      }

      if (!node.hasFlag(2)) {
         // Row taken before moving; shifting a 16.16 value right by 16 drops the fraction, e.g.
         // 229376 >> 16 gives row 3.
         int row = node.bounds[1] >> 16;
         node.velocity[1] += 256;
         SceneNode self;
         int fallSpeed = (self = node).velocity[1];
         self.getBounds(scratchA);
         // The scan span is the current bounds shifted down by this frame's speed, i.e. where the
         // tile would be after moving.
         int scanTop = scratchA[1] + fallSpeed;
         int scanHeight = scratchA[3];
         int column = self.bounds[0];
         SceneNode other = null;
         boolean landed = false;

         // Stop on another node in the same column whose top lies inside the moved span
         while ((other = BoardState.nextOnGrid(self, other)) != null) {
            int otherSpeed = other.velocity[1];
            if (other != self
               && !other.hasFlag(2)
               && fallSpeed - otherSpeed > 256
               && other.bounds[0] == column) {
               int otherTop = other.bounds[1];
               // The other's top must lie strictly inside the predicted span, e.g. scanTop 100,
               // height 50 and otherTop 120 place self at top 70 with the other's speed.
               if (scanTop + scanHeight > otherTop && otherTop > scanTop) {
                  BoardState.relocateEntity(self, self.bounds[0], otherTop - scanHeight);
                  self.velocity[1] = otherSpeed;
                  landed = true;
                  break;
               }
            }
         }

         if (!landed) {
            BoardState.moveY(node, node.velocity[1]);
            node.getBounds(scratchA);
            int left = scratchA[0];
            int top = scratchA[1];
            int width = scratchA[2];
            int height = scratchA[3];
            SceneNode below = null;

            // Push overlapping nodes underneath down below this node
            while((below = RingList.nextNode(below, BoardState.packetHead)) != null) {
               if (below.entity.isPassable() && !below.hasFlag(262144)) {
                  below.getBounds(scratchB);
                  int belowLeft = scratchB[0];
                  int belowTop = scratchB[1];
                  int belowWidth = scratchB[2];
                  int belowHeight = scratchB[3];
                  if (belowLeft + belowWidth > left && belowLeft < left + width
                     )
                   {
                     // Only nodes whose top is below this tile's top and at or above its bottom
                     // are pushed, to one unit beneath that bottom, and then flagged.
                     if (top < belowTop && top + height >= belowTop) {
                        below.setBounds(belowLeft, top + height + 1, belowWidth, belowHeight);
                        below.setFlag(4194304);
                     }
                  }
               }
            }
         }

         // Runs only when the fall crossed into a new row; savedY lets the snap be undone.
         if (node.bounds[1] >> 16 > row) {
            int savedY = node.bounds[1];
            BoardState.relocateEntity(node, node.bounds[0], row + 1 << 16);
            SceneNode anchor = node;
            scratchList.clear();
            Routes.collectLinks(scratchList, anchor);
            SceneNode beneath;
            if ((beneath = BoardState.getEntityAt(
                  (short)FixedPoint.round(anchor.bounds[0]), (anchor.bounds[1] >> 16) + 1
               ))
               != null) {
               scratchList.add(beneath);
            }

            // Pops candidates until one with flag 2 turns up; `continue` skips the others. If the
            // list empties, handled stays false and the old position is restored.
            while (true) {
               boolean handled;
               if (handled = scratchList.size > 0) {
                  SceneNode linked;
                  if (!(linked = (SceneNode)scratchList.pop()).hasFlag(2)) {
                     continue;
                  }

                  if (!linked.entity.isInteractive() && anchor.label == 0) {
                     linked.getBounds(scratchA);
                     BoardRenderer.scaleRect(scratchA);
                     int ax = scratchA[0];
                     int ay = scratchA[1];
                     anchor.getBounds(scratchA);
                     BoardRenderer.scaleRect(scratchA);
                     int bx = scratchA[0];
                     int by = scratchA[1];
                     int bWidth = scratchA[2];
                     int bHeight = scratchA[3];
                     boolean vertical = true;
                     int sparkY;
                     // The spark origin sits on the shared edge: bottom centre when the neighbour
                     // is lower, left edge middle when it lies to the left, otherwise right edge
                     // middle. Only the first case is vertical.
                     if (ay > by) {
                        bx += bWidth >> 1;
                        sparkY = ay;
                     } else if (ax < bx) {
                        sparkY = by + (bHeight >> 1);
                        vertical = false;
                     } else {
                        bx += bWidth;
                        sparkY = by + (bHeight >> 1);
                        vertical = false;
                     }

                     ParticleSystem.spawnSparks(
                        bx,
                        sparkY,
                        vertical,
                        MainScreens.particleColors[0] - 16777216,
                        MainScreens.particleColors[1] - 16777216
                     );
                  }

                  // With flag 2 set, later updates skip the fall block entirely, so the tile stays
                  // put.
                  anchor.setFlag(2);
                  anchor.velocity[1] = 0;
                  BoardState.settleGroup(anchor.label);
                  BoardState.refreshOccupancy();
                  if (GameScreen.keyInput) {
                     GameController.updateCursorState((SceneNode)null);
                  }

                  handled = true;
               }

               if (!handled) {
                  BoardState.relocateEntity(node, node.bounds[0], savedY);
               }

               break;
            }
         }
      }

      if (node.hasFlag(8388608)) {
         // The timer advances 20 per update. Reaching timerLimit clears the flag and resets both
         // counters and the tile's level.
         node.timer += 20;
         if (node.timer >= node.timerLimit) {
            node.clearFlag(8388608);
            node.timer = 0;
            node.timerLimit = 0;
            ((MarkerTile)node.entity).level = 0;
         }
      }
   }

   public void render(SceneNode node) {
      node.getBounds(scratchA);
      BoardRenderer.scaleRect(scratchA);
      int icon;
      // Flag 8388608 outranks 16384 when both are set.
      if (node.hasFlag(8388608)) {
         icon = 114;
      } else if (node.hasFlag(16384)) {
         icon = 115;
      } else {
         icon = 113;
      }

      Renderer.drawSprite(icon, scratchA[0], scratchA[1]);
   }
}
