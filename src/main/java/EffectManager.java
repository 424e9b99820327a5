public final class EffectManager
{
   private int time;
   private int layer;
   private static int[] scratch = new int[4];
   private static final int[] reverseOrder = new int[] { 7, 6, 5, 4, 3, 2, 1, 0 };
   public final void reset()
   {
      this.time = 0;
      TimerPool.clearList(this.layer);
   }
   public final void update()
   {
      this.time += 20;
      TimerPool.expire(this.time, this.layer);
      Entity entity = null;
      while((entity = TimerPool.nextEntry(entity, this.layer)) != null)
      {
         int elapsed = this.time - entity.frame;
         switch(entity.kind)
         {
            case 1:
            {
               float[] tmp = Table.toUnits(entity.velocity);
               Table.addVector(entity.position, tmp);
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
               int radius = Renderer.getWidth() * (entity.timer - elapsed) / entity.timer;
               int requirement = 75 * (entity.timer - elapsed) / entity.timer + 25;
               while(requirement > 0)
               {
                  if(Platform.nextRandom(100) < requirement)
                  {
                     float angle = (float)Platform.nextRandom(360) * 3.1415927F / 180.0F;
                     float dx = (float)radius * (float)Math.cos(angle);
                     float dy = (float)radius * (float)Math.sin(angle);
                     float posX = entity.position[0] + dx;
                     float posY = entity.position[1] + dy;
                     Entity particle = TimerPool.allocate(7, this.layer);
                     particle.position[0] = posX;
                     particle.position[1] = posY;
                     particle.position[2] = 0.0F;
                     particle.frame = this.time;
                     particle.timer = 500;
                  }
                  requirement -= 10;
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
      while((entity = TimerPool.nextEntry(entity, this.layer)) != null)
      {
         posX = (int)(entity.position[0] + 0.5);
         posY = (int)(entity.position[1] + 0.5);
         switch(entity.kind)
         {
            case 1:
            {
               int halfWidth = Renderer.getSpriteWidth(entity.group) / 2;
               int halfHeight = Renderer.getSpriteHeight(entity.group) / 2;
               Renderer.drawSprite(entity.group + entity.count, posX - halfWidth, posY - halfHeight);
               break;
            }
            case 3:
            {
               int alpha = entity.count;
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
               int effectAge = this.time - entity.frame;
               int effectRadius = 1 + 24 * (entity.timer - effectAge) / entity.timer;
               Renderer.drawRect(posX - effectRadius, posY - effectRadius, effectRadius << 1, effectRadius << 1);
               break;
            }
            case 2:
            {
               Widget entityFlag;
               (entityFlag = (Widget)entity.userData).draw(posX, posY);
               break;
            }
            case 4:
            {
               int ringWidth = entity.phase & 65535;
               int ringHeight = entity.phase >> 16 & 65535;
               
               int age;
               if((age = entity.count) > 0)
               {
                  int ageStep = FixedPoint.div(1, 7);
                  int slotCount = reverseOrder.length;
                  int xOffset = 0;
                  int slotsUsed = 0;
                  int k = age;
                  while(true)
                  {
                     int slot;
                     if((slot = k >= 0 ? FixedPoint.mul(k, slotCount + 4 << 16) >> 16 : -1) >= 0 && slot < slotCount)
                     {
                        int paletteIndex = MathUtil.clamp(reverseOrder[slot], 0, 7);
                        if(slotsUsed == 0)
                        {
                           Renderer.drawSprite(paletteIndex + 139, posX - 18, posY - 18);
                        }
                        else
                        {
                           Renderer.drawSprite(paletteIndex + 139, posX - 18 + xOffset, posY - 18);
                           Renderer.drawSprite(paletteIndex + 139, posX - 18 - xOffset, posY - 18);
                        }
                        slotsUsed++;
                     }
                     xOffset += 31;
                     if(xOffset > ringWidth >> 1)
                     {
                        break;
                     }
                     k -= ageStep;
                  }
                  int yOffset = 18;
                  int yIndex = age;
                  while(true)
                  {
                     int slot2;
                     if((slot2 = yIndex >= 0 ? FixedPoint.mul(yIndex, slotCount + 4 << 16) >> 16 : -1) >= 0 && slot2 < slotCount)
                     {
                        int paletteIndex2 = MathUtil.clamp(reverseOrder[slot2], 0, 7);
                        Renderer.drawSpriteRegion(paletteIndex2 + 139, 0, 0, 36, 36, 5, posX - 18, posY - 18 + yOffset);
                        Renderer.drawSpriteRegion(paletteIndex2 + 139, 0, 0, 36, 36, 5, posX - 18, posY - 18 - yOffset);
                     }
                     yOffset += 31;
                     if(yOffset > ringHeight >> 1)
                     {
                        break;
                     }
                     yIndex -= ageStep;
                  }
               }
               break;
            }
         }
      }
   }
   public static void setupEffects(SceneNode obj)
   {
      spawnCursorEffect(obj);
   }
   public static void spawnCursorEffect(SceneNode obj)
   {
      obj.getBounds(scratch);
      BoardRenderer.scaleRect(scratch);
      int centerX = scratch[0] + scratch[2] / 2;
      int centerY = scratch[1] + scratch[3] / 2;
      Entity entry = TimerPool.allocate(1, GameScreen.effects.layer);
      Table.copyVector(entry.position, Table.makeVector((float)centerX, (float)centerY));
      Table.copyVector(entry.velocity, Table.makeVector(0.0F, 0.0F));
      entry.count = 0;
      entry.frame = GameScreen.effects.time;
      entry.spawnIndex = 8;
      entry.lifetime = 16;
      entry.group = 131;
      entry.timer = 499;
   }
   public final void spawnDust(float x, float y)
   {
      Entity effect = TimerPool.allocate(6, this.layer);
      effect.position[0] = x;
      effect.position[1] = y;
      effect.position[2] = 0.0F;
      effect.frame = this.time;
      effect.timer = 1500;
   }
   public final void spawnBurst(int x, int y, int radiusPacked, int color, int flags)
   {
      Entity xParticle = TimerPool.allocate(3, this.layer);
      xParticle.position[0] = (float)x;
      xParticle.position[1] = (float)y;
      xParticle.position[2] = 0.0F;
      xParticle.frame = this.time;
      xParticle.timer = 300;
      xParticle.phase = radiusPacked;
      xParticle.group = color;
      xParticle.lifetime = flags;
   }
   public final void spawnRing(int cx, int cy, int rw, int rh, int seed)
   {
      Entity ring = TimerPool.allocate(4, this.layer);
      ring.position[0] = cx;
      ring.position[1] = cy;
      ring.position[2] = 0.0F;
      ring.frame = this.time;
      ring.timer = 300;
      ring.phase = (rh & 0xFFFF) << 16 | rw & 0xFFFF;
      ring.spawnIndex = seed;
   }
   
   public EffectManager()
   {
      this.layer = 1;
   }
}
