package game.engine.core;

/**
 * One unit in play: the player (kind 0), an enemy, or the stage's last enemy (kind 23). x and y are
 * the left and top edges in world units, with y growing upward.
 */
public class GameState {
  public int x;
  public int y;
  /**
   * 1 right, 2 left.
   */
  public short facing = 1;
  public int kind;
  public int width;
  public int height;
  public int vy;
  /**
   * [0] walk frames, [1] frames to the next shot, [18]/[19] the blink after a hit, [20]/[21] the
   * kind-23 shake, [28]/[29] the beam gauge.
   */
  public int[] timers = new int[30];
  /**
   * [0] on the ground, [5] and [6] the kind-18 and blink conditions, [7] the beam fires.
   */
  public boolean[] flags = new boolean[8];
  /**
   * [6] side facing, [7] recoil shift, [17] aim (0/12 level, 3/9 raised), [23] first shot type.
   */
  public int[] attributes = new int[24];
  public int[] health = new int[2];
  public int[] digits = new int[1];
  public int weaponIndex;
  public int[] weaponPos = new int[2];
  /**
   * Shots by type from attributes[23]; each row as GameCanvas.drawUnit reads it, with [0]/[1] the
   * speed and [7] the damage.
   */
  public int[][][] objects;

  public GameState(int kind, int x, int y, int width, int height, int health, int firstType, int[] shots) {
    this.kind = kind;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.health[0] = this.health[1] = health;
    attributes[23] = firstType;
    objects = new int[shots.length][][];
    for (int type = 0; type < shots.length; type++)
      objects[type] = new int[shots[type]][15];
  }
}
