public final class SceneBundle {
    public ObjectList names;
    public ObjectList values;

    public SceneBundle() {
        names = new ObjectList();
        values = new ObjectList();
    }
}
