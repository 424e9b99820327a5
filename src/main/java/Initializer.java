/** Empty; created once per Sentinel and not used. */
public class Initializer {
}
