/**
 * Wraps a TextLayout with padding on every side, laying the text out to the widget width less
 * twice the padding. Focus is only a flag, reported through isFocused and getFocusBounds.
 */
public final class ScaledBox extends Widget
{
	private TextLayout box;
	private int padding;

	private static int[] scratchBounds = new int[4];
	private float scale = 1f;
	private boolean focused;

	public ScaledBox(TextLayout box, int padding, int width)
	{
		this.box = box;
		// The text is laid out at construction so refresh has a layout width to measure.
		box.layout(width - (padding << 1), false);
		this.padding = padding;
	}

	public final void refresh()
	{
		// Measures at the current layout width, then lays out again at that width so the height
		// matches.
		bounds[2] = box.getLayoutWidth() + 2 * padding;
		box.layout(bounds[2] - 2 * padding, false);
		bounds[3] = box.getLayoutHeight() + 2 * padding;
	}

	public final void setSize(int w, int h)
	{
		super.setSize(w, h);
		box.layout(w - 2 * padding, false);
	}

	public final int handleKey(int event, int action)
	{
		return 0;
	}

	public final boolean isFocused()
	{
		return focused;
	}

	public final void setFocused(boolean focused)
	{
		this.focused = focused;
	}

	public final boolean getFocusBounds(int out[])
	{
		if (focused)
		{
			getBounds(out, 0, 0);
			return true;
		}
		else return false;
	}

	public final void draw(int x, int y)
	{
		getBounds(scratchBounds, x, y);
		if (scale < 1f)
		{
			scratchBounds[0] = (int) (scratchBounds[0] + scratchBounds[2] / 2f * (1f - scale));
			scratchBounds[1] = (int) (scratchBounds[1] + scratchBounds[3] / 2f * (1f - scale));
			scratchBounds[2] = (int) (scratchBounds[2] * scale);
			scratchBounds[3] = (int) (scratchBounds[3] * scale);
		}
		if (scale >= 1f)
		{
			// The text starts inset by padding from the widget's corner.
			box.draw(scratchBounds[0] + padding, scratchBounds[1] + padding);
		}
	}
}
