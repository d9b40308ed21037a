import game.engine.core.GameEngine;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in headless MicroEmulator, ends its frame loop (which calls destroyApp)
 * and drives its canvas a frame at a time: update, then paint on an offscreen screen.
 */
public class Phone {
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int FIRE = -5;
  static final int YES = -6;
  static final int NO = -7;

  GameMIDlet midlet;
  GameCanvas canvas;
  GameEngine engine;
  Image screen;

  Phone() throws Exception {
    this("memory");
  }

  /**
   * rms is "memory", new at each start, or "file", kept under user.home.
   */
  Phone(String rms) throws Exception {
    this(new String[] {
        "--rms", rms, "--appclassloader", "system", "GameMIDlet"
    });
  }

  Phone(String[] args) throws Exception {
    Headless.main(args);
    while ((midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet()) == null)
      Thread.sleep(10);
    Field field = GameMIDlet.class.getDeclaredField("renderer");
    field.setAccessible(true);
    canvas = (GameCanvas) field.get(midlet);
    canvas.exiting = true;
    Thread.sleep(300);
    engine = canvas.engine;
    screen = Image.createImage(176, 208);
  }

  void frames(int count) {
    for (int frame = 0; frame < count; frame++) {
      engine.update();
      canvas.paint(screen.getGraphics());
    }
  }

  void press(int key) {
    canvas.keyPressed(key);
    canvas.keyReleased(key);
    frames(1);
  }

  void until(int wanted, int limit) {
    for (int frame = 0; frame < limit && engine.screen != wanted; frame++)
      frames(1);
    Assert.assertEquals(wanted, engine.screen);
  }

  int pixel(int x, int y) {
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  /**
   * Start-up to the main menu, answering the sound prompt.
   */
  void toMenu(boolean sound) {
    until(GameEngine.SOUND, 80);
    press(sound ? YES : NO);
    until(GameEngine.MENU, 40);
  }

  /**
   * Opens a main menu item.
   */
  void open(int item) {
    while (engine.menuItem != item)
      press(DOWN);
    press(FIRE);
  }

  /**
   * From the main menu through a new game to play, the stage-start talk skipped.
   */
  void toPlay() {
    open(0);
    press(FIRE);
    press(FIRE);
    until(GameEngine.MAP, 5);
    press(FIRE);
    until(GameEngine.PLAY, 40);
    press(NO);
    for (int frame = 0; frame < 10 && engine.talkPhase < 3; frame++)
      frames(1);
  }

  void hold(int key, int count) {
    canvas.keyPressed(key);
    frames(count);
    canvas.keyReleased(key);
  }

  /**
   * Puts the player on the ground at world x, facing right.
   */
  void place(int x) {
    engine.player.x = x;
    engine.player.y = engine.ground(x) + 32;
    engine.player.facing = 1;
    engine.player.vy = 0;
  }
}
