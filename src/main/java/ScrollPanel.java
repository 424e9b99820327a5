/**
 * Wraps one widget in a FlickScroller over axis 1 that has friction disabled. After more than
 * idleDelay milliseconds (2000) with no pointer or key input, it auto-scrolls by scrollStep every
 * tick. Its own width and height copy the inner view's, and addChild does nothing, so the wrapped
 * widget stays its only content.
 */
public final class ScrollPanel extends Widget
{
   private int scrollAxis;
   private int scrollStep;
   private int idleDelay;
   private int idleTime;
   private FlickScroller innerView;
   private SpriteGroup surface;

   public ScrollPanel(final Widget widget) {
      this.scrollAxis = 0;
      this.scrollStep = 65536;
      this.idleTime = 0;
      (this.surface = new SpriteGroup()).appendAt(widget, 0, 0);
      widget.refresh();
      this.surface.refresh();
      // The scroll surface is 25 units taller than the widget it holds.
      this.surface.setSize(widget.bounds[2], widget.bounds[3] + 25);
      (this.innerView = new FlickScroller(this.surface).wrapAxis(1)).disableFriction();
      this.innerView.refresh();
      this.innerView.setAcceleration(16384);
      super.addChild(this.innerView);
      // These values replace the ones set at the top, so auto-scroll moves 16384 per tick along
      // axis 1.
      this.scrollStep = 16384;
      this.scrollAxis = 1;
      this.idleDelay = 2000;
      this.idleTime = 0;
   }

   public final void addChild(final Widget widget) {
   }

   public final void setSize(final int width, final int height) {
      this.innerView.setSize(width, height);
      for (int i = 2; i < 4; ++i) {
         super.bounds[i] = this.innerView.bounds[i];
      }
   }

   public final void refresh() {
      this.innerView.refresh();
      for (int i = 2; i < 4; ++i) {
         super.bounds[i] = this.innerView.bounds[i];
      }
   }

   public final void tick() {
      this.innerView.tick();
      // idleTime grows 20 per idle tick and stops growing once past the delay. With a 2000 delay,
      // scrolling starts on the 102nd idle tick (20 × 101 = 2020 > 2000).
      if (this.idleTime > this.idleDelay) {
         this.innerView.shiftOffset(this.scrollAxis, this.scrollStep);
      }
      else {
         this.idleTime += 20;
      }
   }

   public final int handlePointer(final int event, final int x, final int y) {
      // Any pointer event restarts the idle countdown; coordinates are made relative to the
      // panel's origin before forwarding.
      this.idleTime = 0;
      return this.innerView.handlePointer(event, x - bounds[0], y - bounds[1]);
   }

   public final int forwardKey(final int event, final int action) {
      this.idleTime = 0;
      return this.innerView.handleKey(event, action);
   }
}
