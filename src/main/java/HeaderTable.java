/**
 * Pairs a names list with a values list, both created empty by the constructor.
 */
public final class HeaderTable {
    public ObjectList names;
    public ObjectList values;

    public HeaderTable() {
        names = new ObjectList();
        values = new ObjectList();
    }
}
