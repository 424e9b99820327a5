public final class WeightedPicker {

    /** Returns index i with probability weights[i] / sum of weights. The weights must sum to more than zero. */
    public static int pickWeighted(int[] weights) {
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += weights[i];
        }
        int roll = Platform.nextRandom(sum);
        int i = 0;
        while (roll >= weights[i]) {
            roll -= weights[i];
            i++;
        }
        return i;
    }
}
