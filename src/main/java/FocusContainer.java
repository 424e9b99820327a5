/**
 * Routes key and pointer events to children and tracks the focused one by index in current, where
 * -1 means none. Keys are offered from the last child to the first, and the first child to consume
 * one becomes current. Pointer events go first to the current child, then to a child containing
 * the point, then to the nearest child whose touch margin covers it. setCurrent unfocuses the old
 * child before focusing the new one.
 */
public class FocusContainer extends AbstractItemList
{
	protected int current= -1;

	public final void reset()
	{
		super.reset();
		current= -1;
	}

	public final Widget getCurrent()
	{
		return getChild(current);
	}

	protected final void setCurrent(int index)
	{
		if (current >= 0) getChild(current).setFocused(false);
		current= index;
		Widget widget= getChild(current);
		if (widget != null) widget.setFocused(true);
	}

	public int handleKey(int event, int action)
	{
		int hit;
		// The loop ends only when a child consumes the key or getChild yields null.
		for (int i= childCount(); ;)
		{
			i--;
			Widget widget;
			if ((widget= getChild(i)) != null)
			{
				hit= widget.handleKey(event, action);
				if (hit != 0)
				{
					setCurrent(i);
					break;
				}
			}
			else
			{
				hit= 0;
				break;
				// important: do NOT undo current selection here
			}
		}
		return hit;
	}

	public final int handlePointer(int event, int x, int y)
	{
		x-= bounds[0];
		y-= bounds[1];

		Widget widget;
		int value;
		if ((widget= getCurrent()) != null && widget.isVisible() && current != -1
			&& (value= widget.handlePointer(event, x, y)) > 0
		)
		{
			// A result of 2 or more from the current child, such as a release ending a drag, drops
			// focus.
			if (value >= 2) setCurrent(-1);
			return value;
		}

		int i= childCount();
		for (; ;)
		{
			i--;
			if ((widget= getChild(i)) != null)
			{
				if (widget.contains(x, y) && widget.isVisible()
					&& (value= widget.handlePointer(event, x, y)) != 0
				)
				{
					setCurrent(i);
					return value;
				}
			}
			else break;
		}

		int nearest= -1;
		int closestDistance= Integer.MAX_VALUE;
		for (i= childCount(); ;)
		{
			if ((widget= getChild(--i)) != null)
			{
				if (widget.isVisible() && !widget.contains(x, y)
					&& GridLayout.contains(widget.bounds, x, y, widget.getTouchMargin())
				)
				{
					int cx= widget.bounds[0] + widget.bounds[2] / 2;
					int cy= widget.bounds[1] + widget.bounds[3] / 2;
					// Among children whose margins cover the point, the one with the nearest
					// centre wins, e.g. offsets 3 and 4 give distance 5.
					int distance= MathUtil.isqrt((cx - x) * (cx - x) + (cy - y) * (cy - y));
					if (distance < closestDistance)
					{
						closestDistance= distance;
						nearest= i;
					}
				}
			}
			else break;
		}
		if (nearest >= 0 && (value= getChild(nearest).handlePointer(event, x, y)) != 0)
		{
			setCurrent(nearest);
			return value;
		}

		setCurrent(-1);
		return 0;
	}

	public final boolean getFocusBounds(int[] out)
	{
		if (current >= 0 && getCurrent().getFocusBounds(out))
		{
			out[0]+= bounds[0];
			out[1]+= bounds[1];
			return true;
		}
		return false;
	}

	public final void select(int index)
	{
		setCurrent(index);
	}
}
