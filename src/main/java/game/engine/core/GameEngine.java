/*
 * A state machine keyed by screen. update advances only the screens that change on their own: the
 * splash, loading in steps, the story scroll, stage loading and play. onKeyPressed and
 * onKeyReleased move between screens and set the held-key flags that play reads. render hands each
 * screen's images and tables to the Renderer. show() switches screens and clears tick, the
 * selection and the counters array that the Renderer also reads. A game runs newGame, beginLoad,
 * one loadStage step per tick, startPlay, then stepPlay each tick until the last enemy or the
 * lives are gone. It then passes through the result, retry, save and name screens, where scores go
 * to a record store through Settings.
 */
package game.engine.core;

import common.Constants;
import common.Settings;

import javax.microedition.lcdui.Image;

/**
 * Drives the canvas: start-up, the menus and their pages, the stages in play and the scores. The
 * canvas calls update every 80 ms and render from paint.
 */
public class GameEngine implements Constants {
  /**
   * Values of screen; update, onKeyPressed and render each switch on them.
   */
  public static final int FLASH = 0;
  public static final int LOADING = 1;
  public static final int SOUND = 2;
  public static final int INTRO = 3;
  public static final int MENU = 4;
  public static final int SETTINGS = 5;
  public static final int HELP = 6;
  public static final int ABOUT = 7;
  public static final int NEWS = 8;
  public static final int SCORES = 9;
  public static final int DIFFICULTY = 10;
  public static final int STORY = 11;
  public static final int MAP = 12;
  public static final int STAGE_LOAD = 13;
  public static final int PLAY = 14;
  public static final int STAGE_SELECT = 15;
  public static final int PAUSE = 16;
  public static final int COMPLETE = 17;
  public static final int REPORT = 18;
  public static final int RETRY = 19;
  public static final int SAVE = 20;
  public static final int NAME = 21;
  public static final int ERROR = 22;

  /**
   * Raw key codes are compared with these directly; action maps the digit keys 2, 4, 5, 6 and 8
   * onto them, and SWITCH is the code of the 0 key.
   */
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int FIRE = -5;
  static final int SOFT_LEFT = -6;
  static final int SOFT_RIGHT = -7;
  static final int SWITCH = 48;

  /**
   * Record store names; opening a store under another name finds none of the saved data.
   */
  public static final String FLAG_STORE = "gunner2";
  public static final String SCORE_STORE = "highscores";

  /**
   * Indices into LABELS. The menu shows items 0 to 7, settings opened from the menu show the music
   * and difficulty rows, and settings opened from pause show only the music row.
   */
  private static final byte[] MENU_ITEMS = {
      0, 1, 2, 3, 4, 5, 6, 7
  };
  private static final byte[] MENU_SETTINGS = {
      8, 22
  };
  private static final byte[] PAUSE_SETTINGS = {
      8
  };
  private static final byte[] PAUSE_ITEMS = {
      9, 2, 3, 10
  };
  /**
   * File numbers: step n loads /mN.png into menu[N]. Numbers left out, such as 1 and 11, stay null
   * in menu.
   */
  private static final byte[] MENU_IMAGES = {
      0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34
  };
  /**
   * File numbers loaded as /pN.png into play[N][0], with width and height kept in sizes and
   * spriteSizes. Every image SHOT_IMAGES names (20 to 25) is here, because load step 71 reads
   * their sizes.
   */
  private static final byte[] PLAY_IMAGES = {
      1, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 38, 39, 40, 41, 42, 43, 44,
      45, 51, 53, 54
  };
  /**
   * The menu and play images, the news picture, the progress box, then the saved data.
   */
  static final int LOAD_TOTAL = MENU_IMAGES.length + PLAY_IMAGES.length + 3;

  /**
   * Per stage: scene, columns, and its place label on the map.
   */
  static final byte[][] STAGES = {
      {
          0, 48, 13
      }, {
          1, 52, 14
      }, {
          3, 56, 15
      }, {
          2, 56, 16
      }, {
          6, 60, 17
      }, {
          8, 64, 19
      }
  };
  /**
   * Ground height in tiles, one entry per four columns; 0 is a pit.
   */
  static final byte[][] GROUND = {
      {
          2, 2, 2, 3, 2, 2, 1, 2, 3, 2, 2, 2
      }, {
          2, 2, 3, 3, 2, 1, 1, 2, 3, 2, 2, 2, 2
      }, {
          2, 2, 1, 2, 3, 4, 3, 2, 2, 3, 2, 2, 2, 2
      }, {
          3, 3, 2, 3, 4, 3, 2, 2, 3, 3, 2, 2, 2, 2
      }, {
          2, 2, 2, 0, 2, 3, 2, 0, 2, 2, 3, 2, 0, 2, 2
      }, {
          2, 2, 3, 2, 1, 2, 3, 3, 2, 0, 2, 3, 2, 2, 2, 2
      }
  };
  /**
   * Enemies as (kind, column) pairs: 1 a soldier, 2 a gun post. The last enemy, kind 23, stands
   * six columns before the end.
   */
  static final byte[][] ENEMIES = {
      {
          1, 12, 1, 20, 2, 28, 1, 34
      }, {
          1, 10, 2, 18, 1, 26, 1, 33, 2, 40
      }, {
          1, 10, 1, 16, 2, 24, 1, 32, 2, 40, 1, 44
      }, {
          2, 10, 1, 16, 1, 24, 2, 30, 1, 38, 1, 44
      }, {
          1, 10, 2, 18, 1, 24, 1, 34, 2, 40, 1, 46
      }, {
          1, 10, 2, 16, 1, 22, 2, 30, 1, 36, 2, 44, 1, 50
      }
  };
  /**
   * Per kind: width, height, health, first shot type, frames between shots, points.
   */
  static final short[][] KINDS = {
      {
          16, 32, 100, 0, 0, 0
      }, {
          16, 32, 3, 4, 40, 100
      }, {
          24, 24, 6, 4, 30, 200
      }
  };
  /**
   * A KINDS-style row for kind 23, the last enemy. loadStage adds 10 health per stage index, so
   * stage 5 gives it 30 + 50 = 80.
   */
  static final short[] LAST_ENEMY = {
      48, 48, 30, 12, 20, 2000
  };
  /**
   * Damage of one enemy shot by difficulty.
   */
  static final int[] DAMAGE = {
      5, 10, 16
  };
  /**
   * Shot speed in tenths by aim / 3: right, raised right, up, raised left, left.
   */
  static final int[] AIM_X = {
      10, 7, 0, -7, -10
  };
  /**
   * World y counts upward, so positive is up. aim() only yields 0, 3, 9 and 12, which select
   * indices 0, 1, 3 and 4; index 2 (straight up) is not reached.
   */
  static final int[] AIM_Y = {
      0, 7, 10, 7, 0
  };
  /**
   * What boxes leave, as drawBoxParts reads it: medkit, life, energy, insurance.
   */
  static final byte[][][] ITEMS = {
      {
          {
              10, 10
          }, {
              10, 0, 0
          }
      }, {
          {
              10, 10
          }, {
              19, 0, 0
          }
      }, {
          {
              10, 10
          }, {
              9, 0, 0
          }
      }, {
          {
              10, 10
          }, {
              16, 0, 0
          }
      }
  };
  /**
   * Per shot type: its image in flight and when it bursts.
   */
  private static final byte[][] SHOT_IMAGES = {
      {
          20, 21
      }, {
          22, 22
      }, {
          23, 21
      }, {
          20, 20
      }, {
          24, 24
      }, {}, {}, {}, {}, {}, {}, {}, {
          25, 25
      }, {
          25, 25
      }
  };
  /**
   * Part lists for drawSprites, indexed by kind: the player (0), the soldier (1) and the gun post
   * (2).
   */
  private static final short[][][] PARTS = {
      {
          {
              16
          }, {
              3, 4, 0
          }, {
              4, 2, 8
          }, {
              5, 0, 9
          }
      }, {
          {
              16
          }, {
              1, 0, 0
          }
      }, {
          {
              24
          }, {
              14, 0, 0
          }
      }
  };
  /**
   * Kind 23 has no KINDS or PARTS row, so renderPlay uses this list for it instead.
   */
  private static final short[][] LAST_PARTS = {
      {
          48
      }, {
          15, 0, 0
      }
  };
  /**
   * Passed as the offset table to every drawSprites call.
   */
  private static final byte[] NO_OFFSETS = {
      0, 0, 0, 0
  };
  /**
   * Two leg poses. renderPlay picks one by timers[0] / 3 % 2, so the pose flips after every three
   * walking ticks.
   */
  private static final byte[][][] LEGS = {
      {
          {
              16, 0
          }, {
              6, 2, 20
          }
      }, {
          {
              16, 0
          }, {
              7, 2, 20
          }
      }
  };
  /**
   * The gun drawn on every enemy except soldiers, turned by the enemy's aim in attributes[17].
   */
  private static final byte[][] CANNON = {
      {
          16, 6
      }, {
          18, 0, 0
      }
  };
  private static final byte[] CANNON_OFFSETS = {
      8, 0, -8, 0
  };
  /**
   * Drawn next to the last enemy, on the side it faces.
   */
  private static final byte[][] SHIELD = {
      {
          12, 24
      }, {
          26, 0, 40
      }
  };
  /**
   * An unbroken box; once broken, the box's ITEMS entry is drawn instead.
   */
  private static final byte[][] BOX = {
      {
          24, 24
      }, {
          17, 0, 0
      }
  };
  /**
   * Screen offsets chosen by shake % 4 while shake counts down. shake 6 uses row 2, then rows 1,
   * 0, 3 and so on.
   */
  private static final byte[][] SHAKE = {
      {
          3, 1
      }, {
          -3, -1
      }, {
          2, -2
      }, {
          -2, 2
      }
  };
  /**
   * Background layers by scene as drawBackground reads them: scenes 0 and 8 hold a frame and
   * (image, x, y) triples from [4], scenes 1 and 3 (image, -, x, y) rows.
   */
  private static final short[][][] LAYERS = {
      {
          {
              0, 0, 0, 0, 2, 260, 150
          }, {
              0, 0, 0, 0, 3, 100, 160, 3, 120, 162, 3, 140, 160, 3, 160, 158
          }
      }, {
          {
              3, 0, 0, 20
          }, {
              1, 0, 0, 110
          }
      }, {}, {
          {
              3, 0, 0, 20
          }, {
              1, 0, 0, 110
          }
      }, {}, {}, {}, {}, {
          {
              0, 0, 0, 0, 2, 420, 150
          }, {
              0, 0, 0, 0, 3, 200, 160, 3, 220, 162, 3, 240, 160, 3, 260, 158
          }
      }
  };

  /**
   * Drawn from storyTop, which starts at 208 and drops by STORY_SPEED each tick; update leaves the
   * story once every line is above the top.
   */
  static final String[] STORY_LINES = {
      "公元二〇XX年,", "敌军突然入侵我国", "边境,占领了沿海", "多处要地。", "你作为特种部队的", "王牌枪手,奉命深入", "敌后,逐一夺回失地,", "直捣敌军总部!"
  };
  static final int STORY_SPEED = 2;
  /**
   * Per-stage briefing shown two lines at a time; each FIRE adds 2 to talkLine, so a stage's four
   * lines take two presses.
   */
  static final String[][] TALK = {
      {
          "海滩已被敌军占领,", "立即夺回海滩!", "关底有敌军指挥官,", "务必将其消灭!"
      }, {
          "丛林里埋伏着敌兵,", "注意脚下的路。", "打破箱子,", "会有补给。"
      }, {
          "峡谷深处有敌军", "的秘密基地。", "路标可以记下", "你到过的地方。"
      }, {
          "雪山上敌军炮台", "很多,举枪射击", "高处的敌人。", "祝你好运!"
      }, {
          "火山口满是熔岩,", "千万不要踩进去!", "光束武器", "威力巨大。"
      }, {
          "这里就是敌军总部,", "最后的决战!", "消灭敌军首领,", "结束这场战争!"
      }
  };
  /**
   * The help screen lets selected run from 0 to 5, with no wrap, and passes it to the Renderer
   * together with all these lines.
   */
  public static final String[] HELP_LINES = {
      "【操作】", "左右键/4 6键: 移动", "上键/2键: 跳跃", "下键/8键: 举枪/放平", "5键/确定键: 开火", "0键: 切换武器", "右软键: 暂停菜单", "按住5键: 连续射击", "【任务】",
      "消灭沿途的敌人,", "击败关底的敌军首领", "即可完成任务。", "【道具】打破箱子可得", "医疗包: 体力全满", "被敌人击中会减少体力,", "难度越高伤害越大。", "体力为零失去一条命。",
      "生命: 增加一条命", "屏幕下方数字为生命,", "生命用完游戏结束,", "可选择接关重来。", "能量: 光束能量全满", "光束武器消耗能量,", "不开火时自动恢复。",
      "体力为零时若有保险,", "保险: 免失一条命", "【武器】", "机枪: 子弹无限", "手雷: 抛出后爆炸,", "炸伤周围的敌人", "手雷箱: 手雷+5", "火箭: 直射,威力大",
      "火箭箱: 火箭+5", "光束: 按住5键发射", "路标: 接关时从最后", "经过的路标出发。"
  };

  private Renderer renderer;
  public Settings settings = new Settings();
  /**
   * The Renderer keeps this same array, and show() zeroes it in place on each screen change.
   * STAGE_LOAD uses [0] as the load step and [1] as the step total. The map screens count frames
   * in [2] and show the stage in [4]. INTRO leaves once [0] reaches 20.
   */
  public int[] counters = new int[20];
  public int screen;
  /**
   * The screen that settings and help return to.
   */
  private int back;
  /**
   * Counts update calls since the last show(); play uses it for every-other-tick timing and to
   * choose label and spark slots.
   */
  private int tick;
  /**
   * Main menu item, settings row, help page or pause item.
   */
  public int selected;
  /**
   * Kept apart from selected because show() does not reset it, so the menu reopens on the last
   * item chosen.
   */
  public int menuItem;
  private String error;
  /**
   * Load steps done; it is not reset, so the LOADING screen runs once.
   */
  private int loaded;
  /**
   * Screen y of the first story line.
   */
  private int storyTop;

  /**
   * Files /b0 to /b5, loaded by the constructor except /b2, so boot[2] stays null.
   */
  private Image[] boot = new Image[6];
  private Image[] menu = new Image[35];
  /**
   * One-element image arrays by file number; numbers missing from PLAY_IMAGES stay null.
   */
  private Image[][] play = new Image[55][];
  private byte[][] sizes = new byte[55][];
  /**
   * The same width and height as sizes, held as shorts for drawSprites.
   */
  private short[][] spriteSizes = new short[55][];
  /**
   * Per shot type, four modes of one frame each, holding {image, -width / 2, height / 2}; load
   * step 71 fills only the types that have images.
   */
  private byte[][][][][] frames = new byte[SHOT_IMAGES.length][][][][];
  private Image[] progress = new Image[1];
  private Image news;
  /**
   * /t0 to /t7 and /k0 to /k3, reloaded by every stage load; backSizes keeps each background's
   * width and height for the scrolling layers.
   */
  private Image[] tileImages = new Image[8];
  private Image[] backImages = new Image[4];
  private short[][] backSizes = new short[4][];

  /**
   * The saved table: entry 0 is the last result, then the best first, each (packed name, score).
   */
  public int[][] scores = new int[9][2];
  /**
   * [24] health left, [26] insurance, [27] battle time, [29] continues, [30] score, [55] the name
   * cursor and [56] to [58] its letter codes.
   */
  public int[] values = new int[60];

  public int stage;
  /**
   * Whether the last enemy died; it is set when play ends and read by REPORT to unlock the stage
   * and choose between the map and saving.
   */
  private boolean cleared;
  /**
   * STAGES[stage][0]. It selects the LAYERS rows, and scene 6 turns pits into lava.
   */
  private int scene;
  /**
   * Indexed [column][row], with row 0 at the bottom. 4 is the top ground tile, 5 the ground below
   * it and -1 empty; values of 4 and up are solid.
   */
  public short[][] tiles;
  /**
   * (column, ground height, tile) triples, one for each column c with c % 9 == 4, alternating
   * tiles 6 and 7.
   */
  private short[] decor;
  /**
   * (column, 0, column & 3) triples for the pits of scene 6; stepPlayer reads only the column.
   */
  public short[] lava;
  /**
   * Per checkpoint post: x, x + 16 and the ground height at the post.
   */
  public int[][] markers;
  /**
   * Index of the furthest marker passed, or -1. A retry keeps it, so play restarts at that post.
   */
  public int checkpoint = -1;
  public GameState player;
  /**
   * The stage's enemies, with the last enemy always in the final slot; stepPlay ends the stage
   * when that one dies.
   */
  public GameState[] enemies;
  /**
   * x, ground y, item, state (0 box, 1 item, 2 gone), hits.
   */
  public int[][] boxes;
  /**
   * x, ground y, kind, taken.
   */
  public int[][] pickups;
  /**
   * [1] grenades and [2] rockets, +5 per pickup; the gun fires without ammunition and the beam
   * spends energy.
   */
  public int[] ammo = new int[4];
  /**
   * x, y, speed x, speed y, frames left, colour.
   */
  private int[][] dots = new int[16][6];
  /**
   * x, y, frames left.
   */
  private int[][] labels = new int[4][3];
  private String[] labelTexts = new String[4];
  /**
   * Corners of the last enemy hit, drawn as an outline for quadTime ticks.
   */
  private int[] quad = new int[8];
  private int quadTime;
  /**
   * World x at the screen's left edge, kept inside the stage by camera().
   */
  public int offsetX;
  /**
   * flash and shake are tick countdowns, lowered once per play tick.
   */
  public int flash;
  public int shake;
  /**
   * Stage start: 0 the bars close in, 1 the talk, 2 the bars open out, 3 play.
   */
  public int talkPhase;
  /**
   * Height of the bars at the top and bottom during the briefing; it moves 8 per tick between 0
   * and 40, so each change takes five ticks.
   */
  private int barHeight;
  private int talkLine;
  /**
   * Ticks left for the start message; 25 ticks at 80 ms is two seconds.
   */
  private int messageTime;
  /**
   * 0 while play goes on; once the stage ends it counts up to 25 before the result screen.
   */
  private int endTime;
  private int battleFrames;
  /**
   * Held keys. Pressing sets them and releasing clears them, except raised, which a DOWN press
   * toggles. stepPlayer reads them each tick.
   */
  public boolean left;
  public boolean right;
  public boolean firing;
  public boolean raised;

  /**
   * Loads the boot images before any screen shows; a failure sends screen to ERROR.
   */
  public GameEngine(Renderer renderer) {
    this.renderer = renderer;
    // The Renderer reads this array from now on, which is why show() clears it in place instead of
    // replacing it.
    renderer.setCounters(counters);
    try {
      for (int index = 0; index < boot.length; index++)
        if (index != 2)
          boot[index] = Image.createImage(name("/b", index));
    } catch (Exception exception) {
      fail(exception);
    }
  }

  /**
   * name("/m", 7) gives "/m7.png".
   */
  private static String name(String prefix, int index) {
    return new StringBuffer(prefix).append(index).append(".png").toString();
  }

  /**
   * ERROR has no key handling, so the game stays on the message.
   */
  private void fail(Exception exception) {
    exception.printStackTrace();
    error = exception.toString();
    screen = ERROR;
  }

  /**
   * Every screen starts with tick 0, selection 0 and all counters cleared; menuItem and back are
   * left as they are.
   */
  private void show(int next) {
    screen = next;
    tick = 0;
    selected = 0;
    for (int index = 0; index < counters.length; index++)
      counters[index] = 0;
  }

  /**
   * Stops the music, and during play also opens the pause menu with the held keys released.
   */
  public void pause() {
    Settings.playMusic(false);
    if (screen == PLAY)
      pausePlay();
  }

  private void pausePlay() {
    // Clearing the held keys stops a key that was down at pause time from still walking or firing
    // after play resumes.
    left = right = firing = false;
    show(PAUSE);
  }

  public void resume() {
    Settings.playMusic(true);
  }

  /**
   * One tick: screens not listed here only change on key presses.
   */
  public void update() {
    tick++;
    try {
      switch (screen) {
        case FLASH:
          // The splash stays for more than 20 ticks, about 1.7 seconds.
          if (tick > 20)
            show(LOADING);
          break;

        case LOADING:
          // At most eight steps per tick, drawing progress in between: the 73 steps (33 menu
          // images, 37 play images and 3 others) take ten ticks.
          for (int step = 0; step < 8 && loaded < LOAD_TOTAL; step++)
            load(loaded++);
          if (loaded == LOAD_TOTAL)
            show(SOUND);
          break;

        case INTRO:
          if (counters[0] >= 20)
            show(MENU);
          break;

        case STORY:
          // With font height h, the eight lines of h + 2 pixels leave the screen once storyTop is
          // below -8(h + 2); the map then opens on the first stage not cleared.
          storyTop -= STORY_SPEED;
          if (storyTop + STORY_LINES.length * (FONTS[2].getHeight() + 2) < 0)
            showMap(nextStage());
          break;

        case MAP:
        case STAGE_SELECT:
          counters[2]++;
          break;

        case STAGE_LOAD:
          // beginLoad set counters[1] to 13, so steps 0 to 12 run on one tick each, and startPlay
          // runs on the tick after step 12.
          if (counters[0] == counters[1])
            startPlay();
          else
            loadStage(counters[0]++);
          break;

        case PLAY:
          stepPlay();
          break;

        default:
          break;
      }
    } catch (Exception exception) {
      fail(exception);
    }
  }

  /**
   * Steps 0 to 32 load menu images, 33 to 69 play images, 70 the news picture and progress box, 71
   * the shot frames and 72 the saved data.
   */
  private void load(int step) throws Exception {
    if (step < MENU_IMAGES.length) {
      menu[MENU_IMAGES[step]] = Image.createImage(name("/m", MENU_IMAGES[step]));
      return;
    }
    step -= MENU_IMAGES.length;
    if (step < PLAY_IMAGES.length) {
      int index = PLAY_IMAGES[step];
      play[index] = new Image[] {
          Image.createImage(name("/p", index))
      };
      sizes[index] = new byte[] {
          (byte) play[index][0].getWidth(), (byte) play[index][0].getHeight()
      };
      spriteSizes[index] = new short[] {
          sizes[index][0], sizes[index][1]
      };
      return;
    }
    step -= PLAY_IMAGES.length;
    if (step == 0) {
      news = Image.createImage("/n0.png");
      progress[0] = Image.createImage("/r0.png");
    } else if (step == 1) {
      // Reads the sizes of the shot images, so it has to run after every play image is loaded.
      for (int type = 0; type < SHOT_IMAGES.length; type++)
        if (SHOT_IMAGES[type].length > 0) {
          frames[type] = new byte[4][1][1][];
          for (int mode = 0; mode < 4; mode++) {
            // Modes 0 to 2 use the flight image and mode 3 the burst image.
            byte image = SHOT_IMAGES[type][mode == 3 ? 1 : 0];
            // The offsets centre the image: a 10 by 6 image gives -5 and 3.
            frames[type][mode][0][0] = new byte[] {
                image, (byte) -(sizes[image][0] >> 1), (byte) (sizes[image][1] >> 1)
            };
          }
        }
    } else {
      // The stored flags are copied into unlockFlags in place, so every holder of that array sees
      // them. A missing store reads as all zeros.
      System.arraycopy(Settings.loadData(FLAG_STORE, Settings.unlockFlags.length), 0, Settings.unlockFlags, 0, Settings.unlockFlags.length);
      // Each of the 9 entries takes 8 bytes: name, then score, 4 bytes each, most significant
      // first.
      byte[] data = Settings.loadData(SCORE_STORE, scores.length * 8);
      // Value i is entry i >> 1, field i & 1, at bytes 4i to 4i + 3; i = 3 is the score of entry
      // 1, at bytes 12 to 15.
      for (int index = 0; index < scores.length * 2; index++)
        scores[index >> 1][index & 1] = (data[index * 4] & 0xff) << 24 | (data[index * 4 + 1] & 0xff) << 16 | (data[index * 4 + 2] & 0xff) << 8
            | data[index * 4 + 3] & 0xff;
    }
  }

  private void saveScores() {
    byte[] data = new byte[scores.length * 8];
    for (int index = 0; index < scores.length * 2; index++)
      for (int shift = 0; shift < 4; shift++)
        data[index * 4 + shift] = (byte) (scores[index >> 1][index & 1] >> (24 - shift * 8));
    Settings.saveData(data, SCORE_STORE);
  }

  /**
   * Puts this result in entry 0 and into the table, best first, when it beats an entry.
   */
  public void enterScore(int name, int score) {
    // A new array, so the shift below does not overwrite the previous entry 0, which may also sit
    // in the table.
    scores[0] = new int[] {
        name, score
    };
    // Finds the first entry the score beats; a tie does not move an entry down. With 500, 300, 0
    // and so on, a 400 lands in entry 2, 300 moves to entry 3 and entry 8 drops off.
    for (int entry = 1; entry < scores.length; entry++)
      if (score > scores[entry][1]) {
        for (int later = scores.length - 1; later > entry; later--)
          scores[later] = scores[later - 1];
        // Entry 0 and the inserted entry now share one array.
        scores[entry] = scores[0];
        break;
      }
    saveScores();
  }

  /**
   * The first stage not cleared, or the first stage when all are.
   */
  public int nextStage() {
    // Checks only the six stages, though unlockFlags has eight slots.
    for (int index = 0; index < STAGES.length; index++)
      if (Settings.unlockFlags[index] == 0)
        return index;
    return 0;
  }

  /**
   * A stage may be chosen when it is cleared or is the next one.
   */
  public boolean playable(int index) {
    return Settings.unlockFlags[index] == 1 || index == nextStage();
  }

  private void showMap(int next) {
    show(MAP);
    stage = next;
    counters[4] = next;
  }

  private void newGame() {
    for (int index = 0; index < values.length; index++)
      values[index] = 0;
    // The player is built from the KINDS[0] row: 16 by 32, 100 health, first shot type 0.
    player = new GameState(0, 0, 0, KINDS[0][0], KINDS[0][1], KINDS[0][2], KINDS[0][3], new int[] {
        6, 2, 3, 1
    });
    // digits[0] is the life count; hurtPlayer lowers it and a continue sets it back to 3.
    player.digits[0] = 3;
    // timers[29] is the beam energy maximum, and timers[28] the energy left, refilled to it at
    // each start.
    player.timers[29] = 60;
    ammo[1] = 5;
    ammo[2] = 5;
    battleFrames = 0;
  }

  /**
   * A restart keeps checkpoint, so a continue starts at the last post passed; a fresh load starts
   * at x 32.
   */
  private void beginLoad(int next, boolean restart) {
    stage = next;
    if (!restart)
      checkpoint = -1;
    show(STAGE_LOAD);
    // 8 tile images + 4 backgrounds + 1 step that builds the stage.
    counters[1] = tileImages.length + backImages.length + 1;
  }

  private void loadStage(int step) throws Exception {
    if (step < tileImages.length) {
      tileImages[step] = Image.createImage(name("/t", step));
      return;
    }
    step -= tileImages.length;
    if (step < backImages.length) {
      backImages[step] = Image.createImage(name("/k", step));
      backSizes[step] = new short[] {
          (short) backImages[step].getWidth(), (short) backImages[step].getHeight()
      };
      return;
    }
    // Only the last step reaches here; it builds the map, enemies, markers, boxes and pickups for
    // stage.
    scene = STAGES[stage][0];
    int columns = STAGES[stage][1];
    // 11 rows of 16 units each, so the stage is 176 units tall.
    tiles = new short[columns][11];
    // 48 columns give (48 + 4) / 9 = 5 triples, for columns 4, 13, 22, 31 and 40.
    short[] decorTable = new short[(columns + 4) / 9 * 3];
    // Room for every column to be a pit; the table is trimmed to lavaCount below.
    short[] lavaTable = new short[columns * 3];
    int lavaCount = 0;
    for (int column = 0; column < columns; column++) {
      // Each GROUND entry covers four columns, so column 13 reads entry 3.
      int height = GROUND[stage][column >> 2];
      for (int row = 0; row < 11; row++)
        tiles[column][row] = (short) (row < height ? (row == height - 1 ? 4 : 5) : -1);
      if (height == 0 && scene == 6) {
        lavaTable[lavaCount++] = (short) column;
        lavaTable[lavaCount++] = 0;
        lavaTable[lavaCount++] = (short) (column & 3);
      }
      if (column % 9 == 4) {
        decorTable[column / 9 * 3] = (short) column;
        decorTable[column / 9 * 3 + 1] = (short) height;
        decorTable[column / 9 * 3 + 2] = (short) (6 + column / 9 % 2);
      }
    }
    lava = new short[lavaCount];
    System.arraycopy(lavaTable, 0, lava, 0, lavaCount);
    decor = decorTable;
    int count = ENEMIES[stage].length / 2;
    enemies = new GameState[count + 1];
    for (int index = 0; index <= count; index++) {
      // Index count is the last enemy: LAST_ENEMY stats, kind 23, standing at columns - 6.
      short[] kind = index < count ? KINDS[ENEMIES[stage][index * 2]] : LAST_ENEMY;
      int column = index < count ? ENEMIES[stage][index * 2 + 1] : columns - 6;
      // A unit's y is its top edge, so the ground height plus the unit's height sets its bottom on
      // the ground.
      enemies[index] = new GameState(index < count ? ENEMIES[stage][index * 2] : 23, column * 16, ground(column * 16) + kind[1], kind[0], kind[1],
          kind[2] + (index < count ? 0 : stage * 10), kind[3], index < count ? new int[] {
              3
          } : new int[] {
              4, 1
          });
      // The first shot comes one full shot interval after the enemy is in range.
      enemies[index].timers[1] = kind[4];
    }
    // One post every 256 units from x 248: 48 columns give (48 - 9) / 16 = 2 posts, at 248 and
    // 504; 60 columns give 3.
    markers = new int[(columns - 9) / 16][];
    for (int index = 0; index < markers.length; index++)
      markers[index] = new int[] {
          index * 256 + 248, index * 256 + 264, ground(index * 256 + 256)
      };
    boxes = new int[3][];
    pickups = new int[2][];
    // Boxes at x 136, 392 and 648; the item is (stage + index) % 4, so each stage starts the ITEMS
    // cycle one later.
    for (int index = 0; index < 3; index++)
      boxes[index] = new int[] {
          index * 256 + 136, ground(index * 256 + 136), (stage + index) % 4, 0, 0
      };
    // Grenades at x 232 and rockets at x 488, each kind 0 or 1 matching ammo index kind + 1.
    for (int index = 0; index < 2; index++)
      pickups[index] = new int[] {
          index * 256 + 232, ground(index * 256 + 232), index, 0
      };
  }

  /**
   * The top of the ground under world x.
   */
  public int ground(int x) {
    // x must lie within the stage, since its column indexes tiles without a check.
    int column = x >> 4;
    int row = 0;
    // Counts solid rows from the bottom: height 3 returns 48, a pit returns 0.
    while (row < 11 && tiles[column][row] >= 4)
      row++;
    return row * 16;
  }

  private boolean solid(int x, int y) {
    // Left or right of the stage and below its bottom count as solid, so units cannot leave it and
    // a pit has a floor at 0; above row 10 is open.
    if (x < 0 || (x >> 4) >= tiles.length || y < 0)
      return true;
    return (y >> 4) < 11 && tiles[x >> 4][y >> 4] >= 4;
  }

  /**
   * Places the player at the checkpoint post or x 32, top 32 above the ground, facing right. It
   * refills health and energy, ends any blink and clears the shots left in flight.
   */
  private void startPlay() {
    show(PLAY);
    int x = checkpoint >= 0 ? markers[checkpoint][0] : 32;
    player.x = x;
    player.y = ground(x) + 32;
    player.vy = 0;
    player.facing = 1;
    player.health[0] = player.health[1];
    player.timers[28] = player.timers[29];
    player.timers[18] = player.timers[19] = 0;
    // A life of 0 frees every shot slot, so nothing from the last attempt stays in flight.
    for (int type = 0; type < player.objects.length; type++)
      for (int index = 0; index < player.objects[type].length; index++)
        player.objects[type][index][8] = 0;
    left = right = firing = raised = false;
    endTime = 0;
    flash = shake = quadTime = 0;
    // The briefing replays on every start, retries included.
    talkPhase = 0;
    barHeight = 0;
    talkLine = 0;
    camera();
    Settings.playMusic(true);
  }

  /**
   * Centres the player, whose middle x + 8 sits at 88 on a 176-wide screen. A 48-column stage (768
   * wide) keeps offsetX between 0 and 592.
   */
  private void camera() {
    offsetX = player.x + 8 - 88;
    if (offsetX > tiles.length * 16 - 176)
      offsetX = tiles.length * 16 - 176;
    if (offsetX < 0)
      offsetX = 0;
  }

  private void stepPlay() {
    // Bars close in, then phase 1 waits for keys in onKeyPressed.
    if (talkPhase == 0 && (barHeight += 8) >= 40)
      talkPhase = 1;
    // After the briefing the bars open out over five ticks, then the start message shows for 25
    // ticks.
    if (talkPhase == 2 && (barHeight -= 8) <= 0) {
      talkPhase = 3;
      messageTime = 25;
    }
    // Nothing in the world moves until the bars are gone.
    if (talkPhase < 3)
      return;
    if (messageTime > 0)
      messageTime--;
    battleFrames++;
    GameState last = enemies[enemies.length - 1];
    // A downed player stops moving, but shots and enemies keep running through the end delay.
    if (player.health[0] > 0)
      stepPlayer();
    stepShots(player);
    for (int index = 0; index < enemies.length; index++)
      stepEnemy(enemies[index]);
    // The checkpoint only moves forward.
    for (int index = 0; index < markers.length; index++)
      if (player.x >= markers[index][0] && index > checkpoint)
        checkpoint = index;
    // A pickup adds 5 ammunition, selects that weapon and floats a label.
    for (int index = 0; index < pickups.length; index++)
      if (pickups[index][3] == 0 && touches(pickups[index][0], pickups[index][1])) {
        pickups[index][3] = 1;
        ammo[pickups[index][2] + 1] += 5;
        player.weaponIndex = pickups[index][2] + 1;
        label(pickups[index][0], pickups[index][1] + 20, pickups[index][2] == 0 ? "手雷+5" : "火箭+5");
      }
    // Only boxes already broken into an item (state 1) can be taken.
    for (int index = 0; index < boxes.length; index++)
      if (boxes[index][3] == 1 && touches(boxes[index][0], boxes[index][1]))
        takeItem(boxes[index]);
    for (int index = 0; index < dots.length; index++)
      if (dots[index][4] > 0) {
        dots[index][4]--;
        dots[index][0] += dots[index][2];
        // Post-decrement: the y speed is added, then lowered by 1, so a dot with speed 3 moves 3,
        // 2, 1, 0, -1 and -2 over its 6 ticks, an arc.
        dots[index][1] += dots[index][3]--;
      }
    for (int index = 0; index < labels.length; index++)
      if (labels[index][2] > 0) {
        labels[index][2]--;
        // Labels rise 2 per tick for 12 ticks.
        labels[index][1] += 2;
      }
    if (quadTime > 0)
      quadTime--;
    if (flash > 0)
      flash--;
    if (shake > 0)
      shake--;
    camera();
    // After the end begins, 25 more ticks pass (about two seconds) before the result. Health, time
    // in seconds (1000 frames give 80) and whether the last enemy died are captured then.
    if (endTime > 0 && ++endTime > 25) {
      values[24] = player.health[0];
      values[27] = battleFrames * 80 / 1000;
      cleared = last.health[0] <= 0;
      show(cleared ? COMPLETE : RETRY);
    } else if (endTime == 0 && (last.health[0] <= 0 || player.digits[0] == 0)) {
      endTime = 1;
    }
  }

  private boolean touches(int x, int y) {
    // Overlap of the player's 16 by 32 box with a 16 by 16 square centred on x, resting on y.
    return player.x + 16 > x - 8 && player.x < x + 8 && player.y - 32 < y + 16 && player.y > y;
  }

  /**
   * A medkit fills health, a life adds one, energy fills the beam gauge, insurance saves the next
   * life.
   */
  private void takeItem(int[] box) {
    // State 2 stops the item from being taken again or drawn.
    box[3] = 2;
    // Switches on the item's first image number from ITEMS: 10 medkit, 19 life, 9 energy, anything
    // else insurance. ITEMS and these cases have to change together.
    switch (ITEMS[box[2]][1][0]) {
      case 10:
        player.health[0] = player.health[1];
        break;

      case 19:
        // Lives stop at 9.
        if (player.digits[0] < 9)
          player.digits[0]++;
        break;

      case 9:
        player.timers[28] = player.timers[29];
        break;

      default:
        values[26]++;
        break;
    }
    // Each item is worth 50 points.
    addScore(box[0], box[1] + 16, 50);
  }

  private void stepPlayer() {
    GameState unit = player;
    // Holding both directions cancels the move.
    if (left != right) {
      unit.facing = (short) (left ? 2 : 1);
      walk(unit, left ? -3 : 3);
      // Walk counter for the leg poses.
      unit.timers[0]++;
    }
    fall(unit);
    // The beam is on while fire is held with weapon 3 and energy is left.
    unit.flags[7] = firing && unit.weaponIndex == 3 && unit.timers[28] > 0;
    // Raising is ignored while the beam fires.
    unit.attributes[17] = aim(unit.facing, raised && !unit.flags[7]);
    unit.weaponPos[0] = unit.x + 8;
    unit.weaponPos[1] = unit.y - 12;
    // Recoil offset, reset every tick and set when a shot leaves.
    unit.attributes[7] = 0;
    // Blink ticks, counting up to the length hurtPlayer set.
    if (unit.timers[18] < unit.timers[19])
      unit.timers[18]++;
    if (unit.timers[1] > 0)
      unit.timers[1]--;
    // Turns aim 0, 3, 9 and 12 into indices 0, 1, 3 and 4.
    int aim = unit.attributes[17] / 3;
    // Level right from x 100: 100 + 8 + 20 = 128.
    int muzzleX = unit.x + 8 + AIM_X[aim] * 2;
    int muzzleY = unit.y - 9 + AIM_Y[aim];
    if (unit.flags[7]) {
      // The beam uses one energy per tick.
      unit.timers[28]--;
      int[] beam = unit.objects[3][0];
      // The beam's start point is 30 units right of x when facing right, or 14 units left of x
      // when facing left.
      beam[2] = unit.facing == 1 ? unit.x + 30 : unit.x - 14;
      beam[3] = unit.y - 4;
      beam[4] = unit.facing == 1 ? 0 : 12;
      // Mode 3 keeps the shot in place; stepShots only counts its life down.
      beam[5] = 3;
      // A 2-tick life that is renewed every firing tick, so the beam disappears soon after fire is
      // released.
      beam[8] = 2;
      beam[9] = tick % 3;
      // Every other tick, 1 damage to each live enemy whose box spans the beam's y and lies within
      // 176 units ahead of its start.
      if (tick % 2 == 0)
        for (int index = 0; index < enemies.length; index++) {
          GameState enemy = enemies[index];
          if (enemy.health[0] > 0 && beam[3] <= enemy.y && beam[3] > enemy.y - enemy.height
              && (unit.facing == 1 ? enemy.x + enemy.width > beam[2] && enemy.x < beam[2] + 176 : enemy.x < beam[2] && enemy.x + enemy.width > beam[2] - 176))
            hurt(enemy, 1);
        }
    } else if (tick % 2 == 0 && unit.timers[28] < unit.timers[29]) {
      unit.timers[28]++;
    }
    // Fires when the cooldown is over. Grenades and rockets need ammunition, and the beam is
    // handled above.
    if (firing && unit.timers[1] == 0 && unit.weaponIndex < 3 && (unit.weaponIndex == 0 || ammo[unit.weaponIndex] > 0)) {
      int weapon = unit.weaponIndex;
      // Gun: 10 units per tick level for 18 ticks, about 180 units, damage 1.
      if (weapon == 0)
        launch(unit, 0, muzzleX, muzzleY, AIM_X[aim], AIM_Y[aim], 18, 1);
      else if (weapon == 1)
        launch(unit, 1, muzzleX, muzzleY, AIM_X[aim] / 2, 6 + AIM_Y[aim] / 2, 40, 4);
      else
        launch(unit, 2, muzzleX, muzzleY, AIM_X[aim] * 12 / 10, AIM_Y[aim] * 12 / 10, 20, 3);
      // Using the last grenade or rocket switches back to the gun.
      if (weapon > 0 && --ammo[weapon] == 0)
        unit.weaponIndex = 0;
      // Cooldown of 3 ticks for the gun and 8 for the others.
      unit.timers[1] = weapon == 0 ? 3 : 8;
      unit.attributes[7] = unit.facing == 1 ? -2 : 2;
    }
    for (int index = 0; index < lava.length; index += 3)
      if (unit.x + 12 > lava[index] * 16 && unit.x + 4 < lava[index] * 16 + 16 && unit.y - 32 < 16)
        hurtPlayer();
  }

  /**
   * The aim as attributes[17] holds it: 0 level right, 3 raised right, 9 raised left, 12 level left.
   */
  private static int aim(short facing, boolean raised) {
    return facing == 1 ? (raised ? 3 : 0) : (raised ? 9 : 12);
  }

  /**
   * Cycles to the next weapon: 0 and 3 always, 1 and 2 with ammunition.
   */
  private void switchWeapon() {
    // The loop ends because weapons 0 and 3 are always accepted.
    do
      player.weaponIndex = (player.weaponIndex + 1) % 4;
    while (player.weaponIndex == 1 && ammo[1] == 0 || player.weaponIndex == 2 && ammo[2] == 0);
  }

  private void launch(GameState unit, int type, int x, int y, int speedX, int speedY, int life, int damage) {
    // The row is the type less attributes[23], the offset that stepShots adds back. The first slot
    // with no life is used; when all are in flight the shot is dropped.
    int[][] rows = unit.objects[type - unit.attributes[23]];
    for (int index = 0; index < rows.length; index++)
      if (rows[index][8] <= 0) {
        int[] shot = rows[index];
        shot[0] = speedX;
        shot[1] = speedY;
        shot[2] = x;
        shot[3] = y;
        // Mode 0 is flight; burst sets mode 3.
        shot[5] = 0;
        shot[7] = damage;
        shot[8] = life;
        shot[12] = 0;
        shot[14] = 0;
        return;
      }
  }

  private void walk(GameState unit, int step) {
    // Tests the leading edge one step ahead, one unit inside the unit's bottom and top; a blocked
    // move leaves x unchanged, with no partial step.
    int edge = step > 0 ? unit.x + unit.width - 1 + step : unit.x + step;
    if (!solid(edge, unit.y - unit.height + 1) && !solid(edge, unit.y - 1))
      unit.x += step;
  }

  private void fall(GameState unit) {
    // Gravity of 2 per tick, with falling capped at 12, less than a 16-unit tile, so a fall cannot
    // pass through a floor.
    if ((unit.vy -= 2) < -12)
      unit.vy = -12;
    unit.y += unit.vy;
    int bottom = unit.y - unit.height;
    unit.flags[0] = false;
    // Lands only while falling or still; the bottom snaps to the top of its tile, so a bottom at
    // 30 lands at 32.
    if (unit.vy <= 0 && (solid(unit.x + 2, bottom) || solid(unit.x + unit.width - 3, bottom))) {
      unit.y = (bottom < 0 ? 0 : (bottom >> 4) + 1 << 4) + unit.height;
      unit.vy = 0;
      unit.flags[0] = true;
    }
  }

  private void jump() {
    // Only from the ground. Speed 13 becomes 11, 9, 7, 5, 3 and 1 after gravity, a rise of 36
    // units.
    if (player.flags[0])
      player.vy = 13;
  }

  private void stepShots(GameState unit) {
    // Moves each live shot of one unit and tests it against targets and walls; mode 3 shots
    // (bursts and beams) stay put.
    for (int row = 0; row < unit.objects.length; row++) {
      int type = row + unit.attributes[23];
      for (int index = 0; index < unit.objects[row].length; index++) {
        int[] shot = unit.objects[row][index];
        if (shot[8] <= 0)
          continue;
        shot[8]--;
        shot[12]++;
        if (shot[5] == 3) {
          // A grenade burst grows by 4 each tick.
          if (type == 1)
            shot[14] += 4;
          // A type 13 shot hurts the player while its y lies within the player's 32-unit height,
          // on the side set by shot[4].
          if (type == 13 && shot[3] <= player.y && shot[3] > player.y - 32
              && (shot[4] == 0 ? player.x + 16 > shot[2] : player.x < shot[2]))
            hurtPlayer();
          continue;
        }
        shot[2] += shot[0];
        shot[3] += shot[1];
        if (type == 1)
          shot[1]--;
        if (unit == player) {
          for (int target = 0; target < enemies.length; target++) {
            GameState enemy = enemies[target];
            // burst only changes the mode, so one shot can hit several enemies on the same tick;
            // an enemy hit directly by a grenade is also in its blast.
            if (enemy.health[0] > 0 && inside(enemy, shot[2], shot[3])) {
              hurt(enemy, shot[7]);
              burst(type, shot);
            }
          }
          // Only shots in flight break boxes, and two hits break one.
          for (int target = 0; target < boxes.length; target++)
            if (shot[5] == 0 && boxes[target][3] == 0 && shot[2] >= boxes[target][0] - 12 && shot[2] < boxes[target][0] + 12
                && shot[3] >= boxes[target][1] && shot[3] < boxes[target][1] + 24) {
              if (++boxes[target][4] >= 2) {
                boxes[target][3] = 1;
                spark(boxes[target][0], boxes[target][1] + 12, 0xcc9966);
              }
              burst(type, shot);
            }
        } else if (player.health[0] > 0 && inside(player, shot[2], shot[3])) {
          hurtPlayer();
          // Enemy shots end on hitting the player.
          shot[8] = 0;
        }
        // A shot that reaches solid ground bursts there.
        if (shot[5] == 0 && shot[8] > 0 && solid(shot[2], shot[3]))
          burst(type, shot);
      }
    }
  }

  private boolean inside(GameState unit, int x, int y) {
    // x from the left edge; y from the bottom (y - height, excluded) up to the top (y).
    return x >= unit.x && x < unit.x + unit.width && y <= unit.y && y > unit.y - unit.height;
  }

  /**
   * A player's shot bursts where it ends; a grenade's blast hurts every enemy within 28 units.
   */
  private void burst(int type, int[] shot) {
    // Types above 3 are enemy shots and simply vanish; player shots show a 6-tick burst.
    if (type > 3) {
      shot[8] = 0;
      return;
    }
    shot[5] = 3;
    shot[8] = 6;
    shot[12] = 0;
    if (type == 1) {
      flash = 2;
      shake = 6;
      for (int index = 0; index < enemies.length; index++) {
        GameState enemy = enemies[index];
        int dx = enemy.x + enemy.width / 2 - shot[2];
        int dy = enemy.y - enemy.height / 2 - shot[3];
        // Compares squared distance with 784: dx 20 and dy 20 give 800, out of range.
        if (enemy.health[0] > 0 && dx * dx + dy * dy < 28 * 28)
          hurt(enemy, shot[7]);
      }
    }
  }

  public void hurt(GameState enemy, int damage) {
    // Health can drop below 0; callers only hurt enemies above 0, so points are given once.
    enemy.health[0] -= damage;
    enemy.timers[18] = 0;
    // A 6-tick blink.
    enemy.timers[19] = 6;
    // The last enemy also blinks on timers[20] and timers[21].
    if (enemy.kind == 23) {
      enemy.timers[20] = 0;
      enemy.timers[21] = 6;
    }
    quad[0] = quad[6] = enemy.x;
    quad[2] = quad[4] = enemy.x + enemy.width;
    quad[1] = quad[3] = enemy.y;
    quad[5] = quad[7] = enemy.y - enemy.height;
    quadTime = 4;
    spark(enemy.x + enemy.width / 2, enemy.y - enemy.height / 2, 0xffff00);
    if (enemy.health[0] <= 0) {
      // The kill is worth the kind's points, 2000 for the last enemy.
      addScore(enemy.x + enemy.width / 2, enemy.y, kind(enemy)[5]);
      if (enemy.kind == 23) {
        flash = 3;
        shake = 12;
      }
    }
  }

  private static short[] kind(GameState enemy) {
    return enemy.kind == 23 ? LAST_ENEMY : KINDS[enemy.kind];
  }

  private void addScore(int x, int y, int points) {
    values[30] += points;
    label(x, y, new StringBuffer("+").append(points).toString());
  }

  private void label(int x, int y, String text) {
    // Slot tick % 4, so two labels on one tick share a slot and the later one wins.
    int index = tick % labels.length;
    labels[index][0] = x;
    labels[index][1] = y;
    labels[index][2] = 12;
    labelTexts[index] = text;
  }

  private void spark(int x, int y, int color) {
    for (int count = 0; count < 4; count++) {
      // Four dots in slots tick * 4 to tick * 4 + 3, modulo 16.
      int[] dot = dots[(tick * 4 + count) % dots.length];
      dot[0] = x;
      dot[1] = y;
      // nextInt() % 4 can be negative, so x speed runs from -3 to 3; y speed runs from 3 to 6.
      dot[2] = RANDOM.nextInt() % 4;
      dot[3] = 3 + count;
      dot[4] = 6;
      dot[5] = color;
    }
  }

  /**
   * One enemy hit, by the difficulty; a blink follows in which no hit counts. At 0 health the
   * insurance is spent, or a life.
   */
  public void hurtPlayer() {
    GameState unit = player;
    // No hit counts during the blink or while health is already 0.
    if (unit.timers[18] < unit.timers[19] || unit.health[0] <= 0)
      return;
    // On normal difficulty 10 per hit, so 100 health lasts 10 hits.
    unit.health[0] -= DAMAGE[settings.difficulty];
    unit.timers[18] = 0;
    unit.timers[19] = 20;
    if (unit.health[0] > 0)
      return;
    // Insurance is spent before a life and refills health.
    if (values[26] > 0) {
      values[26]--;
      unit.health[0] = unit.health[1];
    } else if (--unit.digits[0] > 0) {
      unit.health[0] = unit.health[1];
      unit.timers[19] = 30;
    } else {
      // With no life left, health stays 0, which ends play in stepPlay.
      unit.health[0] = 0;
    }
  }

  private void stepEnemy(GameState enemy) {
    // Shots move even for dead or distant enemies; everything else runs only within 190 units of
    // the player.
    stepShots(enemy);
    if (enemy.health[0] <= 0 || enemy.x - player.x > 190 || player.x - enemy.x > 190)
      return;
    // Turns toward the player's centre.
    enemy.facing = (short) (player.x + 8 < enemy.x + enemy.width / 2 ? 2 : 1);
    enemy.attributes[6] = enemy.facing;
    // Raises the gun when the player's bottom is more than 8 above the enemy's top.
    enemy.attributes[17] = aim(enemy.facing, player.y - 32 > enemy.y + 8);
    // Soldiers walk 1 unit per tick toward the player until within 60 units.
    if (enemy.kind == 1 && (enemy.x - player.x > 60 || player.x - enemy.x > 60))
      walk(enemy, enemy.facing == 1 ? 1 : -1);
    fall(enemy);
    if (enemy.timers[18] < enemy.timers[19])
      enemy.timers[18]++;
    if (enemy.timers[20] < enemy.timers[21])
      enemy.timers[20]++;
    // No shooting at a downed player; otherwise it counts down to the next shot.
    if (player.health[0] <= 0 || --enemy.timers[1] > 0)
      return;
    enemy.timers[1] = kind(enemy)[4];
    int aim = enemy.attributes[17] / 3;
    int x = enemy.x + enemy.width / 2 + AIM_X[aim];
    int y = enemy.y - 10;
    // Every fifth volley of the last enemy is a 12-tick beam in place of a shot.
    if (enemy.kind == 23 && ++enemy.timers[2] % 5 == 0) {
      int[] beam = enemy.objects[1][0];
      beam[2] = enemy.facing == 1 ? enemy.x + enemy.width : enemy.x;
      beam[3] = enemy.y - 30;
      beam[4] = enemy.facing == 1 ? 0 : 12;
      beam[5] = 3;
      beam[8] = 12;
      beam[9] = 1 + enemy.timers[2] / 5 % 2;
    } else {
      // Half-speed shot lasting 60 ticks. The damage set here is not used on the player, whose
      // hits come from DAMAGE.
      launch(enemy, enemy.attributes[23], x, y, AIM_X[aim] / 2, AIM_Y[aim] / 2, 60, 1);
    }
  }

  /**
   * Digits 2, 8, 4, 6 and 5 act as the direction keys and FIRE.
   */
  private static int action(int keyCode) {
    switch (keyCode) {
      case 50:
        return UP;

      case 56:
        return DOWN;

      case 52:
        return LEFT;

      case 54:
        return RIGHT;

      case 53:
        return FIRE;

      default:
        return keyCode;
    }
  }

  public void onKeyPressed(int keyCode) {
    int key = action(keyCode);
    // FIRE and the left soft key both confirm.
    boolean confirm = key == FIRE || key == SOFT_LEFT;
    // UP and LEFT step -1, DOWN and RIGHT step +1.
    int step = key == UP || key == LEFT ? -1 : key == DOWN || key == RIGHT ? 1 : 0;
    switch (screen) {
      case SOUND:
        if (key == SOFT_LEFT || key == SOFT_RIGHT) {
          // The left soft key turns sound on, the right one off.
          Settings.setLevel((byte) 0, key == SOFT_LEFT ? 1 : 0);
          show(INTRO);
        }
        break;

      case MENU:
        if (step != 0) {
          // Wraps, so UP on item 0 goes to item 7.
          menuItem = (menuItem + step + MENU_ITEMS.length) % MENU_ITEMS.length;
        } else if (confirm) {
          enterMenu(menuItem);
        }
        break;

      case SETTINGS: {
        byte[] items = back == PAUSE ? PAUSE_SETTINGS : MENU_SETTINGS;
        // UP and DOWN both go to the next row, which with one row stays on it.
        if (key == UP || key == DOWN)
          selected = (selected + 1) % items.length;
        else if (step != 0 && items[selected] == 8)
          Settings.setLevel((byte) 1, Settings.getLevel((byte) 1) + step);
        else if (step != 0)
          settings.changeDifficulty(step);
        else if (key == SOFT_RIGHT)
          show(back);
        break;
      }

      case HELP:
        // Six pages, 0 to 5, with no wrap.
        if ((key == UP || key == DOWN) && selected + step >= 0 && selected + step < 6) {
          selected += step;
        } else if (key == SOFT_RIGHT) {
          show(back);
        }
        break;

      case ABOUT:
      case NEWS:
      case SCORES:
      case STAGE_SELECT:
        if (key == SOFT_RIGHT) {
          show(MENU);
        } else if (screen == STAGE_SELECT && (key == LEFT || key == RIGHT)) {
          // Skips stages not yet playable; if none is found in that direction the stage stays.
          for (int next = stage + step; next >= 0 && next < STAGES.length; next += step)
            if (playable(next)) {
              stage = next;
              break;
            }
          counters[4] = stage;
        } else if (screen == STAGE_SELECT && key == SOFT_LEFT) {
          newGame();
          beginLoad(stage, false);
        }
        break;

      case DIFFICULTY:
        if (key == LEFT || key == RIGHT) {
          settings.changeDifficulty(step);
        } else if (key == FIRE) {
          newGame();
          show(STORY);
          // 208 starts the story just below a 208-tall screen.
          storyTop = 208;
        }
        break;

      case STORY:
        if (key == FIRE)
          showMap(nextStage());
        break;

      case MAP:
        if (key == FIRE)
          beginLoad(stage, false);
        break;

      case PLAY:
        // FIRE shows the next two lines, and after the last pair the bars open; the right soft key
        // skips at any point of phases 0 and 1.
        if (talkPhase == 1 && key == FIRE && (talkLine += 2) >= TALK[stage].length || talkPhase < 2 && key == SOFT_RIGHT) {
          talkPhase = 2;
        } else if (talkPhase == 3) {
          if (key == SOFT_RIGHT)
            pausePlay();
          else if (key == LEFT)
            left = true;
          else if (key == RIGHT)
            right = true;
          else if (key == FIRE)
            firing = true;
          else if (key == UP)
            jump();
          else if (key == DOWN)
            raised = !raised;
          else if (key == SWITCH)
            switchWeapon();
        }
        break;

      case PAUSE:
        if (key == UP || key == DOWN) {
          selected = (selected + step + PAUSE_ITEMS.length) % PAUSE_ITEMS.length;
        } else if (key == SOFT_RIGHT || confirm && selected == 0) {
          // Sets screen directly instead of calling show(), so tick and the play state carry on
          // unchanged.
          screen = PLAY;
        } else if (confirm && selected == 3) {
          show(MENU);
        } else if (confirm) {
          // back = PAUSE brings settings and help back here and limits settings to the music row.
          back = PAUSE;
          show(selected == 1 ? SETTINGS : HELP);
        }
        break;

      case COMPLETE:
        // Any key moves on.
        show(REPORT);
        break;

      case REPORT:
        if (key == FIRE) {
          // Unlocks the stage in unlockFlags.
          if (cleared)
            Settings.unlockFlags[stage] = 1;
          // A cleared stage leads to the next stage's map; the last stage or a failure leads to
          // saving.
          if (cleared && stage < STAGES.length - 1)
            showMap(stage + 1);
          else
            show(SAVE);
        }
        break;

      case RETRY:
        if (key == SOFT_LEFT) {
          // Counts the continue, gives three lives and reloads the same stage from the checkpoint.
          values[29]++;
          player.digits[0] = 3;
          beginLoad(stage, true);
        } else if (key == SOFT_RIGHT) {
          show(REPORT);
        }
        break;

      case SAVE:
        if (key == SOFT_LEFT) {
          show(NAME);
          values[55] = 0;
          // Cursor on letter 0, every letter code 2; scores[0] gets a new array so no table entry
          // changes.
          values[56] = values[57] = values[58] = 2;
          scores[0] = new int[] {
              0, values[30]
          };
        } else if (key == SOFT_RIGHT) {
          show(MENU);
        }
        break;

      case NAME:
        if ((key == UP || key == DOWN) && values[55] < 3) {
          // Letter codes wrap within 0 to 53.
          values[56 + values[55]] = (values[56 + values[55]] + step + 54) % 54;
        } else if (key == LEFT || key == RIGHT) {
          // Cursor positions 0 to 3; position 3 confirms.
          values[55] = (values[55] + step + 4) % 4;
        } else if (confirm && values[55] == 3) {
          // One int, 8 bits per letter: codes 2, 3 and 4 give 0x040302.
          enterScore(values[56] | values[57] << 8 | values[58] << 16, values[30]);
          show(SCORES);
        }
        break;

      default:
        break;
    }
  }

  private void enterMenu(int item) {
    switch (item) {
      case 0:
        show(DIFFICULTY);
        break;

      case 1:
        show(STAGE_SELECT);
        // Starts on the first stage not cleared.
        stage = nextStage();
        counters[4] = stage;
        break;

      case 2:
      case 3:
        back = MENU;
        show(item == 2 ? SETTINGS : HELP);
        break;

      case 4:
        show(ABOUT);
        break;

      case 5:
        show(SCORES);
        break;

      case 6:
        show(NEWS);
        break;

      default:
        renderer.exitAndCollect();
        break;
    }
  }

  /**
   * raised is a toggle, so only the held keys are released.
   */
  public void onKeyReleased(int keyCode) {
    int key = action(keyCode);
    if (key == LEFT)
      left = false;
    else if (key == RIGHT)
      right = false;
    else if (key == FIRE)
      firing = false;
  }

  public void render() {
    Renderer canvas = renderer;
    switch (screen) {
      case FLASH:
        canvas.drawFlash(boot);
        break;

      case LOADING:
        canvas.drawLoading(boot, boot, loaded, LOAD_TOTAL);
        break;

      case SOUND:
        canvas.drawSoundPrompt(menu);
        break;

      case INTRO:
        canvas.drawIntro(boot);
        break;

      case MENU:
        // Passes the LABELS index of the chosen item, not its position.
        canvas.drawMainMenu(menu, MENU_ITEMS, MENU_ITEMS[menuItem]);
        break;

      case SETTINGS: {
        // The same list as the key handling, so the highlighted row matches.
        byte[] items = back == PAUSE ? PAUSE_SETTINGS : MENU_SETTINGS;
        canvas.drawSettings(menu, items, settings, items[selected]);
        break;
      }

      case HELP:
        // selected is the help page.
        canvas.drawHelpPage(menu, play, selected, 0, 0, 176, 208, HELP_LINES);
        break;

      case ABOUT:
        canvas.drawAboutPage(menu, 0, null);
        break;

      case NEWS:
        canvas.drawNewsPage(menu, news);
        break;

      case SCORES:
        canvas.drawHighScores(menu, scores);
        break;

      case DIFFICULTY:
        canvas.drawDifficulty(menu, MENU_SETTINGS, 22);
        canvas.drawLabel(settings.getDifficultyText(), FONTS[0], 0, 0, 0xffffff, 68, 86, 1 | 0x10);
        break;

      case STORY:
        canvas.drawTextPage(menu, STORY_LINES, FONTS[2], 0, storyTop, STORY_SPEED);
        break;

      case MAP:
        canvas.drawMap(menu, FONTS[2], counters, Settings.unlockFlags);
        break;

      case STAGE_LOAD:
        canvas.drawProgressBar(progress, 1);
        break;

      case STAGE_SELECT:
        // STAGES[stage][2] is the place label shown for the stage.
        canvas.drawStageSelect(menu, MENU_ITEMS, STAGES[stage][2], counters, Settings.unlockFlags);
        break;

      case PLAY:
        renderPlay();
        break;

      case PAUSE:
        canvas.drawSelectList(menu, PAUSE_ITEMS, PAUSE_ITEMS[selected]);
        break;

      case COMPLETE:
        canvas.drawMissionComplete(menu, 0);
        break;

      case REPORT:
        canvas.drawReport(menu, FONTS[2], values);
        break;

      case RETRY:
        canvas.drawRetryPrompt(menu, 0);
        break;

      case SAVE:
        canvas.drawSaveConfirm(menu);
        break;

      case NAME:
        canvas.drawNameEntry(menu, scores, values);
        break;

      case ERROR:
        canvas.drawTitle(0xff0000, error);
        break;

      default:
        break;
    }
  }

  private void renderPlay() {
    Renderer canvas = renderer;
    // Keeps the origin so the HUD below is drawn without the shake.
    int[] origin = canvas.saveTranslate();
    if (shake > 0)
      canvas.applyOffset(shake % SHAKE.length, SHAKE);
    // Changes the shared static LAYERS rows on each frame. Scenes 0 and 8 animate: a 16-entry row
    // has 4 triples, so its frame cycles 0 to 3, changing every 4 ticks. Other scenes scroll layer
    // n at offsetX / 2^(n + 1), wrapped to the image width.
    for (int layer = 0; layer < LAYERS[scene].length; layer++)
      if (scene == 0 || scene == 8)
        LAYERS[scene][layer][0] = (short) (tick / 4 % ((LAYERS[scene][layer].length - 4) / 3));
      else
        LAYERS[scene][layer][2] = (short) -((offsetX >> layer + 1) % backSizes[LAYERS[scene][layer][0]][0]);
    canvas.drawBackground(backImages, backSizes, LAYERS, scene, offsetX, 0);
    canvas.drawTileObjects(decor, tileImages, offsetX, 0);
    canvas.drawTileMap(tiles, tileImages, offsetX, 0);
    canvas.drawAnimatedTiles(lava, tileImages, scene, 1, offsetX, 0);
    canvas.drawMarkers(play, markers, checkpoint, offsetX, 0);
    // Points at the next post once it is on screen.
    if (checkpoint + 1 < markers.length && markers[checkpoint + 1][0] - offsetX < 176)
      canvas.drawPointer(play, markers[checkpoint + 1][0] + 8 - offsetX, markers[checkpoint + 1][2] + 48);
    for (int index = 0; index < boxes.length; index++)
      if (boxes[index][3] == 0)
        canvas.drawBoxParts(play, BOX, sizes, boxes[index][0], boxes[index][1] + 16, offsetX, 0, 1);
      else if (boxes[index][3] == 1)
        canvas.drawBoxParts(play, ITEMS[boxes[index][2]], sizes, boxes[index][0], boxes[index][1] + 2, offsetX, 0, 1);
    for (int index = 0; index < pickups.length; index++)
      if (pickups[index][3] == 0)
        canvas.drawWeapon(play, pickups[index][0], pickups[index][1], sizes, tick, pickups[index][2], offsetX, 0);
    for (int index = 0; index < enemies.length; index++) {
      GameState enemy = enemies[index];
      if (enemy.health[0] > 0) {
        canvas.drawSprites(enemy, play, enemy.kind == 23 ? LAST_PARTS : PARTS[enemy.kind], NO_OFFSETS, spriteSizes, offsetX, 0);
        if (enemy.kind != 1)
          canvas.drawAttachment(play, enemy.kind, CANNON, CANNON_OFFSETS, sizes, enemy.x + enemy.width / 2, enemy.y - (enemy.kind == 23 ? 30 : 4),
              enemy.attributes[17], offsetX, 0, 0);
        if (enemy.kind == 23)
          canvas.drawSideParts(enemy, play, SHIELD, 0, enemy.facing == 1 ? enemy.x + enemy.width : enemy.x - 24, enemy.y, offsetX, 0);
      }
      // Drawn even for dead enemies, so their shots still show.
      canvas.drawUnit(enemy, play, frames, sizes, offsetX, 0);
    }
    if (player.health[0] > 0) {
      canvas.drawUnitPart(player, play, LEGS[player.timers[0] / 3 % 2], player.x, player.y, offsetX, 0);
      canvas.drawSprites(player, play, PARTS[0], NO_OFFSETS, spriteSizes, offsetX, 0);
      canvas.drawTurret(player, play, sizes, offsetX, 0);
    }
    canvas.drawUnit(player, play, frames, sizes, offsetX, 0);
    for (int index = 0; index < dots.length; index++)
      if (dots[index][4] > 0)
        canvas.drawDot(dots[index][0], dots[index][1], offsetX, 0, dots[index][5]);
    for (int index = 0; index < labels.length; index++)
      if (labels[index][2] > 0)
        canvas.drawLabel(labelTexts[index], FONTS[1], 0, 0, 0xffff00, labels[index][0] - offsetX, 169 - labels[index][1], 1 | 0x20);
    if (quadTime > 0)
      canvas.drawQuad(quad, 0xffff00, offsetX, 0);
    if (flash > 0)
      canvas.fillScreen(0xffffff, 0);
    canvas.saveTranslate();
    // Restores the saved origin, so the HUD and bars do not shake.
    canvas.restoreTranslate(origin);
    canvas.drawHud(menu, player);
    if (talkPhase < 3)
      canvas.drawSplitBars(barHeight, 40, barHeight, 48, 0, 0xffffff);
    if (talkPhase == 1) {
      // Shows the two lines from talkLine.
      canvas.drawScrollingText(TALK[stage], play, (byte) 1, FONTS[2], talkLine, talkLine + 2, 176, 48, 0, 40, 162, 4 | 0x10, true);
      canvas.drawBackButton(menu);
    }
    if (messageTime > 0)
      canvas.drawMessage("任务开始!", 56, 60);
  }
}
