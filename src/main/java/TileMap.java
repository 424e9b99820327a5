/**
 * Loads a tile map from a resource into a PackedBits reader and draws it. The first five packed
 * values form a header (tile image, tile size, map width and height in tiles, and tile sheet
 * columns), and tile indices follow in row-major order from value 5. draw limits the map to the
 * visible tile range, seeks to the first visible tile of each row, then reads indices in sequence,
 * drawing the sheet shifted so the chosen cell lands on the tile.
 */
public final class TileMap implements Sizeable {
  private final int tileSize;
  private final int tileImage;
  private final int columns;
  private final int mapWidth;
  private final int mapHeight;
  private PackedBits reader;

  public static TileMap loadTileMap() {
    ByteSource source = ResourceLoader.openReader();
    int count = source.remaining();
    // All remaining bytes are copied one at a time before the source is closed.
    byte[] bytes = new byte[count];
    for (int i = 0; i < count; i++) {
      bytes[i] = source.readByte();
    }
    source.close();
    return new TileMap(new PackedBits(bytes));
  }

  private TileMap(PackedBits reader) {
    this.reader = reader;
    // The header must be read in this order straight after seeking to value 0.
    reader.seek(0);
    tileImage = reader.readVarInt();
    tileSize = reader.readVarInt();
    mapWidth = reader.readVarInt();
    mapHeight = reader.readVarInt();
    columns = reader.readVarInt();
  }

  public final int getWidth() {
    // Width in pixels is tiles times tile size, e.g. 20 tiles of 16 gives 320.
    return mapWidth * tileSize;
  }

  public final int getHeight() {
    return mapHeight * tileSize;
  }

  public final void draw(int x, int y) {
    int[] saved = ClipStack.pushClip();
    RectMath.computeTileRange(clipArea, saved, x, y, tileSize);
    RectMath.clipRect(clipArea, mapWidth, mapHeight);
    // clipArea holds tile bounds whose ends are exclusive, hence the minus one below.
    int minX = clipArea[0];
    int minY = clipArea[1];
    int ty = minY;
    int maxX = clipArea[2] - 1;
    int maxY = clipArea[3] - 1;

    while (ty <= maxY) {
      int index = (ty * mapWidth) + minX;
      // The header fills values 0 to 4, e.g. width 20, row 3 and minX 4 seek value 5 + 64 = 69;
      // the rest of the row is then read in order.
      reader.seek(5 + index);
      for (int tx = minX; tx <= maxX; tx++) {
        // tiles on the edge of the visible range are drawn with the saved clip restored
        if (tx != minX && ty != minY && tx != maxX && ty != maxY) {
          Renderer.fillRect(x + (tx * tileSize), y + (ty * tileSize), tileSize, tileSize);
        } else {
          // The saved clip is restored before narrowing to this cell.
          ClipStack.applyClip(saved);
          Renderer.intersectClip(x + (tx * tileSize), y + (ty * tileSize), tileSize, tileSize);
        }

        int tileIndex = reader.readVarInt();
        // e.g. index 7 with 3 columns selects sheet cell (1, 2).
        int tileX = tileIndex % columns;
        int tileY = tileIndex / columns;
        // The sheet is drawn shifted left by tileX and up by tileY tiles, so that cell sits at
        // (tx, ty).
        Renderer.drawSprite(tileImage, x + ((tx - tileX) * tileSize), y + ((ty - tileY) * tileSize));
      }

      ty++;
    }

    // Balances the pushClip at the start of draw.
    ClipStack.popClip();
  }

  /**
   * Scratch bounds shared by all instances and overwritten on each draw.
   */
  private static final int[] clipArea = new int[4];
}
