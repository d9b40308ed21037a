/*
 * Two drawing helpers. One draws a region of the first frame, mirrored for facing 2. The other
 * hands the Graphics to SpriteRenderer and passes the image, position, anchor and transform on to
 * SpriteRenderer.drawRegion.
 */
package common;

import gfx.SpriteRenderer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Sprites {
  /**
   * Draws a region of frames[0]; facing 2 mirrors it, 1 and 0 do not.
   */
  public static void drawMirrored(Image[] frames, int x, int y, int srcX, int srcY, int width, int height, int facing, int anchor,
      Graphics g) {
    g.drawRegion(frames[0], srcX, srcY, width, height, facing == 2 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
  }

  public static void drawTransformed(Image image, int x, int y, int anchor, int transform, Graphics g) {
    // SpriteRenderer draws through this static field, so it has to be set before every call, or
    // the image goes to whatever Graphics was set last.
    SpriteRenderer.graphics = g;
    SpriteRenderer.drawRegion(image, x, y, anchor, transform);
  }
}
