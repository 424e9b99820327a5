/**
 * Runs short-lived screen effects as entries in one TimerPool list. Spawn methods allocate an
 * entry of a kind and stamp it with the current time. update advances the clock by 20 per call and
 * moves or re-times each entry, and render draws each entry by kind at its rounded position.
 * Entity fields mean different things per kind, as the spawn methods show.
 */
public final class EffectManager
{
   private int time;
   private int listId;
   /**
    * This bounds buffer is shared by every call of spawnVanishEffect.
    */
   private static int[] scratch = new int[4];
   /**
    * Maps a cross-animation slot to a frame offset, so slot 0 draws frame 7 and slot 7 draws frame
    * 0.
    */
   private static final int[] reverseOrder = new int[] { 7, 6, 5, 4, 3, 2, 1, 0 };
   public final void reset()
   {
      this.time = 0;
      TimerPool.clearList(this.listId);
   }
   public final void update()
   {
      this.time += 20;
      TimerPool.expire(this.time, this.listId);
      Entity entity = null;
      while((entity = TimerPool.nextEntry(entity, this.listId)) != null)
      {
         int elapsed = this.time - entity.startTime;
         switch(entity.kind)
         {
            case 1:
            {
               float[] tmp = Table.toUnits(entity.velocity);
               Table.addVector(entity.position, tmp);
               // Cycles frames at lifetime per 1000 time units through spawnIndex frames. For the
               // vanish effect, 250 elapsed gives 250 * 16 / 1000 = 4, and 4 modulo 8 is frame 4.
               entity.count = elapsed * entity.lifetime / 1000 % entity.spawnIndex;
               break;
            }
            case 2:
            {
               float[] tmp = Table.toUnits(entity.velocity);
               Table.addVector(entity.position, tmp);
               break;
            }
            case 3:
            {
               // Alpha rises by 64 over the timer span, so with timer 300, 150 elapsed gives 32.
               entity.count = (elapsed << 6) / entity.timer;
               break;
            }
            case 4:
            {
               entity.count = FixedPoint.div(elapsed, entity.timer);
               break;
            }
            case 6:
            {
               // As the effect ages, the radius shrinks from the screen width to zero and the
               // spawn chance falls from 100 to 25.
               int radius = Renderer.getWidth() * (entity.timer - elapsed) / entity.timer;
               int chance = 75 * (entity.timer - elapsed) / entity.timer + 25;
               // Each try's chance is 10 lower than the last. At age 0 there are ten tries, at
               // 100, 90 and down to 10. At the end there are three, at 25, 15 and 5.
               while(chance > 0)
               {
                  if(Platform.nextRandom(100) < chance)
                  {
                     // A random whole degree is converted to radians, placing the particle on the
                     // shrinking circle around the effect.
                     float angle = Platform.nextRandom(360) * 3.1415927F / 180.0F;
                     float dx = radius * (float)Math.cos(angle);
                     float dy = radius * (float)Math.sin(angle);
                     float posX = entity.position[0] + dx;
                     float posY = entity.position[1] + dy;
                     Entity particle = TimerPool.allocate(7, this.listId);
                     particle.position[0] = posX;
                     particle.position[1] = posY;
                     particle.position[2] = 0.0F;
                     particle.startTime = this.time;
                     particle.timer = 500;
                  }
                  chance -= 10;
               }
               break;
            }
         }
      }
   }
   public final void render()
   {
      Entity entity = null;
      int posX;
      int posY;
      while((entity = TimerPool.nextEntry(entity, this.listId)) != null)
      {
         // Adding 0.5 before the int cast rounds non-negative positions to the nearest pixel.
         posX = (int)(entity.position[0] + 0.5);
         posY = (int)(entity.position[1] + 0.5);
         switch(entity.kind)
         {
            case 1:
            {
               // Centres by the size of the group's base sprite, then draws frame group + count.
               int halfWidth = Renderer.getSpriteWidth(entity.group) / 2;
               int halfHeight = Renderer.getSpriteHeight(entity.group) / 2;
               Renderer.drawSprite(entity.group + entity.count, posX - halfWidth, posY - halfHeight);
               break;
            }
            case 3:
            {
               int alpha = entity.count;
               // The low 16 bits of phase hold the half size. The alpha from count replaces the
               // top byte of each colour.
               int halfSize = entity.phase & 65535;
               Renderer.setArgbColor((alpha << 24) + (entity.group & 16777215));
               Renderer.fillRect(posX - halfSize, posY - halfSize, halfSize << 1, halfSize << 1);
               Renderer.setArgbColor((alpha << 24) + (entity.lifetime & 16777215));
               Renderer.drawRect(posX - halfSize, posY - halfSize, halfSize << 1, halfSize << 1);
               break;
            }
            case 7:
            {
               Renderer.setColor(0xFFFFFFFF);
               int effectAge = this.time - entity.startTime;
               // The half side falls from 25 to 1 as the particle ages over its 500 timer.
               int effectRadius = 1 + 24 * (entity.timer - effectAge) / entity.timer;
               Renderer.drawRect(posX - effectRadius, posY - effectRadius, effectRadius << 1, effectRadius << 1);
               break;
            }
            case 2:
            {
               ((Widget)entity.userData).draw(posX, posY);
               break;
            }
            case 4:
            {
               int crossWidth = entity.phase & 65535;
               int crossHeight = entity.phase >> 16 & 65535;
               
               int progress;
               if((progress = entity.count) > 0)
               {
                  // Each segment 31 pixels further out sees the progress lowered by a seventh, so
                  // outer segments animate later.
                  int progressStep = FixedPoint.div(1, 7);
                  int slotCount = reverseOrder.length;
                  int xOffset = 0;
                  int slotsUsed = 0;
                  int xProgress = progress;
                  while(true)
                  {
                     int slot;
                     // slotCount + 4 << 16 is 12 << 16, because + binds tighter than <<. Only
                     // slots 0 to 7 are drawn, so a segment is blank until its progress turns
                     // non-negative and again after its slot passes 7.
                     if((slot = xProgress >= 0 ? FixedPoint.mul(xProgress, slotCount + 4 << 16) >> 16 : -1) >= 0 && slot < slotCount)
                     {
                        int frame = MathUtil.clamp(reverseOrder[slot], 0, 7);
                        // The first segment drawn goes once at the centre, and later ones are
                        // drawn as a mirrored pair left and right.
                        if(slotsUsed == 0)
                        {
                           Renderer.drawSprite(frame + 139, posX - 18, posY - 18);
                        }
                        else
                        {
                           Renderer.drawSprite(frame + 139, posX - 18 + xOffset, posY - 18);
                           Renderer.drawSprite(frame + 139, posX - 18 - xOffset, posY - 18);
                        }
                        slotsUsed++;
                     }
                     xOffset += 31;
                     if(xOffset > crossWidth >> 1)
                     {
                        break;
                     }
                     xProgress -= progressStep;
                  }
                  // The vertical arm starts 18 pixels out and draws mirrored pairs above and
                  // below, in 31-pixel steps, until it passes half the height.
                  int yOffset = 18;
                  int yProgress = progress;
                  while(true)
                  {
                     int ySlot;
                     if((ySlot = yProgress >= 0 ? FixedPoint.mul(yProgress, slotCount + 4 << 16) >> 16 : -1) >= 0 && ySlot < slotCount)
                     {
                        int yFrame = MathUtil.clamp(reverseOrder[ySlot], 0, 7);
                        Renderer.drawSpriteRegion(yFrame + 139, 0, 0, 36, 36, 5, posX - 18, posY - 18 + yOffset);
                        Renderer.drawSpriteRegion(yFrame + 139, 0, 0, 36, 36, 5, posX - 18, posY - 18 - yOffset);
                     }
                     yOffset += 31;
                     if(yOffset > crossHeight >> 1)
                     {
                        break;
                     }
                     yProgress -= progressStep;
                  }
               }
               break;
            }
         }
      }
   }
   public static void setupEffects(SceneNode obj)
   {
      spawnVanishEffect(obj);
   }
   public static void spawnVanishEffect(SceneNode obj)
   {
      obj.getBounds(scratch);
      BoardRenderer.scaleRect(scratch);
      int centerX = scratch[0] + scratch[2] / 2;
      int centerY = scratch[1] + scratch[3] / 2;
      // This method is static, so it uses the list and clock of GameScreen.effects.
      Entity entry = TimerPool.allocate(1, GameScreen.effects.listId);
      Table.copyVector(entry.position, Table.makeVector((float)centerX, (float)centerY));
      Table.copyVector(entry.velocity, Table.makeVector(0.0F, 0.0F));
      entry.count = 0;
      entry.startTime = GameScreen.effects.time;
      // Plays eight frames from sprite 131 at 16 frames per 1000 time units, with timer 499.
      entry.spawnIndex = 8;
      entry.lifetime = 16;
      entry.group = 131;
      entry.timer = 499;
   }
   public final void spawnDust(float x, float y)
   {
      Entity effect = TimerPool.allocate(6, this.listId);
      effect.position[0] = x;
      effect.position[1] = y;
      effect.position[2] = 0.0F;
      effect.startTime = this.time;
      effect.timer = 1500;
   }
   public final void spawnSquare(int x, int y, int halfSize, int fillColor, int outlineColor)
   {
      Entity square = TimerPool.allocate(3, this.listId);
      square.position[0] = x;
      square.position[1] = y;
      square.position[2] = 0.0F;
      square.startTime = this.time;
      square.timer = 300;
      // The fill and outline colours are stored in group and lifetime, and render reads their low
      // 24 bits as RGB.
      square.phase = halfSize;
      square.group = fillColor;
      square.lifetime = outlineColor;
   }
   public final void spawnCross(int cx, int cy, int width, int height, int thickness)
   {
      Entity cross = TimerPool.allocate(4, this.listId);
      cross.position[0] = cx;
      cross.position[1] = cy;
      cross.position[2] = 0.0F;
      cross.startTime = this.time;
      cross.timer = 300;
      // The height goes in the high 16 bits of phase and the width in the low 16 bits.
      cross.phase = (height & 0xFFFF) << 16 | width & 0xFFFF;
      cross.spawnIndex = thickness;
   }
   
   public EffectManager()
   {
      this.listId = 1;
   }
}
