/** Empty; created once per Action and not used. */
public class Initializer {
}
