/**
 * Base behaviour shared by board piece types: initialisation and rendering.
 */
public class GameEntity
{
   /**
    * A sequence number from nextId. It is paired with the total count to pick the render colour.
    */
   private int                               instanceId;
   public final int                          typeCode;
   public static final ObjectList            scratchList;
   /**
    * scratchA and scratchB are shared static buffers, so render must not be re-entered while they
    * are in use.
    */
   public static final int[]                 scratchA;
   public static final int[]                 scratchB;
   /**
    * Counts every GameEntity constructed. It is also passed to lookupColor, so colours depend on
    * how many entities exist.
    */
   private static int                        nextId;
   private static int                        nextGroup;
   
   public boolean isPassable()
   {
      return false;
   }
   public boolean isInteractive()
   {
      return false;
   }
   public int getLayer()
   {
      return -1;
   }
   public boolean isUpdatable()
   {
      return false;
   }
   public boolean canHandle(SceneNode obj)
   {
      return obj.hasFlag(2);
   }
   public int getPriority(SceneNode obj)
   {
      return 0;
   }
   public void init(SceneNode obj)
   {
      // Binds the node to this entity and resets its state. Width and height become 65536, while x
      // and y are left as they were.
      obj.entity = this;
      obj.flags = 0;
      obj.bounds[2]  = 65536;
      obj.bounds[3] = 65536;
      obj.countdown     = 0;
      obj.label = 0;
      // Every init draws a new group number from a static counter, even when the same node is
      // initialised again.
      obj.group = GameEntity.nextGroup++;
      obj.linked = null;
   }
   public void onUpdate(SceneNode obj)
   {
   }
   public void render(SceneNode obj)
   {
      // Fills the node's bounds, scaled by BoardRenderer, with a flat colour.
      obj.getBounds(GameEntity.scratchA);
      BoardRenderer.scaleRect(GameEntity.scratchA);
      Renderer.setArgbColor(ColorUtil.lookupColor(this.instanceId, GameEntity.nextId));
      ClipStack.fillRect(GameEntity.scratchA);
   }
   public static void getBounds(SceneNode obj, int[] buffer)
   {
      obj.getBounds(buffer);
   }
   
   static
   {
      scratchList = new ObjectList();
      scratchA = new int[4];
      scratchB = new int[4];
   }
   public GameEntity(int typeCode)
   {
      this.instanceId = GameEntity.nextId++;
      this.typeCode = typeCode;
   }
}
