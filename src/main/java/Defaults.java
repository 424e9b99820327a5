public interface Defaults {
    Screen2 screen = new GameCanvas();
}
