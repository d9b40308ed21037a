/*
 * Draws images through one static Graphics shared by all callers, which must be assigned before
 * any draw call. drawImage draws within the current clip and prints failures to the console.
 * drawRegion widens the clip first and applies a transform.
 */
package gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteRenderer {
  public static final int TRY_STATE = 2;
  public static final int GOTO_STATE = 1;
  public static final int INT_STATE = 3;
  public static final int LONG_STATE = 6;
  public static final int DO_STATE = 5;
  public static final int BYTE_STATE = 0;
  public static final int ELSE_STATE = 5;
  public static final int NEW_STATE = 3;
  public static final int NULL_STATE = 6;
  public static final int CHAR_STATE = 2;
  public static final int FOR_STATE = 7;
  public static final int ONE_STATE = 1;
  public static final int CASE_STATE =4;
  

  public static Graphics graphics;
  private static Sprite sprite;

  public void drawImage(Image img, int x, int y, int anchor) {
    
    // The clip size is read only to go into the failure message.
    int width = graphics.getClipWidth();
    int height = graphics.getClipHeight();
    try {
      graphics.drawImage(img, x, y, anchor);
    } catch (Exception e) {
      System.out.println( "drawImage_0 " + e +  
              "x: " + x + "y: " + y + "width: " + width + "height: " + height);
      e.printStackTrace();
    }
  }

  public static void drawRegion(Image image, int x, int y, int anchor,
          int transform) {
    // The clip stays the whole 176x208 screen after this returns.
    graphics.setClip(0, 0, 176, 208);
    // The source region is the whole image, so only the transform and anchor change where and how
    // it lands.
    graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
            transform, x, y, anchor);
  }

  public  void update(int timeFactor) {
  }

}
