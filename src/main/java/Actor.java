/**
 * Holds per-actor game state as public fields and has no methods, so other code reads and writes
 * them directly. The static fields spriteBytes and frameCounter are shared by every Actor, and the
 * other fields belong to one instance. The children and parent fields let actors link into a tree.
 */
public class Actor implements GameConstants {
  /**
   * The cast stores 255 as -1, since Java bytes are signed.
   */
  public static byte[] spriteBytes = { 1, (byte) 255};
  public static final short MAX_HEALTH = 1000;
  public static short frameCounter = 0;
  public int score = 0;
  public byte state;
  public byte[] animFrames = new byte[] { 4, 4 };
  public short speed = 1;
  public short direction = 0;
  public short health = 0;
  public int posX;
  public int posY;
  public int velocityX;
  public int velocityY;
  public int width;
  public int height;
  public int timer;
  public int lives;
  public int[] xPositions = new int[2];
  public int[] yPositions = new int[2];
  public int[] hitBoxes = new int[2];
  public byte level = 0;
  public byte[] frameIndex = new byte[2];
  public byte flags = 0;
  public short[] durations = new short[] { 150, 150 };
  public byte tileX;
  public byte tileY;
  
  public byte[] tiles;
  public byte[] layers = new byte[] { 0, 2 };
  public byte[] offsets = new byte[] { 0, 0 };
  public int gridSize = 7;
  public int cellCount = 60;
  public int cursor = 0;
  /**
   * Initializers run in declaration order, so this uses gridSize 7 and cellCount 60: 2*60 is 120,
   * shifted left by 6 it is 7680, and 7680 divided by 49 is 156. Later changes to either field do
   * not recompute it.
   */
  public int cellWidth = (2 * cellCount << 6) / (gridSize * gridSize);
  /**
   * The same 7680 divided by 7 gives 1097.
   */
  public int cellHeight = (2 * cellCount << 6) / gridSize;
  public boolean[] collisionMap = new boolean[30];
  public boolean[] visibleRows = new boolean[15];
  public boolean[] visibleCols = new boolean[15];
  public byte jumpHeight = 4;
  
  public int[] particleX = new int[40];
  public short[] particleY = new short[40];
  public boolean paused = false;
  public int[] targetX = new int[2];
  public byte[] colors = new byte[3];
  
  public int[] spawnPoints = new int[2];
  public Actor[] children = null;
  public Actor parent = null;
  public int pathIndex = 0;
  
  public int[][][] grid;
  public byte[][] rowData;
  public int[] path = null;
  public int[] pathX = new int[] { 0, 0 };
  public int pathLength = 0;
  public int[] pathY = new int[2];
  
}
