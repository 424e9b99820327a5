/** The one game instance, driven by GameMidlet and SerialLink. */
public interface Globals {
    CommandRunner game = new GameScreen();
}
