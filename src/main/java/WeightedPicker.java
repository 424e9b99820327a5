public final class WeightedPicker {

    /** Returns index i with probability w[i] / sum of w. The weights must sum to more than zero. */
    public static int pickWeighted(int[] w) {
        int sum = 0;
        for (int i = 0; i < w.length; i++) {
            sum += w[i];
        }
        int r = Platform.nextRandom(sum);
        int i = 0;
        while (r >= w[i]) {
            r -= w[i];
            i++;
        }
        return i;
    }
}
