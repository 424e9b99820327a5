/**
 * {@link Sprite} subclass that also renders a text label, keeping a padding margin around the text.
 */
public class LabelItem extends Sprite
{
   public int    font;
   public String text;
   private int   paddingX;
   private int   tint;

   public LabelItem(int firstFrame, int color, String label, int baseWidth, int horizontalPadding, int accentColor)
   {
      super(firstFrame);
      this.setFontAndText(color, label);
      this.setFrames(baseWidth, 17);
      this.paddingX = horizontalPadding;
      this.tint = accentColor;
      this.size = 20;
   }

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

   public final LabelItem withTint()
   {
      this.tint = 104;
      return this;
   }

   public final void refresh()
   {
      this.bounds[2] = MathUtil.max(this.getTextWidth() + (this.paddingX << 1), Renderer.getSpriteWidth(this.index) + Renderer.getSpriteWidth(this.index + 2));
      this.bounds[2] = MathUtil.max(this.bounds[2], this.tint);
      this.bounds[3] = Renderer.getSpriteHeight(this.index);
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
      this.getBounds(PointerHandler.buffer, x, y);
      boolean selected = this.focused;
      if(this.alt)
      {
         selected = this.delay / 480 % 2 == 0;
      }
      RowRenderer.drawRow(selected ? this.explode : this.index, PointerHandler.buffer);
      SpriteRenderer.drawTextOffset(this.font, this.text, this.bounds, 32768, x, y);
   }
}
