public final class VectorOps
{
	/**
	 * Scales vector <code>vector</code>,
	 * by multiplying it with scalar <code>scalar</code>.
	 *
	 * @param vector A two-component vector.
	 * @param scalar A fixed point scalar value.
	 */
	public static void scale(int vector[], int scalar)
	{
		vector[0] = FixedPoint.mul(vector[0], scalar);
		vector[1] = FixedPoint.mul(vector[1], scalar);
	}

	/** Sets both components of <code>vector</code> to zero. */
	public static void reset(int vector[])
	{
		vector[0] = 0;
		vector[1] = 0;
	}

	/** Copies the two components of <code>source</code> into <code>target</code>. */
	public static void set(int target[], int source[])
	{
		target[0] = source[0];
		target[1] = source[1];
	}

	/** Adds <code>addend</code> to <code>target</code>, component by component. */
	public static void add(int target[], int addend[])
	{
		target[0] += addend[0];
		target[1] += addend[1];
	}
}
