public interface Defaults {
    Screen2 defaultInstance = new GameCanvas();
}
