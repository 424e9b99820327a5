public final class SceneBundle {
    public ObjectList argb;
    public ObjectList label;

    public SceneBundle() {
        argb = new ObjectList();
        label = new ObjectList();
    }
}
