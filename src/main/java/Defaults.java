/**
 * Holds one shared GameCanvas, created once when the interface initializes.
 */
public interface Defaults {
    GameView screen = new GameCanvas();
}
