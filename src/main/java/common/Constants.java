package common;

import java.util.Random;

import javax.microedition.lcdui.Font;

/**
 * Fonts, texts and tables that the canvas and the engine share.
 */
public interface Constants {
  /**
   * [0] titles, [1] the score table, [2] body text.
   */
  Font[] FONTS = {
      Font.getFont(0, 1, 0), Font.getFont(0, 0, 8), Font.getFont(0, 0, 0)
  };

  Random RANDOM = new Random();

  /**
   * Menu items 0 to 7, the music row 8, pause items 9 and 10, map places 13 to 17 and 19, the
   * difficulty row 22.
   */
  String[] LABELS = {
      "新游戏", "选择关卡", "游戏设置", "游戏帮助", "关于", "军功榜", "新品推荐", "退出游戏", "音乐", "继续游戏", "主菜单", "", "", "海滩",
      "丛林", "峡谷", "雪山", "火山", "", "敌军总部", "", "", "难度"
  };

  /**
   * One rank per 4000 points.
   */
  String[] RANKS = {
      "列兵", "下士", "中士", "上士", "少尉", "中尉", "上尉", "少校", "中校", "上校", "大校", "将军"
  };

  int[] TEXT_COLORS = {
      0xffffff, 0xffcc00
  };

  /**
   * Per talk icon: [0] the current frame, then the play images it cycles through.
   */
  byte[][] ICON_FRAMES = {
      {}, {
          0, 27, 28
      }
  };
}
