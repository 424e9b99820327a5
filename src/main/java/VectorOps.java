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
}
