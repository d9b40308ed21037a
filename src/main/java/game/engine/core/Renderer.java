/*
 * Lists the drawing calls the engine makes on its canvas, from the flash, loading and menu pages
 * through the map, stage select and stage layers to units, HUD, text and the end-of-stage screens.
 * Implementations receive images together with byte or short layout tables, and many of the
 * in-stage calls also take an offsetX/offsetY pair. Several calls take a whole GameState and read
 * the unit from it rather than being handed single values.
 */
package game.engine.core;

import common.Settings;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The canvas methods that the engine calls.
 */
public interface Renderer {
  void exitAndCollect();

  void setCounters(int[] counters);

  void drawFlash(Image[] images);

  void drawLoading(Image[] images, Image[] barImages, int loaded, int total);

  void drawSoundPrompt(Image[] images);

  void drawIntro(Image[] images);

  void drawTitle(int color, String text);

  void drawMainMenu(Image[] images, byte[] items, int selected);

  void drawSettings(Image[] images, byte[] items, Settings settings, int selected);

  void drawHelpPage(Image[] images, Image[][] icons, int page, int left, int top, int right, int bottom, String[] lines);

  void drawAboutPage(Image[] images, int page, String[] lines);

  void drawNewsPage(Image[] images, Image image);

  void drawHighScores(Image[] images, int[][] scores);

  void drawDifficulty(Image[] images, byte[] items, int selected);

  void drawTextPage(Image[] images, String[] lines, Font font, int page, int top, int speed);

  void drawMap(Image[] images, Font font, int[] state, byte[] cleared);

  void drawProgressBar(Image[] images, int mode);

  void drawStageSelect(Image[] images, byte[] items, int selected, int[] state, byte[] cleared);

  void drawSelectList(Image[] images, byte[] items, int selected);

  void drawBackground(Image[] images, short[][] sizes, short[][][] layers, int scene, int offsetX, int offsetY);

  void drawTileMap(short[][] tiles, Image[] images, int offsetX, int offsetY);

  void drawTileObjects(short[] objects, Image[] images, int offsetX, int offsetY);

  void drawAnimatedTiles(short[] objects, Image[] images, int scene, int animate, int offsetX, int offsetY);

  /**
   * drawSprites, drawTurret, drawUnitPart, drawUnit, drawSideParts and drawHud all get the whole
   * GameState, so a change to what one of its timers, flags or attributes slots means has to be
   * matched in the implementation of these calls.
   */
  void drawSprites(GameState state, Image[][] images, short[][] parts, byte[] offsets, short[][] sizes, int offsetX, int offsetY);

  void drawTurret(GameState state, Image[][] images, byte[][] sizes, int offsetX, int offsetY);

  void drawUnitPart(GameState state, Image[][] images, byte[][] parts, int x, int y, int offsetX, int offsetY);

  /**
   * GameState.objects rows are laid out as the canvas drawUnit reads them, so reordering the
   * fields of a shot row changes what this call draws.
   */
  void drawUnit(GameState state, Image[][] images, byte[][][][][] frames, byte[][] sizes, int offsetX, int offsetY);

  void drawAttachment(Image[][] images, int kind, byte[][] parts, byte[] offsets, byte[][] sizes, int x, int y, int pose, int offsetX,
      int offsetY, int spare);

  void drawSideParts(GameState state, Image[][] images, byte[][] parts, int spare, int x, int y, int offsetX, int offsetY);

  void drawWeapon(Image[][] images, int x, int y, byte[][] sizes, int frame, int kind, int offsetX, int offsetY);

  void drawBoxParts(Image[][] images, byte[][] parts, byte[][] sizes, int x, int y, int offsetX, int offsetY, int facing);

  void drawMarkers(Image[][] images, int[][] markers, int selected, int offsetX, int offsetY);

  void drawPointer(Image[][] images, int x, int y);

  void drawDot(int x, int y, int offsetX, int offsetY, int color);

  void drawLabel(String text, Font font, int left, int top, int color, int x, int y, int anchor);

  void drawQuad(int[] points, int color, int offsetX, int offsetY);

  void drawHud(Image[] images, GameState state);

  void drawSplitBars(int top, int topMax, int bottom, int bottomMax, int fillColor, int lineColor);

  /**
   * Alone among the draw calls, this one hands a boolean back to its caller once the text is
   * drawn.
   */
  boolean drawScrollingText(String[] lines, Image[][] images, byte iconId, Font font, int first, int last, int width, int height, int spare,
      int x, int y, int anchor, boolean withIcon);

  void drawBackButton(Image[] images);

  void drawMessage(String text, int x, int y);

  void fillScreen(int color, int unused);

  /**
   * saveTranslate returns the translation as an int array of the form restoreTranslate takes back;
   * keep the two paired around drawing that moves the origin, or later offset-based calls draw
   * shifted.
   */
  int[] saveTranslate();

  void restoreTranslate(int[] translation);

  void applyOffset(int index, byte[][] offsets);

  void drawMissionComplete(Image[] images, int selected);

  void drawReport(Image[] images, Font font, int[] stats);

  void drawRetryPrompt(Image[] images, int selected);

  void drawSaveConfirm(Image[] images);

  void drawNameEntry(Image[] images, int[][] scores, int[] values);
}
