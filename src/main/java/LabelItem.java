/**
 * {@link Sprite} subclass that also renders a text label, keeping a padding margin around the text.
 */
public class LabelItem extends Sprite
{
   public int    font;
   public String text;
   private int   paddingX;
   private int   minWidth;

   /**
    * Bounds are sized only by refresh, which uses the frame, padding and minimum width set here.
    */
   public LabelItem(int action, int font, String label, int frame, int horizontalPadding, int minWidth)
   {
      super(action);
      this.setFontAndText(font, label);
      this.setFrames(frame, 17);
      this.paddingX = horizontalPadding;
      this.minWidth = minWidth;
      this.touchMargin = 20;
   }

   /**
    * Uses font 2 and leaves padding and minimum width at 0.
    */
   public LabelItem(String label)
   {
      super(0);
      this.setFontAndText(2, label);
   }

   private LabelItem setFontAndText(int font, String label)
   {
      this.font = font;
      this.text = label;
      return this;
   }

   public final LabelItem withMinWidth()
   {
      this.minWidth = 104;
      return this;
   }

   public final void refresh()
   {
      // Width is the largest of the padded text, the end sprites frame and frame + 2 side by side,
      // and minWidth. For example, text 60 wide with padding 10 and 20-wide sprites gives 80,
      // which withMinWidth raises to 104.
      this.bounds[2] = MathUtil.max(this.getTextWidth() + (this.paddingX << 1), Renderer.getSpriteWidth(this.frame) + Renderer.getSpriteWidth(this.frame + 2));
      this.bounds[2] = MathUtil.max(this.bounds[2], this.minWidth);
      this.bounds[3] = Renderer.getSpriteHeight(this.frame);
   }

   protected int getTextWidth()
   {
      return Renderer.textWidth(this.font, this.text);
   }

   public final void draw(int x, int y)
   {
      if(!this.isVisible())
      {
         return;
      }
      // Writes into the shared PointerHandler.buffer, which drawRow then reads.
      this.getBounds(PointerHandler.buffer, x, y);
      boolean selected = this.focused;
      if(this.blinking)
      {
         // Blinking overrides focus and toggles every 480 time units: 0 to 479 draws selected, and
         // 480 to 959 does not.
         selected = this.time / 480 % 2 == 0;
      }
      RowRenderer.drawRow(selected ? this.focusFrame : this.frame, PointerHandler.buffer);
      SpriteRenderer.drawTextOffset(this.font, this.text, this.bounds, 32768, x, y);
   }
}
