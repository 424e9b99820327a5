/**
 * Keeps a fixed pool of 1000 reusable TextEffect particles in static state that is shared by all
 * callers. init must run first, because the pool array stays null until then. After that, update
 * advances the motion and the shared time counter each tick, and draw renders every live particle.
 * The spawn methods each scan the pool from index 0 for a slot that is not alive and restart it
 * with a random speed, angle, colour and lifetime.
 */
public final class ParticleSystem {
   /**
    * Shared clock in the same units as lifetimes and startTick; it advances 20 per update.
    */
   public static int time = 0;
   private static TextEffect[] particles;
   private static int frames;

   static {
      int[] colors = new int[]{-13369396, -39322, -256, -1, -12723969, -16711936, -16711681, -256, -35241, -4482561, -224, -14622560, -16727809, -35241, -4482561, -224, -14622560};
   }

   private ParticleSystem() {
      particles = new TextEffect[1000];
      for(int i = 0; i < particles.length; i++) {
         particles[i] = new TextEffect((byte)0);
      }
   }

   public static void init() {
      new ParticleSystem();
      frames = 0;
   }

   public static void resetParticles() {
      for(int i = 0; i < particles.length; i++) {
         // Sets both timing fields far into the past for every slot.
         particles[i].lifetime = -10000;
         particles[i].startTick = -10000;
      }
   }

   public static void update() {
      frames++;
      time += 20;

      for(int i = 0; i < particles.length; i++) {
         TextEffect p;
         if ((p = particles[i]).isAlive()) {
            p.x += p.velocityX;
            p.y += p.velocityY;
            // Each tick moves the particle first and then scales its velocity by 0.95, so speed
            // decays geometrically, for example 4.0 to 3.8 to 3.61.
            p.damping = 0.95F;
            p.velocityX *= p.damping;
            p.velocityY *= p.damping;
            // Sets the lifetime to 0 once the rounded position comes within one pixel of any
            // screen edge.
            if ((int)(p.x + 0.5) >= Renderer.getWidth() - 1
               || p.x < 1.0F
               || (int)(p.y + 0.5) >= Renderer.getHeight() - 1
               || p.y < 1.0F) {
               p.lifetime = 0;
            }
         }
      }
   }

   public static void draw() {
      for(int i = 0; i < particles.length; i++) {
         TextEffect p;
         if ((p = particles[i]).isAlive()) {
            int x = (int)(p.x + 0.5);
            int y = (int)(p.y + 0.5);
            // The cosine has a period of 800 time units, or 40 updates, so alpha pulses between
            // 0.6 and 1.0 of the colour's own top byte; phase offsets the pulse for each particle.
            int alpha = (int)(((float)Math.cos((time + p.phase) * 3.1415927F / 400.0F) * 0.2F + 0.8F) * ((p.color & -16777216) >>> 24));
            int elapsed;
            // Fades in over the first 10% of the lifetime: with a lifetime of 1000 and elapsed 50,
            // alpha is scaled by 50/100 = 0.5.
            if ((elapsed = time - p.startTick) < p.lifetime * 0.1F) {
               alpha = (int)(alpha * (elapsed / (p.lifetime * 0.1F)));
            }

            // Fades out over the last 20%: with a lifetime of 1000 and elapsed 900, the factor is
            // 1 - 100/200 = 0.5.
            if (elapsed > p.lifetime * 0.8F) {
               alpha = (int)(alpha * (1.0F - (elapsed - p.lifetime * 0.8F) / (p.lifetime * 0.2F)));
            }

            Renderer.setColor(p.color);
            Renderer.setAlpha(alpha);
            Renderer.fillRect(x - 1, y - 1, 3, 3);
            // Puts alpha back to -1 after each rectangle so that later drawing is not affected.
            Renderer.setAlpha(-1);
         }
      }
   }

   public static void spawnParticles(int x, int y, int count, int colorFrom, int colorTo) {
      for(int n = 0; n < count; n++) {
         int i = 0;

         while(true) {
            // If no free slot is left, the break ends this search and the next particle scans
            // again from index 0.
            if (i < particles.length) {
               if (particles[i].isAlive()) {
                  i++;
                  continue;
               }

               // 50 plus a random amount, divided by 100 below, gives a speed of about 0.5 to 4
               // pixels per update.
               float speed = 50 + Platform.nextRandom(350);
               float angle = Platform.nextRandom(360) * 3.1415927F / 180.0F;
               int color = ColorUtil.blendColors(colorFrom, colorTo, Platform.nextRandom(256));
               int life = 600 + Platform.nextRandom(400);
               particles[i]
                  .start(x, y, life, Platform.nextRandom(800), color);
               particles[i].velocityX = speed * (float)Math.cos(angle) / 100.0F;
               particles[i].velocityY = speed * (float)Math.sin(angle) / 100.0F;
            }

            break;
         }
      }
   }

   public static void spawnSparks(int x, int y, boolean vertical, int colorFrom, int colorTo) {
      for(int n = 0; n < 35; n++) {
         int i = 0;

         while(true) {
            if (i < particles.length) {
               if (particles[i].isAlive()) {
                  i++;
                  continue;
               }

               // Vertical sparks spread over 22 pixels in x and move fast in x (divided by 120)
               // but slowly in y (divided by 1000); horizontal sparks do the opposite.
               int sx = vertical ? x - 11 + Platform.nextRandom(22) : x - 1 + Platform.nextRandom(2);
               int sy = !vertical ? y - 11 + Platform.nextRandom(22) : y - 1 + Platform.nextRandom(2);
               float speed = 500 + Platform.nextRandom(200);
               float angle = Platform.nextRandom(360) * 3.1415927F / 180.0F;
               int color = ColorUtil.blendColors(colorFrom, colorTo, Platform.nextRandom(256));
               int life = 200 + Platform.nextRandom(100);
               particles[i]
                  .start(sx, sy, life, Platform.nextRandom(800), color);
               particles[i].velocityX = speed * (float)Math.cos(angle) / (vertical ? 120.0F : 1000.0F);
               particles[i].velocityY = speed * (float)Math.sin(angle) / (!vertical ? 120.0F : 1000.0F);
            }

            break;
         }
      }
   }

   public static void spawnRing(int x, int y, int colorFrom, int colorTo) {
      for(int n = 0; n < 140; n++) {
         int i = 0;

         while(true) {
            if (i < particles.length) {
               if (particles[i].isAlive()) {
                  i++;
                  continue;
               }

               // 140 steps of 2.5714285 degrees cover 360 degrees, so the ring is evenly spaced,
               // with every particle moving at 9 pixels per update.
               float angle = 2.5714285F * n * 3.1415927F / 180.0F;
               int color = ColorUtil.blendColors(colorFrom, colorTo, Platform.nextRandom(256));
               int life = 1000 + Platform.nextRandom(200);
               particles[i]
                  .start(x, y, life, Platform.nextRandom(800), color);
               particles[i].velocityX = 900.0F * (float)Math.cos(angle) / 100.0F;
               particles[i].velocityY = 900.0F * (float)Math.sin(angle) / 100.0F;
            }

            break;
         }
      }
   }

   public static int spawnBurst(int x, int y) {
      // i is not reset between particles, so each search resumes from the slot that was just
      // started.
      int i = 0;
      int startY = y;
      int startX = x;

      for(int n = 0; n < 24; n++) {
         while(true) {
            if (i < particles.length) {
               if (particles[i].isAlive()) {
                  i++;
                  continue;
               }

               float speed = 1 + Platform.nextRandom(2);
               float angle = Platform.nextRandom(360) * 3.1415927F / 180.0F;
               particles[i].start(startX, startY, 800, Platform.nextRandom(800), -16777216);
               particles[i].velocityX = speed * (float)Math.cos(angle);
               particles[i].velocityY = speed * (float)Math.sin(angle);
            }

            break;
         }
      }

      // Returns the index of the last slot searched, which is particles.length if the pool ran
      // out.
      return i;
   }
}
