/*
 * Runs the game loop and draws every screen of the game on a full-screen 176x208 MIDP canvas. Each
 * call to run performs one frame: engine.update, a repaint that is finished before timing goes on,
 * a wait until about 80 ms have passed, and then a callSerially that queues run again, until
 * exiting is set and destroyApp is called. paint stores its Graphics in the static graphics field
 * and calls engine.render; the draw methods all draw through that field, so they only have a
 * target once a paint has run. The play area is the top 169 pixels. World y grows upward and
 * becomes a screen row as 169 - (y - offsetY). Animation state that lasts from frame to frame sits
 * in the counters array and in the small tick fields, and several draw methods share them.
 */
import common.Constants;
import common.Settings;
import common.Sprites;

import game.engine.core.GameEngine;
import game.engine.core.GameState;
import game.engine.core.Renderer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Renderer, Runnable, Constants {
  /**
   * Both states start at 0: not yet painted this frame and not paused. Full-screen mode makes the
   * whole 176x208 area available. The engine is created last and is given this canvas.
   */
  public GameCanvas(GameMIDlet midlet) {
    exiting = false;
    paintState = 0;
    pauseState = 0;
    setFullScreenMode(true);
    this.midlet = midlet;
    engine = new GameEngine(this);
  }

  public void run() {
    try {
      // The time is read before update, so the time update takes counts toward the 80 ms frame
      // budget.
      long frameStart = currentTime();
      engine.update();
      // While paintState is 0 this frame still needs its repaint. Setting it to 1 also stops
      // showNotify from forcing a second one.
      if (paintState == 0) {
        // serviceRepaints blocks until paint has run, so the frame is fully drawn before the wait
        // starts.
        repaint();
        serviceRepaints();
        paintState = 1;
      }
      long now = currentTime();
      // keep each frame at least 80 ms long
      while (now - frameStart < 80L) {
        now = System.currentTimeMillis();
        Thread.yield();
      }
      // Once exiting is set, run is not queued again, so the loop stops after this frame.
      if (!exiting) {
        // Puts paintState back to 0 so the next frame repaints and showNotify may force a repaint
        // again.
        if (paintState == 1)
          paintState = 0;
        // callSerially runs this object's run on the event thread after pending events, which
        // gives a repeating loop without a separate thread.
        Display.getDisplay(midlet).callSerially(this);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    // Reached after the last frame. destroyApp runs only when exiting was set by exitAndCollect or
    // requestExit.
    if (exiting)
      midlet.destroyApp(true);
  }

  /**
   * A null g leaves the previously stored Graphics in place. Nothing is drawn until some non-null
   * Graphics has been stored.
   */
  public void paint(Graphics g) {
    if (g != null)
      graphics = g;
    if (graphics != null) {
      clearScreen();
      engine.render();
    }
  }

  /**
   * Key events are passed to the engine unchanged.
   */
  public void keyPressed(int keyCode) {
    engine.onKeyPressed(keyCode);
  }

  public void keyReleased(int keyCode) {
    engine.onKeyReleased(keyCode);
  }

  /**
   * Resumes only if hideNotify paused the engine (pauseState 1). If the current frame has not
   * painted yet (paintState 0), it is drawn at once and marked as painted.
   */
  public void showNotify() {
    if (pauseState == 1) {
      pauseState = 0;
      engine.resume();
      if (paintState == 0) {
        repaint();
        serviceRepaints();
        paintState = 1;
      }
    }
  }

  /**
   * The pauseState check makes engine.pause run once per hide, even if hideNotify is called
   * repeatedly.
   */
  public void hideNotify() {
    if (pauseState == 0) {
      pauseState = 1;
      engine.pause();
    }
  }

  /**
   * Sets the flag that run checks at the end of its frame, then asks for garbage collection.
   */
  public void exitAndCollect() {
    exiting = true;
    System.gc();
  }

  public void requestExit() {
    exiting = true;
  }

  /**
   * Replaces the animation counter array. The draw methods below read and write slots of this
   * array, so the caller's array sees those writes.
   */
  public void setCounters(int[] counters) {
    this.counters = counters;
  }

  /**
   * Saves the current colour and restores it afterwards, so a caller's colour survives the clear.
   * The clip is reset to the full screen before the black fill.
   */
  public void clearScreen() {
    if (null == graphics)
      return;
    int color = graphics.getColor();
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 208);
    graphics.setColor(color);
  }

  /**
   * counters[0] counts flash frames. For values 0 to 19 the screen is white with images[5]
   * centred: the x is 88 with an HCENTER|TOP anchor, and the top is 104 minus half the image
   * height. At 20 the counter resets to 0 and nothing is drawn that frame.
   */
  public void drawFlash(Image[] images) {
    if (counters[0] < 20) {
      graphics.setColor(0xffffff);
      graphics.fillRect(0, 0, 176, 208);
      graphics.drawImage(images[5], 88, 104 - images[5].getHeight() / 2, 17);
      counters[0]++;
    } else {
      counters[0] = 0;
    }
  }

  /**
   * Centres images[0] on screen and fills it from counters[0] out of counters[1], so counters[1]
   * must not be zero. For example, a 100x40 image gives left 38 and top 84.
   */
  public void drawProgressBar(Image[] images, int mode) {
    if (null == graphics)
      return;
    clearScreen();
    int width = images[0].getWidth();
    int height = images[0].getHeight();
    int left = (176 - width) >> 1;
    int top = (208 - height) >> 1;
    graphics.setClip(left, top, width, height);
    // Mode 0 uses one fill colour and every other mode uses another.
    graphics.setColor(mode != 0 ? 10027008 : 16518161);
    graphics.fillRect(left, top, width, height);
    switch (mode) {
      case 0:
        graphics.setColor(0);
        // Mode 0 blackens the frame from the progress line down. For example, counters 15 of 60
        // with height 40 puts the line at top+10, and black covers the lower 30 rows. images[1] is
        // drawn on that line.
        graphics
            .fillRect(left, top + counters[0] * height / counters[1], width, height
                + top - (top + counters[0] * height / counters[1]));
        if (null != images[1])
          graphics.drawImage(images[1], left, top + counters[0] * height / counters[1], 4 | 0x10);
        break;

      case 1:
      default:
        break;
    }
    if (images[0] != null)
      graphics.drawImage(images[0], left, top, 4 | 0x10);
    // Modes other than 0 blank a 17-pixel strip at the bottom of the frame and write the
    // percentage there. For example, 15 of 60 prints 25.
    if (mode != 0) {
      graphics.setColor(0);
      graphics.fillRect(left, top + height - 17, width, 17);
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(0xff0000);
      graphics
          .drawString((new StringBuffer()).append("加载数据: ").append(counters[0] * 100 / counters[1]).append("%")
              .toString(), 88, top + height - 16, 1 | 0x10);
    }
  }

  /**
   * counters[0] is advanced before the checks. Values 1 to 10 reveal images[4] from the left, 10
   * pixels wider each frame (4 gives a 40-pixel clip). 11 resets the clip, and 12 to 14 draw both
   * logo images. At 15 both slots are nulled in the caller's array, so the images can be
   * collected; later frames show only the white fill.
   */
  public void drawIntro(Image[] images) {
    graphics.setColor(255, 255, 255);
    graphics.fillRect(0, 0, 176, 208);
    counters[0]++;
    if (counters[0] == 0) {
      graphics.setColor(0xffffff);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setClip(28, 105, counters[0] * 10, 20);
      graphics.drawImage(images[4], 40, 120, 4 | 0x10);
    } else if (counters[0] < 11) {
      graphics.setClip(40, 120, counters[0] * 10, 20);
      graphics.drawImage(images[4], 40, 120, 4 | 0x10);
    } else if (counters[0] == 11) {
      graphics.setClip(0, 0, 176, 208);
    } else if (counters[0] < 15) {
      graphics.drawImage(images[3], 38, 45, 4 | 0x10);
      graphics.drawImage(images[4], 40, 120, 4 | 0x10);
    } else if (counters[0] == 15) {
      images[3] = null;
      images[4] = null;
    }
  }

  /**
   * If the text colour equals the grey background, it is replaced by its bitwise complement so the
   * text stays visible. The first five characters of text are dropped, so text must have at least
   * five characters.
   */
  public void drawTitle(int color, String text) {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(12632256);
    graphics.fillRect(0, 0, 176, 208);
    if (color == 12632256)
      color = ~color;
    graphics.setColor(color);
    graphics.setFont(Constants.FONTS[2]);
    graphics.drawString(text.substring(5), 4, 104, 4 | 0x10);
  }

  /**
   * Only scene 3 has wall rectangles. Each row is world x, world y, width and height, drawn in
   * black after the scene's layers.
   */
  public void drawBackground(Image[] images, short[][] sizes, short[][][] layers, int scene, int offsetX, int offsetY) {
    int[][][] walls = {
        new int[0][], new int[0][], new int[0][],
        {
            {
                1456, 1424, 320, 240
            }, {
                1360, 1184, 416, 128
            }, {
                1232, 992, 544, 240
            }, {
                928, 752, 848, 288
            }, {
                752, 464, 1024, 240
            }, {
                688, 224, 1088, 224
            }
        }, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][]
    };
    // All background drawing is clipped to the play area above the HUD.
    graphics.setClip(0, 0, 176, 169);
    try {
      switch (scene) {
        case 0:
        case 1:
        case 3:
        case 8: {
          graphics.setColor(13369337);
          graphics.fillRect(0, 0, 176, 169);
          // Slot 0 is the sky image. It is repeated 176 / width + 1 times, so a 64-pixel-wide
          // image gives 3 copies covering 192 pixels.
          int sky = 0;
          for (int column = 0; column < 176 / sizes[sky][0] + 1; column++)
            graphics.drawImage(images[sky], column * sizes[sky][0], 0, 4 | 0x10);

          if (scene == 0 || scene == 8) {
            // In scenes 0 and 8, each layer row keeps a current index in slot 0, followed by
            // image, x, y triples that start at slot 4. Index i selects slots 4+3i to 6+3i. A
            // negative index, or one whose triple starts past the row, draws nothing. For example,
            // index 1 in a 10-slot row picks slots 7 to 9.
            for (int layer = 0; layer < layers[scene].length; layer++)
              if (layers[scene][layer][0] >= 0 && layers[scene][layer][0] * 3 < layers[scene][layer].length - 4)
                graphics.drawImage(images[layers[scene][layer][layers[scene][layer][0] * 3 + 4]], layers[scene][layer][layers[scene][layer][0] * 3 + 4 + 1] - offsetX,
                    169 - (layers[scene][layer][layers[scene][layer][0] * 3 + 4 + 2] - offsetY), 4 | 0x10);

          } else if (scene == 1) {
            // In scene 1, each layer row is image, unused slot, x, y. The image is tiled rightward
            // from x at a fixed screen y, with no camera offset.
            for (int layer = 0; layer < layers[scene].length; layer++)
              for (int column = 0; column < 176 / sizes[layers[scene][layer][0]][0] + 1; column++)
                graphics.drawImage(images[layers[scene][layer][0]], layers[scene][layer][2] + sizes[layers[scene][layer][0]][0] * column, layers[scene][layer][3], 4 | 0x10);

          } else if (scene == 3) {
            for (int layer = 0; layer < layers[scene].length; layer++) {
              // A width of zero or less is skipped, which also keeps the tile-count division from
              // dividing by zero. Null images are skipped as well.
              if (sizes[layers[scene][layer][0]][0] <= 0)
                continue;
              for (int column = 0; column < 176 / sizes[layers[scene][layer][0]][0] + 1; column++)
                if (images[layers[scene][layer][0]] != null)
                  graphics.drawImage(images[layers[scene][layer][0]], layers[scene][layer][2] + sizes[layers[scene][layer][0]][0] * column, layers[scene][layer][3], 4 | 0x10);

            }

            graphics.setColor(0);
            // Wall rectangles are shifted by the camera, and their top edge is flipped from world
            // y to a screen row.
            for (int wall = 0; wall < walls[scene].length; wall++)
              graphics.fillRect(walls[scene][wall][0] - offsetX, 169 - (walls[scene][wall][1] - offsetY), walls[scene][wall][2], walls[scene][wall][3]);
          }
          break;
        }

        // Scenes 2 and 7 are a single flat colour.
        case 2:
        case 7:
          graphics.setColor(0x99e4fd);
          graphics.fillRect(0, 0, 176, 169);
          break;

        case 4:
        case 5:
        case 6:
          graphics.setColor(0);
          graphics.fillRect(0, 0, 176, 169);
          // In scene 5, images 10, 19 and 9 are tiled from their x to the right edge. Images 11
          // and 12 are drawn once at x+50 with y not flipped. Any other image is drawn once at x
          // plus its own width. Only scene 5 of this group draws layers.
          if (scene == 5) {
            for (int layer = 0; layer < layers[scene].length; layer++)
              if (layers[scene][layer][0] == 10 || layers[scene][layer][0] == 19 || layers[scene][layer][0] == 9) {
                for (int column = 0; column < (176 - layers[scene][layer][2]) / sizes[layers[scene][layer][0]][0] + 1; column++)
                  graphics.drawImage(images[layers[scene][layer][0]], layers[scene][layer][2] + sizes[layers[scene][layer][0]][0] * column, 169 - (layers[scene][layer][3] - offsetY), 4 | 0x10);
              } else if (layers[scene][layer][0] != 11 && layers[scene][layer][0] != 12) {
                graphics.drawImage(images[layers[scene][layer][0]], layers[scene][layer][2] + sizes[layers[scene][layer][0]][0], 169 - (layers[scene][layer][3] - offsetY), 4 | 0x10);
              } else {
                graphics.drawImage(images[layers[scene][layer][0]], layers[scene][layer][2] + 50, layers[scene][layer][3] - offsetY, 4 | 0x10);
              }
          }
          break;

        default:
          break;
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Fills the play area with a colour chosen by scene. Scenes without a case keep whatever colour
   * was set before.
   */
  public void drawBackdrop(int scene, int offsetX, int offsetY) {
    int[][][] walls = {
        new int[0][], new int[0][], new int[0][],
        {
            {
                1456, 1424, 288, 240
            }, {
                1360, 1184, 384, 128
            }, {
                1232, 992, 512, 240
            }, {
                928, 752, 816, 288
            }, {
                752, 464, 992, 240
            }, {
                43816, 224, 1056, 224
            }
        }, new int[0][], new int[0][], new int[0][]
    };
    graphics.setClip(0, 0, 176, 169);
    switch (scene) {
      case 2:
        graphics.setColor(0x99e4fd);
        break;

      case 3:
        graphics.setColor(0);
        for (int wall = 0; wall < walls[scene].length; wall++)
          graphics.fillRect(walls[scene][wall][0] - offsetX, walls[scene][wall][1] - offsetY, walls[scene][wall][2], walls[scene][wall][3]);

        break;

      case 4:
      case 5:
      case 6:
        graphics.setColor(0);
        break;

      default:
        break;
    }
    // This final fill covers the whole play area in the current colour.
    graphics.fillRect(0, 0, 176, 169);
  }

  /**
   * Draws a 3x3 square at a world point. For example, y 100 with offsetY 0 lands on screen row 69.
   */
  public void drawDot(int x, int y, int offsetX, int offsetY, int color) {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(color);
    graphics.fillRect(x - offsetX, 169 - (y - offsetY), 3, 3);
  }

  /**
   * The text is clipped to the play area and drawn at x, y with the given anchor.
   */
  public void drawLabel(String text, Font font, int left, int top, int color, int x, int y, int anchor) {
    graphics.setClip(0, 0, 176, 169);
    graphics.setColor(color);
    graphics.setFont(font);
    graphics.drawString(text, x, y, anchor);
  }

  /**
   * Tiles are 16 pixels and indexed [column][row]. The view covers 11x11 tiles, plus one extra
   * column or row when the camera is not aligned to a tile. For example, offsetX 40 gives first
   * column 2 and draws columns 2 to 13.
   */
  public void drawTileMap(short[][] tiles, Image[] images, int offsetX, int offsetY) {
    graphics.setClip(0, 0, 176, 169);
    int firstColumn = offsetX / 16;
    int firstRow = offsetY / 16;
    int columns = 11;
    int rows = 11;
    // The map must have more than one column and a non-empty first column, or nothing is drawn.
    if (tiles.length > 1 && tiles[0].length > 0) {
      // Cells outside the map, negative or too-large tile indices, and null images are skipped.
      // LEFT|BOTTOM anchoring puts row 0's bottom edge on the play-area floor when offsetY is 0.
      for (int column = firstColumn; column < firstColumn + columns + (offsetX % 16 != 0 ? 1 : 0); column++)
        for (int row = firstRow; row < firstRow + rows + (offsetY % 16 != 0 ? 1 : 0); row++)
          if (column >= 0 && column < tiles.length && row >= 0 && row < tiles[0].length)
            if (tiles[column][row] >= 0 && tiles[column][row] < images.length && images[tiles[column][row]] != null)
              graphics.drawImage(images[tiles[column][row]], column * 16 - offsetX, 169 - (row * 16 - offsetY), 4 | 0x20);
    }
  }

  /**
   * parts[0][0] holds the sprite's total width. Each later part row is image index, x offset, y
   * offset, and sizes gives each image's width and height. offsets holds an x, y pair for each
   * facing (facing 1 and 2 use pairs 0 and 1).
   */
  public void drawSprites(GameState state, Image[][] images, short[][] parts,
      byte[] offsets, short[][] sizes, int offsetX, int offsetY) {
    graphics.setClip(0, 0, 176, 208);
    int shakeX = 0;
    int shakeY = 0;
    // The random seed is drawn once per call, so every part of the sprite shakes by the same
    // amount.
    int seed = Constants.RANDOM.nextInt();
    for (int part = 1; part < parts.length; part++) {
      if (state.kind == 23 && state.timers[20] < state.timers[21]) {
        // nextInt can be negative, so the shake spans -1..1 vertically and -2..2 horizontally. It
        // is active only on kind 23 while timers[20] < timers[21].
        shakeY = seed % 2;
        shakeX = seed % 3;
      }
      short width = sizes[parts[part][0]][0];
      short height = sizes[parts[part][0]][1];
      // Facing 2 mirrors a part inside the total width. For example, with total width 40, a
      // 10-pixel part at offset 5 lands at 5 for facing 1 and at 40 - 15 = 25 for facing 2.
      int x = state.x + offsets[(state.facing - 1) << 1] + (state.facing == 2 ? parts[0][0] - (width + parts[part][1]) : parts[part][1]) - offsetX;
      int y = 169 - (state.y - offsetY + offsets[((state.facing - 1) << 1) + 1] - parts[part][2]);
      // For kind 0 only, parts using images 4 and 5 are shifted right by attributes[7].
      switch (state.kind) {
        case 0:
          if (parts[part][0] == 4 || parts[part][0] == 5)
            x += state.attributes[7];
          break;

        default:
          break;
      }
      // Parts wholly outside the screen are skipped. On kind 18, image 2 is drawn only while
      // flags[5] is set.
      if (x >= -width && x < 176 && y <= 169 && y + height >= 0
          && (state.kind == 18 && (state.flags[5] && parts[part][0] == 2 || parts[part][0] != 2) || state.kind != 18)) {
        short imageIndex = parts[part][0];
        int blink = 0;
        // While timers[18] < timers[19], even ticks hide the sprite, producing a blink on the
        // kinds listed.
        if (state.timers[18] < state.timers[19] && state.timers[18] % 2 == 0
            && (state.kind < 12 || state.kind >= 12 && state.kind <= 19 && state.flags[6] && state.flags[5] || state.kind >= 19))
          blink = 1;
        short facing = state.facing;
        // These kinds always draw unmirrored. Kind 1 keeps the state's own facing.
        if (state.kind == 6 || state.kind == 5 || state.kind == 3 || state.kind == 10 || state.kind == 2 || state.kind == 4 || state.kind == 15)
          facing = 1;
        if (blink == 0) {
          if (state.kind != 1)
            Sprites.drawMirrored(images[imageIndex], x + shakeX, y + shakeY, 0, 0, width, height, facing, 4 | 0x10, graphics);
          else
            Sprites.drawMirrored(images[imageIndex], x + shakeX, y + shakeY, 0, 0, width, height, state.facing, 4 | 0x10, graphics);
        }
      }
    }
  }

  /**
   * The clip keeps 5 pixels free at the top and the font height plus 5 at the bottom, where the
   * skip hint is drawn. images[20] is centred behind the text.
   */
  public void drawTextPage(Image[] images, String[] lines, Font font, int page, int top, int speed) {
    graphics.setFont(font);
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0x111336);
    graphics.fillRect(0, 0, 176, 208);
    graphics.setClip(0, 5, 176, 208 - font.getHeight() - 10);
    graphics.drawImage(images[20], 88, 104, 1 | 2);
    int lineHeight = font.getHeight();
    graphics.setColor(Constants.TEXT_COLORS[0]);
    for (int line = 0; line < lines.length; line++)
      if (top + line * (lineHeight + 2) > 0 && top + line * (lineHeight + 2) < 208 - lineHeight)
        graphics.drawString(lines[line], 15, top + line * (lineHeight + 2), 4 | 0x10);

    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(Constants.TEXT_COLORS[1]);
    graphics.drawString("按5键跳过", 88, 203, 1 | 0x20);
  }

  /**
   * Fills only the play area, leaving the HUD rows untouched.
   */
  public void fillScreen(int color, int unused) {
    graphics.setClip(0, 0, 176, 169);
    graphics.setColor(color);
    graphics.fillRect(0, 0, 176, 169);
  }

  /**
   * Draws the question in the centre, with soft-key images 27 and 28 in the bottom-left and
   * bottom-right corners.
   */
  public void drawSaveConfirm(Image[] images) {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(169, 193, 205);
    graphics.setFont(Constants.FONTS[2]);
    graphics.drawString("是否要保存得分记录？", 88, 104, 1 | 0x10);
    graphics.drawImage(images[27], 3, 205, 4 | 0x20);
    graphics.drawImage(images[28], 173, 205, 8 | 0x20);
  }

  public void drawMainMenu(Image[] images, byte[] items, int selected) {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 208);
    short cursorX = 0;
    short cursorY = 0;
    // Each layout row is image index, x, y. The row whose image is 5 also sets where the selection
    // highlight is drawn.
    short[][] layout = {
        {
            10, 0, 0
        }, {
            5, 99, 19
        }, {
            8, 131, 14
        }, {
            9, 131, 42
        }
    };
    int labelX = 99;
    int labelY = 19;
    short[][] flames = {
        {
            6, 54, 53
        }, {
            7, 55, 55
        }
    };
    for (int index = 0; index < layout.length; index++) {
      if (layout[index][0] == 5) {
        cursorX = layout[index][1];
        cursorY = layout[index][2];
      }
      graphics.drawImage(images[layout[index][0]], layout[index][1], layout[index][2], 4 | 0x10);
    }
    // frameTick goes 0, 1, 2 and then resets, so the flame image changes every third call. These
    // tick fields are shared with drawSelectList.
    if (frameTick++ >= 2) {
      frameTick = 0;
      if (++animIndex >= flames.length)
        animIndex = 0;
    }
    graphics.drawImage(images[flames[animIndex][0]], flames[animIndex][1], flames[animIndex][2], 4 | 0x10);
    short[][] highlight = {
        {
            2, 3, 3
        }, {
            3, 3, 6
        }, {
            4, 3, 9
        }
    };
    // A change of selection restarts the highlight animation at its last step. selectedIndex
    // starts at -1, so the first call always restarts it.
    if (selectedIndex != selected) {
      blinkStep = highlight.length - 1;
      selectedIndex = selected;
    }
    graphics.drawImage(images[highlight[blinkStep][0]], cursorX + highlight[blinkStep][1], cursorY + highlight[blinkStep][2], 4 | 0x10);
    // blinkStep steps down once every two calls. After a change, steps 2, 2, 1, 1 are drawn and
    // the label appears on the fourth call, when the step reaches 0 in that same call.
    if (blinkStep > 0 && ++blinkTick >= 2) {
      blinkTick = 0;
      blinkStep--;
    }
    if (blinkStep == 0) {
      graphics.setColor(0xffffff);
      graphics.drawString(Constants.LABELS[selected], labelX + 36, labelY + 1, 1 | 0x10);
    }
    graphics.setColor(0xffffff);
    graphics.drawImage(images[27], 3, 205, 4 | 0x20);
  }

  /**
   * The music row is at 45 plus the font height. When the music item (id 8) is selected, arrows
   * from images[8] flank it and the level bars use white for lit bars. Otherwise everything is
   * grey.
   */
  public void drawSettings(Image[] images, byte[] items, Settings settings, int selected) {
    graphics.setFont(Constants.FONTS[0]);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 208);
    byte top = 45;
    byte labelX = 88;
    graphics.setColor(11125197);
    graphics.drawImage(images[5], 88, 2, 1 | 0x10);
    graphics.drawImage(images[2], 88, 5, 1 | 0x10);
    graphics.drawString("设置", 88, 0, 1 | 0x10);
    graphics.setColor(11125197);
    int rowY = top + graphics.getFont().getHeight();
    int idleColor;
    int activeColor;
    if (selected == 8) {
      Sprites.drawTransformed(images[8], labelX + 4, (rowY - 1) + (graphics.getFont().getHeight() >> 1), 8 | 0x10, 4, graphics);
      Sprites.drawTransformed(images[8], labelX + 4 + 37, (rowY - 1) + (graphics.getFont().getHeight() >> 1), 8 | 0x10, 5, graphics);
      graphics.setColor(0x3366ff);
      activeColor = 0xffffff;
      idleColor = 0x666666;
    } else {
      graphics.setColor(0x666666);
      activeColor = 0x666666;
      idleColor = 0x666666;
    }
    graphics.drawString("音乐 : ", labelX, rowY, 8 | 0x10);
    // Five bars are drawn, and Settings.getLevel decides how many of them are lit.
    drawVolumeBars(labelX + 9, rowY + 5, activeColor, idleColor, Settings.getLevel((byte) 1), 5);
    // A difficulty row is shown only when two menu items are passed. It sits the font height plus
    // 20 pixels lower and is highlighted when id 22 is selected.
    if (items.length == 2) {
      rowY += graphics.getFont().getHeight() + 20;
      int valueColor;
      if (selected == 22) {
        Sprites.drawTransformed(images[8], labelX + 4, (rowY - 1) + (graphics.getFont().getHeight() >> 1), 8 | 0x10, 4, graphics);
        Sprites.drawTransformed(images[8], labelX + 4 + 37, (rowY - 1) + (graphics.getFont().getHeight() >> 1), 8 | 0x10, 5, graphics);
        graphics.setColor(0x3366ff);
        valueColor = 0xffffff;
      } else {
        graphics.setColor(0x666666);
        valueColor = 0x666666;
      }
      graphics.drawString("难度 : ", labelX, rowY, 8 | 0x10);
      graphics.setColor(valueColor);
      graphics.drawString(settings.getDifficultyText(), labelX + 5, rowY, 4 | 0x10);
    }
    graphics.drawImage(images[28], 173, 205, 8 | 0x20);
  }

  public void drawMap(Image[] images, Font font, int[] state,
      byte[] cleared) {
    // Each spot row is image, x, y, width, unused slot, flag x, flag y, in map coordinates.
    // state[4] selects the current spot and state[2] is a tick used for blinking.
    int[][] spots = {
        {
            12, 24, 56, 37, 12, 38, 37
        }, {
            13, 65, 53, 45, 16, 78, 71
        }, {
            14, 111, 46, 74, 22, 141, 71
        }, {
            16, 188, 37, 83, 66, 249, 27
        }, {
            17, 224, 103, 105, 39, 244, 118
        }, {
            15, 332, 128, 65, 15, 354, 118
        }, {
            18, 399, 104, 71, 36, 431, 118
        }
    };
    byte[] labelIndex = {
        13, 14, 15, 16, 17, 19
    };
    graphics.setColor(0);
    int scrollX = 0;
    int scrollY = 0;
    // The clip leaves the font height plus 3 pixels at the bottom for the hint line.
    graphics.setClip(0, 0, 176, 208 - font.getHeight() - 3);
    graphics.fillRect(0, 0, 176, 208);
    // The map and its flags are drawn only if the first spot's image is loaded. Otherwise only the
    // labels appear.
    if (images[spots[0][0]] != null) {
      // keep the selected spot centred horizontally
      if (spots[state[4]][1] + (spots[state[4]][3] >> 1) - scrollX > 88)
        scrollX = spots[state[4]][1] + (spots[state[4]][3] >> 1) - 88;
      else if (spots[state[4]][1] + (spots[state[4]][3] >> 1) - scrollX < 88)
        scrollX = spots[state[4]][1] + (spots[state[4]][3] >> 1) - 88;
      for (int spot = 0; spot < spots.length; spot++) {
        int flagImage;
        if (state[4] == spot) {
          graphics.drawImage(images[spots[spot][0]], spots[spot][1] - scrollX, spots[spot][2] - scrollY, 4 | 0x10);
          // The selected spot's flag shows image 21 on two ticks out of three and 22 on the third.
          // Other spots show 23 when cleared and 24 otherwise.
          if (state[2] % 3 != 0)
            flagImage = 21;
          else
            flagImage = 22;
        } else {
          graphics.drawImage(images[spots[spot][0]], spots[spot][1] - scrollX, spots[spot][2] - scrollY, 4 | 0x10);
          flagImage = cleared[spot] == 1 ? 23 : 24;
        }
        graphics.drawImage(images[flagImage], spots[spot][5] - scrollX, spots[spot][6] - scrollY, 4 | 0x10);
      }

    }
    graphics.setColor(0xffffff);
    graphics.drawString(Constants.LABELS[labelIndex[state[4]]], 88, 167, 1 | 0x10);
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0xffffff);
    graphics.drawString("按5键继续", 88, 205, 1 | 0x20);
  }

  /**
   * Each of the three frames has a header row whose first value is the pointer width, followed by
   * part rows of image, dx, dy and transform. Half the width is subtracted from x, so the pointer
   * is centred on x.
   */
  public void drawPointer(Image[][] images, int x, int y) {
    graphics.setClip(0, 0, 176, 169);
    int[][][] frames = {
        {
            {
                29, 14
            }, {
                54, 2, 4, 4
            }, {
                53, 7, -1, 0
            }, {
                54, 23, 4, 5
            }
        }, {
            {
                29, 14
            }, {
                54, 1, 4, 4
            }, {
                53, 7, 0, 0
            }, {
                54, 24, 4, 5
            }
        }, {
            {
                29, 14
            }, {
                54, 0, 4, 4
            }, {
                53, 7, 0, 0
            }, {
                54, 25, 4, 5
            }
        }
    };
    // counters[4] steps through the frames each call, wrapping from 2 back to 0. counters[5] holds
    // the frame count.
    counters[5] = frames.length;
    if (++counters[4] >= counters[5])
      counters[4] = 0;
    for (int part = 1; part < frames[counters[4]].length; part++)
      Sprites.drawTransformed(images[frames[counters[4]][part][0]][0], x + frames[counters[4]][part][1] - (frames[counters[4]][0][0] >> 1), 169 - (y - frames[counters[4]][part][2]), 4 | 0x10, frames[counters[4]][part][3], graphics);

  }

  /**
   * Rows are 22 pixels apart, starting at 60,60. items holds label ids, and a row counts as
   * selected when its id equals selected. Labels are centred 32 pixels right of the row's left
   * edge.
   */
  public void drawSelectList(Image[] images, byte[] items, int selected) {
    int left = 60;
    int top = 60;
    int textOffset = 32;
    int textTop = 2;
    int rowHeight = 22;
    byte[][] flames = {
        {
            6, 0, 0
        }, {
            7, 1, 2
        }
    };
    byte[][] highlight = {
        {
            2, 0, 0
        }, {
            3, 0, 2
        }, {
            4, 0, 4
        }
    };
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 208);
    graphics.setColor(0xffffff);
    if (frameTick++ >= 2) {
      frameTick = 0;
      if (++animIndex >= flames.length)
        animIndex = 0;
    }
    for (int row = 0; row < items.length; row++) {
      // The selected row gets the blinking highlight, the flame beside it and, once blinkStep
      // reaches 0, its label. These use the same shared tick fields as drawMainMenu.
      if (selected == items[row]) {
        graphics.setColor(14414847);
        if (selectedIndex != selected) {
          blinkStep = highlight.length - 1;
          selectedIndex = selected;
        }
        graphics.drawImage(images[highlight[blinkStep][0]], left + highlight[blinkStep][1], top + row * rowHeight + highlight[blinkStep][2], 4 | 0x10);
        if (blinkStep > 0 && ++blinkTick >= 2) {
          blinkTick = 0;
          blinkStep--;
        }
        graphics.drawImage(images[flames[animIndex][0]], left - 14 + flames[animIndex][1], top + row * rowHeight + 2 + flames[animIndex][2], 4 | 0x10);
        if (blinkStep == 0)
          graphics.drawString(Constants.LABELS[items[row]], left + textOffset, top + rowHeight * row + textTop - 4, 1 | 0x10);
      } else {
        graphics.setColor(11125197);
        graphics.drawImage(images[2], left, top + row * rowHeight, 4 | 0x10);
        graphics.drawString(Constants.LABELS[items[row]], left + textOffset, top + rowHeight * row + textTop - 4, 1 | 0x10);
      }
      // Every row gets the images[5] frame 3 pixels up and to the left.
      graphics.drawImage(images[5], left - 3, top + row * rowHeight - 3, 4 | 0x10);
    }

    graphics.drawImage(images[27], 3, 205, 4 | 0x20);
  }

  /**
   * Draws the title and a pair of arrows from images[8] at x 50 and 87, using transforms 7 and 5.
   */
  public void drawDifficulty(Image[] images, byte[] items, int selected) {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(11125197);
    graphics.setFont(Constants.FONTS[0]);
    graphics.drawImage(images[5], 88, 5, 1 | 0x10);
    graphics.drawImage(images[2], 88, 8, 1 | 0x10);
    graphics.drawString("难度设置", 88, 8, 1 | 0x10);
    int left = 50;
    int top = 90;
    Sprites.drawTransformed(images[8], left, (top - 4) + (graphics.getFont().getHeight() >> 1), 8 | 0x10, 7, graphics);
    Sprites.drawTransformed(images[8], left + 37, (top - 4) + (graphics.getFont().getHeight() >> 1), 8 | 0x10, 5, graphics);
  }

  /**
   * Draws the header, then the fixed credit lines centred from y 38, each the font height plus 2
   * apart.
   */
  public void drawAboutPage(Image[] images, int page, String[] lines) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 208);
    graphics.setColor(11125197);
    graphics.setFont(Constants.FONTS[0]);
    graphics.drawImage(images[5], 88, 5, 1 | 0x10);
    graphics.drawImage(images[2], 88, 8, 1 | 0x10);
    graphics.drawString("关于", 88, 0, 1 | 0x10);
    graphics.setFont(Constants.FONTS[2]);
    String[] credits = {
        "示例公司代理发行", "客服email：", "support@mail.example", "客服电话：000-00000000", "内容提供商", "示例科技"
    };
    for (int line = 0; line < credits.length; line++)
      graphics.drawString(credits[line], 88, 38 + line * (graphics.getFont().getHeight() + 2), 1 | 0x10);

    graphics.drawImage(images[28], 173, 205, 8 | 0x20);
  }

  public void drawNewsPage(Image[] images, Image image) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 208);
    graphics.setColor(11125197);
    graphics.drawImage(images[5], 88, 2, 1 | 0x10);
    graphics.drawImage(images[2], 88, 5, 1 | 0x10);
    // Anchor 0 is treated as TOP|LEFT by MIDP, so the image's corner sits at 22,55.
    graphics.drawImage(image, 22, 55, 0);
    graphics.drawString("三 国 猛 将", 88, 30, 1 | 0x10);
    graphics.drawString("新品推荐", 88, 0, 1 | 0x10);
    graphics.drawImage(images[28], 176, 205, 8 | 0x20);
  }

  public void drawHelpPage(Image[] images, Image[][] icons, int page, int left, int top, int right, int bottom, String[] lines) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 208);
    graphics.setFont(Constants.FONTS[0]);
    int textTop = 48;
    graphics.setColor(11125197);
    graphics.drawImage(images[5], 88, 2, 1 | 0x10);
    graphics.drawImage(images[2], 88, 5, 1 | 0x10);
    graphics.drawString("帮助", 88, 0, 1 | 0x10);
    graphics.setColor(11125197);
    graphics.setFont(Constants.FONTS[2]);
    int linesPerPage = 6;
    int pageCount = 6;
    int row = 0;
    for (int line = page * linesPerPage; line < lines.length && row < linesPerPage; line++, row++) {
      graphics.drawString(lines[line], 13, row * (graphics.getFont().getHeight() + 4) + textTop, 4 | 0x10);
      int icon;
      // some help lines are followed by an item icon
      switch (line) {
        case 13:
          icon = 10;
          break;
        case 17:
          icon = 19;
          break;
        case 21:
          icon = 9;
          break;
        case 25:
          icon = 16;
          break;
        case 30:
          icon = 44;
          break;
        case 32:
          icon = 45;
          break;
        default:
          icon = -1;
          break;
      }
      if (icon >= 0)
        graphics.drawImage(icons[icon][0], 14 + graphics.getFont().stringWidth(lines[line]), row * (graphics.getFont().getHeight() + 4) + textTop, 4 | 0x10);
    }
    // The up arrow appears on any page after the first. The down arrow appears on pages 0 to 4,
    // because the page count is fixed at 6 rather than taken from lines.length.
    if (page > 0)
      graphics.drawImage(images[8], 88, 35, 1 | 0x20);
    if (page < pageCount - 1)
      graphics.drawImage(images[9], 88, 188, 1 | 0x20);
    graphics.drawImage(images[28], 173, 205, 8 | 0x20);
  }

  /**
   * translate(-tx, -ty) returns the origin to the canvas corner. The old translation is returned
   * so restoreTranslate can put it back, which means the two calls belong in pairs.
   */
  public int[] saveTranslate() {
    int[] translation = {
        graphics.getTranslateX(), graphics.getTranslateY()
    };
    graphics.translate(-translation[0], -translation[1]);
    return translation;
  }

  public void restoreTranslate(int[] translation) {
    graphics.translate(translation[0], translation[1]);
  }

  public void drawEmptyOverlay(Image[] images, int x, int y) {
  }

  /**
   * Draws the back soft key at the bottom-right of the play area rather than of the full screen.
   */
  public void drawBackButton(Image[] images) {
    graphics.setClip(0, 0, 176, 169);
    graphics.drawImage(images[28], 173, 166, 8 | 0x20);
  }

  /**
   * points holds four world corners as x0,y0 to x3,y3, so it needs eight entries. Four lines join
   * them, the last closing back to the first.
   */
  public void drawQuad(int[] points, int color, int offsetX, int offsetY) {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(color);
    graphics.drawLine(points[0] - offsetX, 169 - (points[1] - offsetY), points[2] - offsetX, 169 - (points[3] - offsetY));
    graphics.drawLine(points[2] - offsetX, 169 - (points[3] - offsetY), points[4] - offsetX, 169 - (points[5] - offsetY));
    graphics.drawLine(points[4] - offsetX, 169 - (points[5] - offsetY), points[6] - offsetX, 169 - (points[7] - offsetY));
    graphics.drawLine(points[6] - offsetX, 169 - (points[7] - offsetY), points[0] - offsetX, 169 - (points[1] - offsetY));
  }

  public void noop() {
  }

  public void exitGame(int code) {
  }

  /**
   * Draws a question at the top and two choice labels in the bottom corners of a dark screen.
   */
  public void drawRetryPrompt(Image[] images, int selected) {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0x111336);
    graphics.fillRect(0, 0, 176, 208);
    graphics.setColor(0xff0000);
    graphics.drawString("再试一次吗?", 88, 40, 1 | 0x10);
    graphics.drawString("是", 5, 168, 4 | 0x20);
    graphics.drawString("不", 171, 168, 8 | 0x20);
  }

  /**
   * Draws lines first to last-1, one font height apart, indented 5 pixels when an icon is shown.
   * Always returns false.
   */
  public boolean drawScrollingText(String[] lines, Image[][] images, byte iconId, Font font, int first, int last, int width, int height, int spare, int x, int y, int anchor,
      boolean withIcon) {
    graphics.setClip(0, y, width, height);
    graphics.setColor(Constants.TEXT_COLORS[0]);
    graphics.setFont(font);
    int lineHeight = font.getHeight();
    int row = 0;
    for (int line = first; line < lines.length && line < last; line++) {
      graphics.drawString(lines[line], x + (withIcon ? 5 : 0), y - 1 + row * lineHeight, anchor);
      row++;
    }
    if (iconId > 0 && withIcon && Constants.ICON_FRAMES[iconId].length > 0) {
      // slot 0 holds the current frame, the rest are image indices
      if (++Constants.ICON_FRAMES[iconId][0] >= Constants.ICON_FRAMES[iconId].length - 1)
        Constants.ICON_FRAMES[iconId][0] = 0;
      byte frame = Constants.ICON_FRAMES[iconId][0];
      graphics.setClip(0, y, width, 39);
      graphics.drawImage(images[Constants.ICON_FRAMES[iconId][frame + 1]][0], 5, y + 2, 4 | 0x10);
    }
    return false;
  }

  /**
   * The panel image sits at y 165. The marker rectangle highlights the current weapon's slot, and
   * the four icons use images 31 to 34 (35 - (4 - i)).
   */
  public void drawHud(Image[] images, GameState state) {
    short[] iconPositions = {
        102, 34, 118, 34, 136, 34,
        153, 34
    };
    short[] markerPositions = {
        97, 31, 114, 31, 131, 31,
        148, 31
    };
    int left = 0;
    int top = 165;
    graphics.setClip(0, 0, 176, 208);
    graphics.drawImage(images[0], left, top, 4 | 0x10);
    graphics.setColor(0xffff);
    graphics.fillRect(left + markerPositions[state.weaponIndex * 2], top + markerPositions[state.weaponIndex * 2 + 1], 10, 7);
    for (byte index = 0; index < iconPositions.length; index += 2)
      graphics.drawImage(images[35 - (4 - (index >> 1))], left + iconPositions[index], top + iconPositions[index + 1], 1 | 2);

    graphics.setColor(0xff0000);
    // health[1] must not be zero. Any positive health shows at least one pixel, so 5 of 500 gives
    // width 1 instead of 0.
    int barWidth = 88 * state.health[0] / state.health[1];
    if (state.health[0] > 0)
      barWidth = barWidth != 0 ? barWidth : 1;
    graphics.setClip(72, top + 9, barWidth, 9);
    graphics.drawImage(images[19], 72, top + 9, 4 | 0x10);
    // Weapon 3 also draws a 61-pixel gauge filled in proportion to timers[28] out of timers[29].
    if (state.weaponIndex == 3) {
      graphics.setColor(0xccff);
      graphics.setClip(95, top + 25, 61, 2);
      graphics.fillRect(95, top + 25, 61 * state.timers[28] / state.timers[29], 2);
    }
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(255, 255, 255);
    // images[29] is a strip of 5-pixel glyphs. A 5x8 clip with the image shifted left by digit x 5
    // shows only that digit.
    graphics.setClip(80, top + 28, 5, 8);
    graphics.drawImage(images[29], 80 - state.digits[0] * 5, top + 28, 4 | 0x10);
  }

  /**
   * parts[0] holds width and height. Facing 1 places each part at its x offset; any other facing
   * mirrors it inside the width. Part sizes come from the images themselves.
   */
  public void drawUnitPart(GameState state, Image[][] images, byte[][] parts, int x, int y, int offsetX, int offsetY) {
    for (int part = 1; part < parts.length; part++) {
      int width = images[parts[part][0]][0].getWidth();
      int height = images[parts[part][0]][0].getHeight();
      Sprites.drawMirrored(images[parts[part][0]], x + (state.facing != 1 ? parts[0][0] - width - parts[part][1] : parts[part][1]) - offsetX, 169 - ((y - parts[part][2] + parts[0][1]) - offsetY), 0, 0, width, height, state.facing, 4 | 0x10, graphics);
    }
  }

  /**
   * Facing 1 shifts parts 3 pixels right. Other facings mirror each part inside parts[0][0] and
   * shift it 2 pixels left. Half the total width is subtracted to centre the group on x.
   */
  public void drawBoxParts(Image[][] images, byte[][] parts, byte[][] sizes, int x, int y, int offsetX, int offsetY, int facing) {
    for (int part = 1; part < parts.length; part++)
      Sprites.drawMirrored(images[parts[part][0]],
          x + (facing == 1 ? parts[part][1] + 3 : parts[0][0] - parts[part][1] - sizes[parts[part][0]][0] - 2) - (parts[0][0] >> 1) - offsetX,
          169 - (y - parts[part][2] + 8 - offsetY), 0, 0, sizes[parts[part][0]][0], sizes[parts[part][0]][1], facing, 4 | 0x10, graphics);
  }

  /**
   * attributes[6] decides both the mirroring and the facing passed to drawMirrored. Every part is
   * drawn with the size stored in parts[0].
   */
  public void drawSideParts(GameState state, Image[][] images, byte[][] parts, int spare, int x, int y, int offsetX, int offsetY) {
    for (int part = 1; part < parts.length; part++)
      Sprites.drawMirrored(images[parts[part][0]], x + (state.attributes[6] == 1 ? parts[part][1] : parts[0][0] - parts[part][1]) - offsetX, 169 - (y - parts[part][2] + parts[0][1] - offsetY), 0, 0, parts[0][0], parts[0][1], state.attributes[6], 4 | 0x10, graphics);
  }

  /**
   * kind 0 or 1 picks image 44 or 45. The image is centred on x, and its bottom edge sits at world
   * y.
   */
  public void drawWeapon(Image[][] images, int x, int y, byte[][] sizes, int frame, int kind, int offsetX, int offsetY) {
    int[] weaponImages = {
        44, 45
    };
    graphics.drawImage(images[weaponImages[kind]][0], x - (sizes[weaponImages[kind]][0] >> 1) - offsetX, 169 - ((y + sizes[weaponImages[kind]][1]) - offsetY), 4 | 0x10);
  }

  public void drawTurret(GameState state, Image[][] images, byte[][] sizes, int offsetX, int offsetY) {
    int[][][] mounts = {
        {
            {
                -10, 8
            }, {
                -23, 8
            }
        }, {
            {
                1, 7
            }, {
                -25, 7
            }
        }, {
            {
                -2, 19
            }, {
                -19, 21
            }
        }
    };
    // flags[7] selects image 13 with the first mount table. Otherwise attributes[17] picks image
    // 11 (values 0 or 12) or image 12 (values 3 or 9), and any other value draws nothing. Mount
    // offsets are indexed by facing - 1, so facing must be 1 or 2.
    if (state.flags[7])
      Sprites.drawMirrored(images[13], state.weaponPos[0] + mounts[0][state.facing - 1][0] - offsetX, 169 - ((state.weaponPos[1] + mounts[0][state.facing - 1][1]) - offsetY), 0, 0, sizes[13][0], sizes[13][1], state.facing, 4 | 0x10, graphics);
    else
      switch (state.attributes[17]) {
        case 0:
        case 12:
          Sprites.drawMirrored(images[11], state.weaponPos[0] + mounts[1][state.facing - 1][0] - offsetX, 169 - ((state.weaponPos[1] + mounts[1][state.facing - 1][1]) - offsetY), 0, 0, sizes[11][0], sizes[11][1], state.facing, 4 | 0x10, graphics);
          break;

        case 3:
        case 9:
          Sprites.drawMirrored(images[12], state.weaponPos[0] + mounts[2][state.facing - 1][0] - offsetX, 169 - ((state.weaponPos[1] + mounts[2][state.facing - 1][1]) - offsetY), 0, 0, sizes[12][0], sizes[12][1], state.facing, 4 | 0x10, graphics);
          break;

        default:
          break;
      }
  }

  public void drawBeam(int type, Image[][] images, byte[][] sizes, int x, int y, int offsetX, int offsetY, int style) {
    int[][] parts = {
        {
            38, 39
        }, {
            40, 41
        }, {
            42, 43
        }
    };
    int flip = 0;
    // Type 0 draws the beam rightward from x (flip 1), and type 12 draws it leftward (flip 2). Any
    // other type keeps flip 0, which puts the head left of x but still runs the body rightward.
    switch (type) {
      case 0:
        flip = 1;
        break;

      case 12:
        flip = 2;
        break;

      default:
        break;
    }
    byte headWidth = sizes[parts[style][0]][0];
    byte headHeight = sizes[parts[style][0]][1];
    Sprites.drawMirrored(images[parts[style][0]], x - (flip == 1 ? 0 : sizes[parts[style][0]][0]) - offsetX, 169 - (y + (sizes[parts[style][0]][1] >> 1) - offsetY), 0, 0, headWidth, headHeight, flip, 4 | 0x10, graphics);
    byte bodyWidth = sizes[parts[style][1]][0];
    // 176 / head width + 1 body segments are drawn, starting one head width from x, so the beam
    // spans at least the screen width. The whole beam is centred vertically on y.
    for (int segment = 0; segment <= 176 / sizes[parts[style][0]][0]; segment++)
      graphics.drawImage(images[parts[style][1]][0],
          x - (flip == 2 ? sizes[parts[style][0]][0] : -sizes[parts[style][0]][0])
              + (flip == 2 ? -sizes[parts[style][1]][0] - segment * bodyWidth : segment * bodyWidth) - offsetX,
          169 - (y + (sizes[parts[style][0]][1] >> 1) - offsetY), 4 | 0x10);
  }

  /**
   * x and y are screen coordinates. A round rect with arc equal to its size draws a filled circle
   * of this radius, and its colour alternates as the radius changes (remainder 2 against 0 or 1).
   */
  public void drawRoundMarker(int x, int y, int radius) {
    graphics.setClip(0, 0, 176, 169);
    if (radius % 3 != 0 && radius % 3 != 1)
      graphics.setColor(16739584);
    else
      graphics.setColor(16769536);
    graphics.fillRoundRect(x - radius, y - radius, radius + radius, radius + radius, radius + radius, radius + radius);
  }

  public void drawEmptyFrame(int x, int y, Image[][] images, int[][] frames, int[] values, byte[] flags, int offsetX, int offsetY) {
  }

  public void drawUnit(GameState state, Image[][] images, byte[][][][][] frames, byte[][] sizes, int offsetX, int offsetY) {
    graphics.setClip(0, 0, 176, 208);
    // attributes[23] is the type number of objects[0], so objects[t - firstType] holds the rows of
    // type t, which are also used to index frames.
    int firstType = state.attributes[23];
    for (int type = firstType; type < state.objects.length + firstType; type++)
      if (state.objects[type - firstType] != null)
        for (int index = 0; index < state.objects[type - firstType].length; index++)
          if (state.objects[type - firstType][index][8] > 0) {
            int action = state.objects[type - firstType][index][6];
            int mode = state.objects[type - firstType][index][5];
            // The frame number is clamped to the last frame of its action, so an over-run
            // animation holds its final frame.
            int frame = state.objects[type - firstType][index][12] < frames[type][mode][action].length ? state.objects[type - firstType][index][12] : frames[type][mode][action].length - 1;
            // Mode 3 draws an image only for types 0 and 2. Type 13 always draws a beam, as does
            // type 3 in mode 3. Type 1 in mode 3 draws a round marker sized by slot 14. Other
            // mode-3 types draw nothing.
            if (mode != 3 && type != 13 || mode == 3 && (type == 0 || type == 2)) {
              byte imageIndex = frames[type][mode][action][frame][0];
              graphics.drawImage(images[imageIndex][0], state.objects[type - firstType][index][2] + frames[type][mode][action][frame][1] - offsetX,
                  169 - (state.objects[type - firstType][index][3] - offsetY + frames[type][mode][action][frame][2]), 4 | 0x10);
            } else if (mode == 3 && type == 3 || type == 13) {
              drawBeam(state.objects[type - firstType][index][4], images, sizes, state.objects[type - firstType][index][2], state.objects[type - firstType][index][3], offsetX, offsetY,
                  state.objects[type - firstType][index][9]);
            } else if (mode == 3 && type == 1) {
              drawRoundMarker(state.objects[type - firstType][index][2] - offsetX, 169 - (state.objects[type - firstType][index][3] - offsetY), state.objects[type - firstType][index][14]);
            }
          }
  }

  /**
   * Clears the screen to black, the same as clearScreen.
   */
  public void clearWithImage(Image image) {
    clearScreen();
  }

  /**
   * Draws a band of height top at the top and a band of height bottom at the bottom. A line marks
   * each band's inner edge, except when the band is empty or at its maximum while twice that
   * maximum reaches 208. For example, topMax 104 at 104 draws no line.
   */
  public void drawSplitBars(int top, int topMax, int bottom, int bottomMax, int fillColor, int lineColor) {
    graphics.setClip(0, 0, 176, top);
    graphics.setColor(fillColor);
    graphics.fillRect(0, 0, 176, top);
    if ((top != topMax || topMax + topMax < 208) && top != 0) {
      graphics.setColor(lineColor);
      graphics.drawLine(0, top - 1, 176, top - 1);
    }
    graphics.setClip(0, 208 - bottom, 176, bottom);
    graphics.setColor(fillColor);
    graphics.fillRect(0, 208 - bottom, 176, bottom);
    if ((bottom != bottomMax || bottomMax + bottomMax < 208) && bottom != 0) {
      graphics.setColor(lineColor);
      graphics.drawLine(0, 208 - bottom, 176, 208 - bottom);
    }
  }

  /**
   * Image 51 is centred on the midpoint of slots 0 and 1, since + binds before >>, with its bottom
   * at world y slot 2.
   */
  public void drawMarkers(Image[][] images, int[][] markers, int selected, int offsetX, int offsetY) {
    graphics.setClip(0, 0, 176, 169);
    // counters[2] cycles 0 to 4, and the selected marker is covered by a black box only on the
    // frame where it equals 4, so it blinks once every five frames.
    counters[3] = 4;
    for (int index = 0; index < markers.length; index++) {
      graphics.drawImage(images[51][0], (markers[index][1] + markers[index][0] >> 1) - offsetX, 169 - (markers[index][2] - offsetY), 1 | 0x20);
      if (index == selected && counters[2] == counters[3]) {
        graphics.setColor(0);
        graphics.fillRect((markers[index][1] + markers[index][0] >> 1) - 7 + 3 - offsetX, 169 - (markers[index][2] + 33 - 3 - offsetY), 9, 7);
      }
    }
    if (++counters[2] > counters[3])
      counters[2] = 0;
  }

  /**
   * The first visible column and row round up when the camera is not tile-aligned. No clip is set
   * here, so the caller's clip applies.
   */
  public void drawTileObjects(short[] objects, Image[] images, int offsetX, int offsetY) {
    int firstColumn = offsetX / 16 + (offsetX % 16 == 0 ? 0 : 1);
    int firstRow = offsetY / 16 + (offsetY % 16 == 0 ? 0 : 1);
    // each object is stored as column, row, image index
    for (int index = 0; index < objects.length; index += 3) {
      // An object is drawn if its span in whole tiles (image size / 16) reaches the first visible
      // column and row, and it starts no more than 11 columns or 10 rows beyond them.
      if (objects[index] + images[objects[index + 2]].getWidth() / 16 >= firstColumn && objects[index] <= firstColumn + 11
          && objects[index + 1] + images[objects[index + 2]].getHeight() / 16 >= firstRow && objects[index + 1] <= firstRow + 10)
        graphics.drawImage(images[objects[index + 2]], objects[index] * 16 - offsetX, 169 - (objects[index + 1] * 16 - offsetY), 4 | 0x20);
    }
  }

  /**
   * The visibility test matches drawTileObjects but allows one more row. In scene 6, with animate
   * 1, image indices are cycled 0 to 3 and written back into the caller's array.
   */
  public void drawAnimatedTiles(short[] objects, Image[] images, int scene, int animate, int offsetX, int offsetY) {
    int firstColumn = offsetX / 16;
    int firstRow = offsetY / 16;
    graphics.setClip(0, 0, 176, 169);
    for (int index = 0; index < objects.length; index += 3) {
      if (objects[index] + images[objects[index + 2]].getWidth() / 16 >= firstColumn && objects[index] <= firstColumn + 11
          && objects[index + 1] + images[objects[index + 2]].getHeight() / 16 >= firstRow && objects[index + 1] <= firstRow + 10 + 1) {
        if (scene == 6 && animate == 1) {
          // tileTick is one counter for all objects, so visible objects take turns: two of them
          // advance the tick, and the third has its image index stepped and the tick reset.
          if (tileTick < 2) {
            tileTick++;
          } else if (tileTick == 2) {
            tileTick = 0;
            if (objects[index + 2] < 3)
              objects[index + 2]++;
            else
              objects[index + 2] = 0;
          }
        }
        graphics.drawImage(images[objects[index + 2]], objects[index] * 16 - offsetX, 169 - (objects[index + 1] * 16 - offsetY), 4 | 0x20);
      }
    }
  }

  public void drawEmptyPanel(int mode, int[] values, Image[] images) {
  }

  /**
   * Each spot row uses the same layout as drawMap, but its y values are flipped against 208. There
   * is an eighth row that repeats the seventh.
   */
  public void drawStageSelect(Image[] images, byte[] items, int selected, int[] state, byte[] cleared) {
    int scrollX = 0;
    int scrollY = 0;
    int shiftY = 0;
    byte[][] highlight = {
        {
            2, 0, 0
        }, {
            3, 0, 2
        }, {
            4, 0, 4
        }
    };
    int[][] spots = {
        {
            30, -6, 112, 14, 25, -2, 131
        }, {
            12, 24, 152, 37, 12, 38, 171
        }, {
            13, 65, 155, 45, 16, 78, 137
        }, {
            14, 111, 162, 74, 22, 141, 137
        }, {
            16, 188, 171, 83, 66, 249, 181
        }, {
            17, 224, 105, 105, 39, 244, 90
        }, {
            18, 332, 104, 71, 36, 356, 90
        }, {
            18, 332, 104, 71, 36, 356, 90
        }
    };
    graphics.setColor(0);
    graphics.setClip(0, 0, 176, 208);
    graphics.fillRect(0, 0, 176, 208);
    // keep the selected spot centred horizontally
    if (spots[state[4]][1] + (spots[state[4]][3] >> 1) - scrollX > 88)
      scrollX = spots[state[4]][1] + (spots[state[4]][3] >> 1) - 88;
    else if (spots[state[4]][1] + (spots[state[4]][3] >> 1) - scrollX < 88)
      scrollX = spots[state[4]][1] + (spots[state[4]][3] >> 1) - 88;
    if (images[spots[0][0]] != null) {
      for (int spot = 0; spot < spots.length; spot++) {
        int flagImage;
        if (state[4] == spot) {
          graphics.drawImage(images[spots[spot][0]], spots[spot][1] - scrollX, 208 - (spots[spot][2] - scrollY), 4 | 0x10);
          // The selected flag shows image 21 on two ticks out of three. On the third tick it shows
          // the cleared state.
          if (state[2] % 3 != 0)
            flagImage = 21;
          else
            flagImage = cleared[spot] == 1 ? 23 : 24;
        } else {
          graphics.drawImage(images[spots[spot][0]], spots[spot][1] - scrollX, 208 - (spots[spot][2] - scrollY), 4 | 0x10);
          flagImage = cleared[spot] == 1 ? 23 : 24;
        }
        graphics.drawImage(images[flagImage], spots[spot][5] - scrollX, 208 - (spots[spot][6] - scrollY), 4 | 0x10);
      }
    } else {
      // Without the map images, the selector block moves up 70 pixels.
      shiftY = -70;
    }
    // arrowShift is 2 on two ticks out of four, so the side arrows spread apart and back.
    int arrowShift = state[2] % 4 < 2 ? 2 : 0;
    graphics.drawImage(images[5], 52, 164 + shiftY, 4 | 0x10);
    // Uses the same shared highlight blink as the menus, restarting on a selection change and
    // showing the label once blinkStep reaches 0.
    if (selectedIndex != selected) {
      blinkStep = highlight.length - 1;
      selectedIndex = selected;
    }
    graphics.drawImage(images[highlight[blinkStep][0]], 55 + highlight[blinkStep][1], 167 + shiftY + highlight[blinkStep][2], 4 | 0x10);
    if (blinkStep > 0 && ++blinkTick >= 2) {
      blinkTick = 0;
      blinkStep--;
    }
    graphics.drawImage(images[26], 35 - arrowShift, 172 + shiftY, 4 | 0x10);
    graphics.drawImage(images[25], 132 + arrowShift, 172 + shiftY, 4 | 0x10);
    if (blinkStep == 0) {
      graphics.setColor(0xffffff);
      graphics.drawString(Constants.LABELS[selected], 88, 166 + shiftY, 1 | 0x10);
    }
    graphics.setColor(0xffffff);
    graphics.drawImage(images[28], 173, 205, 8 | 0x20);
    graphics.drawImage(images[27], 3, 205, 4 | 0x20);
  }

  public void drawSoundPrompt(Image[] images) {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(11125197);
    graphics.drawString("需要打开声音吗？", 88, 104, 1 | 0x10);
    graphics.drawImage(images[28], 173, 205, 8 | 0x20);
    graphics.drawImage(images[27], 3, 205, 4 | 0x20);
  }

  /**
   * Each bar is 4 pixels wide with a 1-pixel gap, and bar b is (b+1) x 2 pixels tall, with all
   * bottoms aligned at y + (count+1) x 2. Bars 0 to level are redrawn in the active colour, so
   * level 2 lights three bars and a negative level lights none.
   */
  private void drawVolumeBars(int x, int y, int activeColor, int idleColor, int level, int count) {
    int barWidth = 4;
    int step = 2;
    graphics.setColor(idleColor);
    for (int bar = 0; bar < count; bar++)
      graphics.fillRect(x + bar * (barWidth + 1), y + (count - bar) * step, barWidth, bar * step + step);
    graphics.setColor(activeColor);
    for (int bar = 0; bar <= level; bar++)
      graphics.fillRect(x + bar * (barWidth + 1), y + (count - bar) * step, barWidth, bar * step + step);
  }

  /**
   * The bar is 103 pixels wide. Its left edge is (176 - 103) >> 1 = 36, since - binds before >>.
   */
  public void drawLoading(Image[] images, Image[] barImages, int loaded, int total) {
    int barWidth = 103;
    int barHeight = 3;
    int barLeft = 176 - barWidth >> 1;
    int barTop = 183;
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 208);
    graphics.drawImage(barImages[0], 88, barTop, 1 | 0x10);
    // The fill image is clipped to loaded/total of the width, so total must not be zero. For
    // example, 50 of 100 shows 51 pixels.
    graphics.setClip(barLeft - 1, barTop + 2, loaded * barWidth / total, barHeight);
    graphics.drawImage(barImages[1], 88, barTop + 2, 1 | 0x10);
    graphics.setColor(10665407);
    graphics.setClip(0, 0, 176, 208);
    graphics.drawString("数据加载中...", 88, barTop - 5, 1 | 0x20);
  }

  public void drawMessage(String text, int x, int y) {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0xff0000);
    // This is the bold, medium-size system font.
    Font font = Font.getFont(0, 1, 0);
    graphics.setFont(font);
    graphics.drawString(text, x, y, 4 | 0x10);
  }

  public void drawReport(Image[] images, Font font, int[] stats) {
    // statIndex maps each label row to its slot in stats. The rank uses stats[30], the same slot
    // as the total score row.
    int[] statIndex = {
        24, 29, 26, 27, 30
    };
    int top = 50;
    int left = 40;
    String[] names = {
        "剩余体力", "接关次数", "保险状况", "战斗时间", "总分"
    };
    int lineHeight = font.getHeight();
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(169, 193, 205);
    graphics.drawString("战力评估报告", 88, 15, 1 | 0x10);
    int line;
    for (line = 0; line < names.length; line++)
      graphics.drawString(new StringBuffer().append(names[line]).append(" :   ").append(stats[statIndex[line]]).toString(), left,
          top + line * (lineHeight + 2) - 5, 4 | 0x10);
    graphics.drawString("授予军衔 :   ", 88, top + line * (lineHeight + 2), 8 | 0x10);
    // counters[4] runs 1, 2, 3 and then resets. The rank is drawn in the base colour one frame in
    // three and in the highlight colour otherwise, so it blinks.
    counters[5] = 2;
    if (++counters[4] > counters[5]) {
      counters[4] = 0;
      graphics.setColor(169, 193, 205);
    } else {
      graphics.setColor(221, 60, 19);
    }
    // one rank per 4000 points, capped at the highest rank
    graphics.drawString(Constants.RANKS[stats[30] / 4000 >= Constants.RANKS.length ? Constants.RANKS.length - 1 : stats[30] / 4000], 88,
        top + line * (lineHeight + 2), 4 | 0x10);
    graphics.setColor(169, 193, 205);
    graphics.drawString("按5键继续", 88, 205, 1 | 0x20);
  }

  public void drawNameEntry(Image[] images, int[][] scores, int[] values) {
    // values[56] to values[58] hold the three letter codes, and values[55] is the cursor: 0 to 2
    // for a letter, 3 for the confirm button.
    byte[] letterSlots = {
        56, 57, 58, -1
    };
    int lineHeight = Constants.FONTS[2].getHeight() + 2;
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(169, 193, 205);
    graphics.setFont(Constants.FONTS[0]);
    int y = 10;
    graphics.drawString("您在本次游戏中", 88, y, 1 | 0x10);
    y += lineHeight + 10;
    graphics.drawString("得分为:", 15, y, 4 | 0x10);
    y += lineHeight;
    graphics.drawString(new StringBuffer().append("").append(scores[0][1]).toString(), 88, y, 1 | 0x10);
    y += lineHeight + 10;
    graphics.drawString("军衔为:", 15, y, 4 | 0x10);
    y += lineHeight;
    graphics.drawString(Constants.RANKS[scores[0][1] / 4000 >= Constants.RANKS.length ? Constants.RANKS.length - 1 : scores[0][1] / 4000], 88, y, 1 | 0x10);
    y += lineHeight + 15;
    graphics.drawString("请输入你的名号:", 88, y, 1 | 0x10);
    y += lineHeight;
    int nameX = 30;
    // counters[6] alternates 0 and 1, so the focused letter or confirm label is hidden every other
    // frame.
    counters[7] = 2;
    if (++counters[6] >= counters[7])
      counters[6] = 0;
    // letter codes: "._" first, then a-z, then A-Z
    for (int slot = 0; slot < 3; slot++) {
      String letter = "";
      StringBuffer buffer = new StringBuffer();
      int code = values[letterSlots[slot]];
      // Codes 0 and 1 pick a character from "._". Codes 2 to 27 map to lowercase letters, so code
      // 5 gives 'd'. Codes 28 to 53 map to uppercase letters. Any higher code draws nothing.
      if (code < "._".length()) {
        letter = "._".substring(code, code + 1);
      } else if (code < "._".length() + 26 && code >= "._".length()) {
        letter = buffer.append((char) (code - "._".length() + 97)).toString();
      } else if (code < "._".length() + 52 && code >= "._".length() + 26) {
        letter = buffer.append((char) (code - "._".length() - 26 + 65)).toString();
      }
      if (counters[6] != 0 && slot == values[55] || slot != values[55])
        graphics.drawString(letter, nameX + graphics.getFont().getHeight() * slot, y, 4 | 0x10);
    }
    if (values[55] == 3)
      graphics.setColor(13172732);
    else
      graphics.setColor(169, 193, 205);
    if (values[55] == 3 && counters[6] != 0 || values[55] != 3)
      graphics.drawString("确定", nameX + 70, y, 4 | 0x10);
    graphics.drawImage(images[27], 3, 205, 4 | 0x20);
    graphics.drawImage(images[28], 173, 205, 8 | 0x20);
  }

  public void drawHighScores(Image[] images, int[][] scores) {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(169, 193, 205);
    graphics.setFont(Constants.FONTS[0]);
    graphics.drawString("军功榜", 88, 0, 1 | 0x10);
    graphics.setFont(Constants.FONTS[1]);
    for (int entry = 0; entry < scores.length; entry++) {
      String name = "";
      // the name is packed as three letter codes, one per byte
      for (int slot = 0; slot < 3; slot++) {
        // Slot s is byte s of the packed value, with the lowest byte as the first letter. The
        // codes are decoded as in drawNameEntry.
        int code = scores[entry][0] >> slot * 8 & 0xff;
        StringBuffer buffer = new StringBuffer();
        if (code < "._".length()) {
          name = new StringBuffer().append(name).append("._".substring(code, code + 1)).toString();
        } else if (code < "._".length() + 26 && code >= "._".length()) {
          name = new StringBuffer().append(name).append(buffer.append((char) (code - "._".length() + 97)).toString())
              .toString();
        } else if (code < "._".length() + 52 && code >= "._".length() + 26) {
          name = new StringBuffer().append(name)
              .append(buffer.append((char) (code - "._".length() - 26 + 65)).toString()).toString();
        }
      }
      // Entry 0 is drawn on its own line near the bottom, blinking like the rank in drawReport.
      // The other entries are listed from y 23.
      if (entry == 0) {
        counters[5] = 2;
        if (++counters[4] > counters[5]) {
          counters[4] = 0;
          graphics.setColor(169, 193, 205);
        } else {
          graphics.setColor(221, 60, 19);
        }
        graphics.drawString(new StringBuffer().append(name).append("      ")
            .append(Constants.RANKS[scores[0][1] / 4000 >= Constants.RANKS.length ? Constants.RANKS.length - 1 : scores[0][1] / 4000])
            .toString(), 20, 186, 4 | 0x20);
        graphics.setColor(169, 193, 205);
      } else {
        graphics.drawString(new StringBuffer().append(name).append("      ")
            .append(Constants.RANKS[scores[entry][1] / 4000 >= Constants.RANKS.length ? Constants.RANKS.length - 1 : scores[entry][1] / 4000])
            .toString(), 22, 23 + (entry - 1) * (graphics.getFont().getHeight() - 3), 4 | 0x10);
      }
    }
    graphics.drawString("你上次的成绩是", 74, 178 - Constants.FONTS[2].getHeight(), 1 | 0x20);
    graphics.drawImage(images[28], 173, 205, 8 | 0x20);
  }

  public void drawMissionComplete(Image[] images, int selected) {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0x111336);
    graphics.fillRect(0, 0, 176, 208);
    graphics.setColor(0xff0000);
    graphics.drawString("祝贺你完成任务!", 88, 40, 1 | 0x10);
    graphics.drawString("任意键继续", 88, 173, 1 | 0x20);
  }

  public void drawAttachment(Image[][] images, int kind, byte[][] parts, byte[] offsets, byte[][] sizes, int x, int y, int pose,
      int offsetX, int offsetY, int spare) {
    int facing = 1;
    // Poses 0 and 3 face right (facing 1) and poses 9 and 12 face left (facing 2). Any other pose
    // keeps facing 1. Parts are centred by half the size stored in parts[0].
    switch (pose) {
      case 0:
      case 3:
        facing = 1;
        break;

      case 9:
      case 12:
        facing = 2;
        break;

      default:
        break;
    }
    for (int part = 1; part < parts.length; part++)
      Sprites.drawMirrored(images[parts[part][0]], x + parts[part][1] + offsets[(facing - 1) << 1] - (parts[0][0] >> 1) - offsetX,
          169 - (y - offsets[((facing - 1) << 1) + 1] - parts[part][2] + (parts[0][1] >> 1) - offsetY), 0, 0, sizes[parts[part][0]][0],
          sizes[parts[part][0]][1], facing, 4 | 0x10, graphics);
  }

  /**
   * Each call moves the origin further by offsets[index]. The shift is not undone here;
   * saveTranslate clears it.
   */
  public void applyOffset(int index, byte[][] offsets) {
    graphics.translate(offsets[index][0], offsets[index][1]);
  }

  /**
   * Clock that run reads for the frame start and for the time after the repaint.
   */
  protected long currentTime() {
    return System.currentTimeMillis();
  }

  /**
   * Writes data as the first record of the record store called name.
   */
  public static void saveData(byte[] data, String name) {
    Settings.saveData(data, name);
  }

  /**
   * The cleared-stage flags, which the engine reads back from the flag record store while it
   * loads.
   */
  public static byte[] unlockFlags = Settings.unlockFlags;

  /**
   * 0 means this frame still needs its repaint, and 1 means it has been painted.
   */
  public byte paintState;
  /**
   * 1 while the engine is paused by hideNotify, 0 otherwise.
   */
  public byte pauseState;
  public boolean exiting;
  public GameEngine engine;
  public GameMIDlet midlet;
  long startTime;
  long lastFrameTime;
  /**
   * Static, so every draw method uses the Graphics from the most recent paint.
   */
  public static Graphics graphics;

  /**
   * Slot 0 is used by the flash, intro and progress screens, 2 and 3 by markers, 4 and 5 by the
   * pointer, report and score blinks, and 6 and 7 by name entry.
   */
  private int[] counters = new int[20];

  private int animIndex;
  private int frameTick;
  /**
   * The last selection seen by the highlight animation. -1 forces a restart on the first draw.
   */
  private int selectedIndex = -1;
  private int blinkStep;
  private int blinkTick;
  private int tileTick;

}
