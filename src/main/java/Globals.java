/** The one game instance, driven by GameMidlet and EventQueue. */
public interface Globals {
    CommandRunner game = new GameScreen();
}
