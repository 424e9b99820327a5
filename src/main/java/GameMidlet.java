/*
 * Hosts the game as a MIDlet. startApp shows the screen's canvas and starts one game thread, which
 * waits for the first paint, initialises the platform, resources and game, then loops frames at
 * the delay each update returns. Drawing happens in paint on the display's callback, only after
 * initialisation, and paint also reports size changes. pauseApp, startApp and destroyApp reach the
 * loop through the paused flag, the gameThread field and notify on this object; clearing
 * gameThread or requesting quit ends the loop.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements ScreenListener, Runnable {
   private static long initialFreeMemory;
   private static volatile boolean initialized;
   private static volatile boolean firstPaintPending;
   private static Thread gameThread;
   private static int screenWidth;
   private static int screenHeight;
   private boolean paused;
   private static long nextLightTime;

   static {
      // Sampled in the static initialiser, before the game allocates anything, and later passed to
      // Platform.init.
      initialFreeMemory = Runtime.getRuntime().freeMemory();
      nextLightTime = 0L;
   }

   public GameMidlet() {
      System.currentTimeMillis();
      SocketManager.init();
   }

   /**
    * Clearing gameThread makes the running loop see that it is no longer the current thread and
    * stop; notify wakes it if it is waiting while paused.
    */
   protected synchronized void destroyApp(boolean unconditional) {
      Platform.requestQuit();
      this.paused = false;
      gameThread = null;
      this.notify();
   }

   public synchronized void pauseApp() {
      this.paused = true;
      EventQueue.send(18);
   }

   /**
    * On a resume, the existing thread is woken. Only the first start creates the thread, after
    * firstPaintPending is set so run waits for a paint.
    */
   public synchronized void startApp() {
      this.paused = false;
      if (gameThread != null) {
         EventQueue.send(19);
         this.notify();
      } else {
         Defaults.screen.setScreenListener(this);
         Display display = Display.getDisplay(this);
         firstPaintPending = true;
         display.setCurrent(Defaults.screen.getCanvas());
         gameThread = new Thread(this);
         gameThread.start();
      }
   }

   public void run() {
      // The thread remembers which gameThread it started as, so it exits if that field is later
      // cleared or replaced.
      Thread ownThread = gameThread;
      if (!initialized) {
         // Keeps requesting repaints until paint has run with a non-zero size, so the clip size
         // read below is valid.
         while(firstPaintPending) {
            Defaults.screen.refresh();
         }

         synchronized(this) {
            Platform.init(this, initialFreeMemory);
            screenWidth = Renderer.getClipWidth();
            screenHeight = Renderer.getClipHeight();
            ResourceLoader.init();
            Display.getDisplay(this);
            Renderer.loadSpriteTable();
            Globals.game.start();
            initialized = true;
         }
      }

      long nextFrameTime = 0L;

      while(gameThread == ownThread && !Platform.quitRequested) {
         Thread.yield();
         boolean shouldDraw = true;
         synchronized(this) {
            if (gameThread != ownThread) {
               break;
            }

            long now = System.currentTimeMillis();
            int delay = (int)(nextFrameTime - now);
            // There is no sleep before the first frame (nextFrameTime is 0) or when the loop is
            // behind schedule.
            if (nextFrameTime > 0L && delay > 0) {
               try {
                  Thread.sleep(delay);
               } catch (InterruptedException e) {
               }
            }

            long frameStart = System.currentTimeMillis();
            int frameDelay;
            try {
               // update returns the milliseconds until the next frame. After a handled Error or
               // RuntimeException, the frame is retried once with the same start time; an
               // unhandled one is rethrown.
               frameDelay = Globals.game.update(frameStart);
            } catch (Error e) {
               if (!handleThrowable(e)) {
                  throw e;
               }

               frameDelay = Globals.game.update(frameStart);
            } catch (RuntimeException e) {
               if (!handleThrowable(e)) {
                  throw e;
               }

               frameDelay = Globals.game.update(frameStart);
            }

            // For example, a frame starting at 1000 that returns 40 schedules the next frame at
            // 1040.
            nextFrameTime = frameStart + frameDelay;
            // keep the backlight on every few seconds
            if (nextLightTime < frameStart) {
               nextLightTime = frameStart + 4000L;
               DeviceControl.setLights(0, 100);
            }

            // While paused, the thread waits on this object until startApp or destroyApp notifies
            // it; a zero from peekLifecycleEvent ends the wait early. A frame that waited is not
            // drawn.
            while(gameThread != null && this.paused) {
               if (EventQueue.peekLifecycleEvent() == 0) {
                  break;
               }

               shouldDraw = false;

               try {
                  this.wait();
               } catch (InterruptedException e) {
               }
            }
         }

         // Repaints only when the renderer has been marked dirty; refresh leads to paint below.
         if (shouldDraw && Renderer.isDirty()) {
            Defaults.screen.refresh();
            Renderer.clearDirty();
         }
      }

      // Shutdown runs only on a quit request, not when the thread was merely replaced.
      if (Platform.quitRequested) {
         Globals.game.shutdown();
         SocketManager.stop();
         this.notifyDestroyed();
      }

   }

   public final synchronized void paint(Graphics graphics) {
      if (!Platform.quitRequested) {
         int width = Defaults.screen.getWidth();
         int height = Defaults.screen.getHeight();
         // The renderer is bound to the new Graphics on every paint, before any drawing.
         Renderer.initialize(graphics, width, height);
         if (width > 0 && height > 0) {
            if (initialized) {
               if (width != screenWidth || height != screenHeight) {
                  screenWidth = width;
                  screenHeight = height;
                  // A size change after initialisation is recorded and announced as event 81.
                  EventQueue.send(81);
               }

               try {
                  Globals.game.draw();
               } catch (Error e) {
                  if (!handleThrowable(e)) {
                     throw e;
                  }
               } catch (RuntimeException e) {
                  if (!handleThrowable(e)) {
                     throw e;
                  }
               }
            }

            firstPaintPending = false;
         }
      }
   }

   private static boolean handleThrowable(Throwable t) {
      System.gc();
      boolean outOfMemory = false;
      if (t instanceof OutOfMemoryError) {
         System.gc();
         outOfMemory = true;
      }

      // the description is built but not used
      String message;
      if ((message = t.getMessage()) != null) {
         new StringBuffer().append(t.getClass().getName()).append(" : ").append(message).toString();
      } else {
         t.getClass().getName();
      }

      // Returns whether the event queue accepted the error text; the first argument is 1 for
      // OutOfMemoryError and 0 otherwise.
      boolean handled = EventQueue.sendText(outOfMemory ? 1 : 0, t.getMessage());
      System.gc();
      return handled;
   }
}
