/**
 * A <code>FlickScroller</code> <code>Widget</code> makes
 * content larger than itself scrollable by dragging,
 * flicking and keys.
 */
public final class FlickScroller extends Widget
{
	private static int[] scratchRect = new int[4];

	private final Widget content;
	
	/** Fixed point vector, defining the offset. */ 
	private int[] offset= new int[2];
	/** Vector storing the velocity by which the content moves. */
	private int[] velocity = new int[2];
	/** Vector containing the offset target of the next snap. */
	private int[] target = new int[2];

	/** @see FlickScroller#wrapAxis(int) */
	private boolean[]wrapped= new boolean[2];

	/** Default friction coefficient. */
	private int friction= 1 << 14, springStiffness= 1 << 11, snapRate= 1 << 14;
	private int mode;
	//	1 drag  mode
	private static final int DRAG_MODE= 1;
	//	2 spring mode
	private static final int SPRING_MODE= 2;
	//	3 snap   mode
	private static final int SNAP_MODE= 3;

	private int[] anchor= new int[2];   // previous drag position
	private int[] dragPos= new int[2];	// current drag position
	private int[] delta= new int[2];	// by which anchor and dragPos points are separated

	private int scrollY, scrollX, acceleration = 1 << 16;	// key driven scrolling
	
	/**
	 * @param widget The <code>Widget</code> to be scrolled.
	 */
	public FlickScroller(Widget widget)
	{
		super.addChild(widget); // add widget as a child
		this.content= widget; // memorize the content
	}

	/**
	 * Makes the content wrap around along the specified <code>axis</code>,
	 * repeating it endlessly.
	 * 
	 * @param axis The <code>axis</code> to wrap.
	 * @return The target <code>FlickScroller</code>.
	 */
	public final FlickScroller wrapAxis(int axis)
	{
		wrapped[axis]= true;
		return this;
	}

	public final FlickScroller setAcceleration(int value)
	{
		acceleration= value;
		return this;
	}

	/**
	 * Makes the calling <code>FlickScroller</code> discard
	 * conventional friction physics.
	 * 
	 * @return The calling <code>FlickScroller</code> instance.
	 */
	public final FlickScroller disableFriction()
	{
		friction= 1 << 16;
		return this;
	}

	/**
	 *<code>FlickScroller</code> do not have children,
	 * with exception of the given widget
	 */
	public final void addChild(Widget widget) {}

	public final void setSize(int w, int h)
	{
		super.bounds[2]= w;
		super.bounds[3]= h;
		content.refresh();
		for (int i = 0; i < 2; i++)
		{
			if (super.bounds[i + 2] >= content.bounds[i + 2])
				content.bounds[i] = SpriteRenderer.alignOffset(super.bounds[i + 2], content.bounds[i + 2], 1 << 15);
			else content.bounds[i]= 0;
		}
		VectorOps.reset(velocity);
	}

	/**
	 * Shifts the offset along the given axis.
	 */
	public final void shiftOffset(int axis, int amount)
	{
		offset[axis] += amount;
	}

	public final int handleKey(int event, int action)
	{
		boolean pressed= event == 48;
		boolean released= event == 49;

		int result= content.handleKey(event, action);
		if (pressed)
		{
			if (action == 1) scrollY= -1;
			if (action == 2) scrollY= +1;
			if (action == 3) scrollX= -1;
			if (action == 4) scrollX= +1;
			mode = SPRING_MODE;
		}
		if (released)
		{
			if (action == 1) scrollY= 0;
			if (action == 2) scrollY= 0;
			if (action == 3) scrollX= 0;
			if (action == 4) scrollX= 0;
			mode = SPRING_MODE;
		}
		return result;
	}

	/**
	 * Puts this widget into snap mode, targeting an offset
	 * derived from the given point relative to its centre.
	 */
	public final void snapTo(int x, int y)
	{
		mode= SNAP_MODE;
		target[0] = (x - (super.bounds[0] + super.bounds[2] / 2)) << 16;
		target[1] = (y - (super.bounds[1] + super.bounds[3] / 2)) << 16;
		clampOffset(target);
	}

	private void clampOffset(int[] vector)
	{
		for (int i = 0; i < 2; i++)
			if (!wrapped[i])
		{
			int imax = (content.bounds[i + 2] - super.bounds[i + 2]) << 16;
			vector[i] = MathUtil.clamp(vector[i], 0, imax);
		}
	}

	public final int handlePointer(int event, int x, int y)
	{
		x -= super.bounds[0];
		y -= super.bounds[1];
		dragPos[0]= x;
		dragPos[1]= y;
		dragPos[0] <<= 16; // fix point
		dragPos[1] <<= 16; // fix point
		boolean released= event == 65;
		boolean pressed= event == 64;
		boolean dragged= event == 67;
		if (!contains(x, y) && mode != DRAG_MODE)
		{
			mode= SPRING_MODE;
			return 2;
		}
		else if (mode == DRAG_MODE)
		{
			if (dragged) return 1;
			else if (released)
			{
				mode= SPRING_MODE;
				return 2;
			}
		}
		else
		{
			if (wrapped[0])
			{
				x= MathUtil.floorMod(x - content.bounds[0], content.bounds[2]) + content.bounds[0];
			}
			if (wrapped[1])
			{
				y= MathUtil.floorMod(y - content.bounds[1], content.bounds[3]) + content.bounds[1];
			}
			boolean hasFocus= content.getFocusBounds(scratchRect);
			int value;
			if ((value= content.handlePointer(event, x, y)) != 0)
			{
				if (hasFocus & released)
				{
					// snap so that the clicked element gets centred
					mode= SNAP_MODE;
					int x0= MathUtil.floorMod(scratchRect[0] + scratchRect[2] / 2, content.bounds[2]);
					int y0= scratchRect[1] + scratchRect[3] / 2;
					target[0]= offset[0] - ((super.bounds[0] + super.bounds[2] / 2 - x0) << 16);
					target[1]= offset[1] - ((super.bounds[1] + super.bounds[3] / 2 - y0) << 16);
					clampOffset(target);
				}
				return value;
			}
			if (pressed || dragged)
			{
				VectorOps.set(anchor, dragPos);
				VectorOps.reset(velocity);
				mode= DRAG_MODE;
				return 1;
			}
		}
		return 1;
	}

	public final void tick()
	{
		content.tick();

		velocity[1] += scrollY * acceleration;
		velocity[0] += scrollX * acceleration;

		if (mode == DRAG_MODE)
		{
			delta[0]= anchor[0] - dragPos[0];
			delta[1]= anchor[1] - dragPos[1];
			VectorOps.set(anchor, dragPos);
			VectorOps.add(offset, delta);
			VectorOps.scale(velocity, (1 << 16) - (1 << 14));
			velocity[0] += FixedPoint.mul(delta[0], 1 << 14);
			velocity[1] += FixedPoint.mul(delta[1], 1 << 14);
		}
		else if (mode == SPRING_MODE)
		{
			VectorOps.scale(velocity, 62259);
			VectorOps.add(offset, velocity);
		}
		else if (mode == SNAP_MODE)
		{
			int maxDistance= 0;
			for (int i = 0; i < offset.length; i++)
			{
				int distance;
				if ((distance= MathUtil.abs(target[i] - offset[i])) > maxDistance) maxDistance= distance;
			}

			int scale;
			if ((scale= springStiffness + FixedPoint.div(snapRate, maxDistance)) >= 1 << 16)
			{
				for (int i = 0; i < offset.length; i++)
				{
					offset[i] = target[i];
				}
			}
			else
			{
				for (int i = 0; i < offset.length; i++)
				{
					offset[i] += FixedPoint.mul(scale, target[i] - offset[i]);
				}
			}
		}

		// constraints
		for (int i = 0; i < 2; i++)
		{
			int dimension= (i + 2);
			int imax = (content.bounds[dimension] - super.bounds[dimension]) << 16;

			// fold outside content size
			if (wrapped[i])
			{
				int diff = MathUtil.floorMod(offset[i], content.bounds[dimension] << 16) - offset[i];
				offset[i] += diff;
				target[i] += diff;
			}
			else
			{
				// content fits: place it by the fixed ratio
				if (super.bounds[dimension] >= content.bounds[dimension])
				{
					offset[i]= -(SpriteRenderer.alignOffset(
									super.bounds[dimension], content.bounds[dimension], 1 << 15)) << 16;
				}// fold inside content size with wall
				else if (mode == SPRING_MODE)
				{
					if (friction == 1 << 16) offset[i]= MathUtil.clamp(offset[i], 0, imax);
					else if (offset[i] < 0)
					{
						offset[i]-= FixedPoint.mul(offset[i], friction);
					}
					else if (offset[i] > imax)
					{
						offset[i]-= FixedPoint.mul(offset[i] - imax, friction);
					}
				}
			}
			content.bounds[i]= -FixedPoint.round(offset[i]);
		}
	}
	
	public final void draw(int x, int y)
	{
		int width= content.bounds[2];
		int height= content.bounds[3];
		if (width == 0 || height == 0) return;
		x+= super.bounds[0];
		y+= super.bounds[1];
		if (ClipStack.tryClip(x, y, super.bounds[2], super.bounds[3]))
		{
			// repeat the content along wrapped axes
			int x1= wrapped[0] ? x - content.bounds[0] + super.bounds[2] : x + 1;
			int y1= wrapped[1] ? y - content.bounds[1] + super.bounds[3] : y + 1;

			for (; y < y1; y+= height)
				for (int x0= x; x0 < x1; x0+= width)
			{
				content.draw(x0, y);
			}
			ClipStack.popClip();
		}
	}

	public final void setFocused(boolean focused)
	{
		content.setFocused(focused);
	}
}
