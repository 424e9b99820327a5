/**
 * Shows an integer chosen by an index, rendering format with baseValue plus the index in place of
 * {}. The range lives in state.slots: slot 0 is the entry count, slot 1 the current index and slot
 * 3 a mask of entries to skip. Bit 0 of slot 4 turns on wrap-around. Horizontal keys and each 20
 * pixels of horizontal drag step the index, and every step rewrites the label.
 */
public final class NumericSpinner extends LabelItem
{
	private String format;

	public RecordStorage state= new RecordStorage();

	/**
	 * The first value of the range of values,
	 * added to the value of the index to compute
	 * the represented value.
	 */
	public int baseValue;

	private boolean pressed;

	private int[] anchor= new int[2];

	public NumericSpinner(String format)
	{
		super(format);
		setFrames(14, 17);
		this.format= format;
	}

	private void moveIndex(int direction)
	{
		int[] data= state.slots;
		int current= data[1], goal= current, dir= direction;

		if (dir != 0)
		{
			int count= data[0];
			int marked= data[3];
			boolean wrap= (data[4] & 1) != 0;

			// Steps past masked entries; without wrap, running off either end keeps the old index.
			do
			{
				goal+= dir;
				if (wrap) // the marked bit mask covers at most 32 entries
				{
					if (goal < 0) goal+= count;
					else if (goal >= count) goal-= count;
				}
				else if (goal < 0 || goal >= count)
				{
					updateLabel();
					return;
				}
			}
			while ((marked & 1 << goal) != 0);
			data[1]= goal;
		}

		updateLabel();
	}

	public final void updateLabel()
	{
		super.text= formatValue(state.slots[1]);
	}

	protected final int getTextWidth()
	{
		int result= 0;
		int amount= state.slots[0];
		for (int i = 0; i < amount; i++)
		{
			// Width is that of the widest formatted entry, so the widget's size holds steady as
			// the value changes.
			int textWidth= Renderer.textWidth(font, formatValue(i));
			if (result < textWidth) result= textWidth;
		}
		return result;
	}

	private String formatValue(int value)
	{
		StringBuffer text = new StringBuffer(format);
		StringUtil.replaceWithInt(text, "{}", baseValue + value);
		return text.toString();
	}

	// Widget
	public final int handleKey(int event, int action)
	{
		int hit= 0;
		int direction;
		if (KeyCodes.isPressOrRepeat(event) && (direction= KeyCodes.horizontalDirection(action)) != 0)
		{
			moveIndex(direction);
			hit= 1;
		}
		return hit;
	}

	// Widget
	public final int handlePointer(int event, int x, int y)
	{
		if (event == 66) return 0;

		if (pressed)
		{
			if (event == 67)
			{
				// A long drag steps several times, e.g. dx 45 steps twice and moves the anchor 40
				// along.
				for(;;)
				{
					int dx= x - anchor[0];
					if (MathUtil.abs(dx) < 20) break;
					int signum = MathUtil.signum(dx);
					moveIndex(signum);
					anchor[0]+= signum * 20;
				}
			}
			else if (event == 65)
			{
				pressed = false;
				// Returning 2 on release makes FocusContainer drop focus.
				return 2;
			}
			return 1;
		}
		else if (contains(x, y) && event == 64)
		{
			pressed= true;
			anchor[0] = x;
			anchor[1] = y;
			return 1;
		}
		else return 0;
	}
}
