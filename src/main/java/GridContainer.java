/**
 * Lays children out row by row in a grid with cellCounts[0] columns and as many rows as the child
 * count needs. refresh first measures every child to size each column and row, spacing included.
 * It then sizes and places each child in its cell and sets its own size to the sums. Keys go to
 * the focused child first; otherwise arrow directions move focus by column and row.
 */
public final class GridContainer extends FocusContainer
{
	// [0] = x; [1] = y
	private int[][] cellSizes = new int[2][4];
	private int[] cellCounts = new int[2];
	public boolean[] fixedSizes = new boolean[2];
	private int spacing; // == gap length
	private int maxTouchMargin = 0;

	public GridContainer()
	{
		cellCounts[0] = 1;
	}

	public GridContainer(int spacing)
	{
		cellCounts[0] = 2;
		this.spacing = spacing;
	}

	public final void addChild(Widget widget)
	{
		super.addChild(widget);
		// Rows are the ceiling of children over columns, e.g. 5 children in 2 columns give 3 rows.
		cellCounts[1] = (children.size - 1) / cellCounts[0] + 1;
		// The size arrays double until longer than the larger count; old values are dropped, which
		// refresh tolerates since it zeroes and remeasures them.
		int count = MathUtil.max(cellCounts[0], cellCounts[1]);
		while (count >= cellSizes[0].length) cellSizes = new int[2][cellSizes[0].length << 1];
	}

	public final void refresh()
	{
		bounds[2] = 0;
		bounds[3] = 0;
		ArrayUtils.fillRange(cellSizes[0], 0, cellCounts[0], 0);
		ArrayUtils.fillRange(cellSizes[1], 0, cellCounts[1], 0);
		// first pass measures the cells, second pass places the children
		for (int pass = 0; pass < 2; pass++)
		{
			int x = 0, y = 0;
			int column = 0, row = 0;
			int j = 0;
			Widget child;
			while ((child = getChild(j)) != null)
			{
				if (pass == 0)
				{
					child.refresh();
					if (child.getTouchMargin() > maxTouchMargin) maxTouchMargin = child.getTouchMargin();
					// A column takes its widest child plus spacing; with fixedSizes set, every
					// column instead takes the largest width seen so far.
					if (cellSizes[0][column] < child.bounds[2] + spacing)
					{
						if (fixedSizes[0]) ArrayUtils.fillRange(cellSizes[0], 0, 
																cellCounts[0], child.bounds[2] + spacing);
						else cellSizes[0][column] = child.bounds[2] + spacing;
					}
					if (cellSizes[1][row] < child.bounds[3] + spacing)
					{
						if (fixedSizes[1]) ArrayUtils.fillRange(cellSizes[1], 0, 
																cellCounts[1], child.bounds[3] + spacing);
						else cellSizes[1][row] = child.bounds[3] + spacing;
					}
				}
				else 
				{
					child.setSize(cellSizes[0][column] - spacing, cellSizes[1][row] - spacing);
					// Half the spacing goes on each side, e.g. spacing 4 sets a child 2 pixels
					// into its cell and makes it 4 smaller.
					child.bounds[0] = x + spacing / 2;
					child.bounds[1] = y + spacing / 2;
				}
				x += cellSizes[0][column];
				column++;
				if (column >= cellCounts[0])
				{
					x = 0;
					y += cellSizes[1][row];
					column = 0;
					row++;
				}
				j++;
			}
		}
		bounds[2] = ArrayUtils.sumRange(cellSizes[0], 0, cellCounts[0]);
		bounds[3] = ArrayUtils.sumRange(cellSizes[1], 0, cellCounts[1]);
	}

	public final int handleKey(int event, int action)
	{
		int result;
		Widget widget;
		
		if ((widget = getCurrent()) != null && (result = widget.handleKey(event, action)) != 0)
		{
			return result;
		}
		else if (KeyCodes.isPressOrRepeat(event))
		{
			int horizontal = KeyCodes.horizontalDirection(action);
			int vertical = KeyCodes.verticalDirection(action);
			if (horizontal != 0 || vertical != 0)
			{
				// With nothing focused, any direction focuses the first child.
				if (current < 0) setCurrent(0);
				else
				{
					// current maps to column current % columns and row current / columns, e.g.
					// index 5 with 2 columns is column 1, row 2.
					int x = current % cellCounts[0];
					x += horizontal;
					x = MathUtil.clampToLimit(x, cellCounts[0] - 1);
					int y = current / cellCounts[0];
					y += vertical;
					y = MathUtil.clampToLimit(y, cellCounts[1] - 1);
					// The index goes through clampToLimit against the last child index, as the
					// last row can be shorter than the rest.
					int index = MathUtil.clampToLimit(x + y * cellCounts[0], children.size - 1);
					setCurrent(index);
				}
				return 1;
			}
		}
		return 0;
	}

	public final int getTouchMargin()
	{
		return maxTouchMargin;
	}
}
