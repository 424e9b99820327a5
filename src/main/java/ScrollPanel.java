public final class ScrollPanel extends Widget
{
   private int minZoom;
   private int zoom;
   private int maxTicks;
   private int idleTicks;
   private FlickScroller innerView;
   private SpriteGroup surface;

   public ScrollPanel(final Widget widget) {
      this.minZoom = 0;
      this.zoom = 65536;
      this.idleTicks = 0;
      (this.surface = new SpriteGroup()).appendAt(widget, 0, 0);
      widget.refresh();
      this.surface.refresh();
      this.surface.setSize(widget.bounds[2], widget.bounds[3] + 25);
      (this.innerView = new FlickScroller(this.surface).lockAxis(1)).disableFriction();
      this.innerView.refresh();
      this.innerView.setAcceleration(16384);
      super.addChild(this.innerView);
      this.zoom = 16384;
      this.minZoom = 1;
      this.maxTicks = 2000;
      this.idleTicks = 0;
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
      if (this.idleTicks > this.maxTicks) {
         this.innerView.addVelocity(this.minZoom, this.zoom);
      }
      else {
         this.idleTicks += 20;
      }
   }

   public final int handlePointer(final int event, final int x, final int y) {
      this.idleTicks = 0;
      return this.innerView.handlePointer(event, x - bounds[0], y - bounds[1]);
   }

   public final int handleTap(final int x, final int y) {
      this.idleTicks = 0;
      return this.innerView.handleKey(x, y);
   }
}
