public final class Point
{
	/** The specified coordinate value. */
	public int x;
	public int y;

	/**
	 * Creates a <code>Point</code> instance,
	 * setting both coordinates to undefined status.
	 */
	public Point()
	{
		x = -1;
		y = -1;
	}

	/**
	 * Creates a <code>Point</code> instance, 
	 * which contains the specified coordinates.
	 * @param x The <b>x</b> coordinate.
	 * @param y The <b>y</b> coordinate.
	 */
	public Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
