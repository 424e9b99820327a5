public final class Routes {

    private static final int[] bufA = new int[4];
    private static final int[] bufB = new int[4];

    /**
     * Adds to {@code out} every node other than {@code query} returned by
     * {@link BoardState#nextOnGrid} whose overlap states with {@code query}
     * on the two axes add up to 3.
     */
    public static void collectLinks(ObjectList out, SceneNode query) {
        GameEntity.getBounds(query, bufA);

        SceneNode node = null;
        while ((node = BoardState.nextOnGrid(query, node)) != null) {
            if (query == node) {
                continue;
            }
            GameEntity.getBounds(node, bufB);
            int overlapX = RectOverlap.overlapState(bufA, bufB, 0);
            int overlapY = RectOverlap.overlapState(bufA, bufB, 1);
            if (overlapX + overlapY == 3) {
                out.add(node);
            }
        }
    }

    /**
     * Returns the smallest non-negative cost in direction {@code dir} from
     * {@code from} to a node whose entity accepts it and for which both costs
     * in the perpendicular direction are negative. Returns {@code bestSoFar}
     * if no such node has a smaller cost.
     */
    public static int minCost(SceneNode from, int dir, int bestSoFar) {
        int best = bestSoFar;
        for (SceneNode node = null; (node = BoardState.nextOnGrid(from, node)) != null;) {
            if (!node.entity.canHandle(node)) {
                continue;
            }
            int perpDir = (dir + 1) & 3;
            int cost = cost(perpDir, from, 2, node, 0) < 0 && cost(perpDir, node, 2, from, 0) < 0
                    ? cost(dir, from, 2, node, 0)
                    : -1;
            if (cost >= 0 && best > cost) {
                best = cost;
            }
        }
        return best;
    }

    public static int cost(int direction, SceneNode a, int sideA, SceneNode b, int sideB) {
        int ta = a.getAnchorPoint(direction, sideA);
        int tb = b.getAnchorPoint(direction, sideB);
        int diff = tb - ta;
        if ((direction & 2) == 0) {
            return diff;
        } else {
            return -diff;
        }
    }
}
