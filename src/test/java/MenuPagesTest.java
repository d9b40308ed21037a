/*
 * Walks the settings, help, about, news and high-score pages from the main menu, checking each
 * page's effect on state, a few sampled pixels, and the way back to the menu with NO.
 */
import common.Constants;
import common.Settings;

import game.engine.core.GameEngine;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuPagesTest {
  @Test
  public void settingsKeepTheMusicLevelWithinFiveBarsAndCycleTheDifficulty() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(true);
    phone.open(2);
    assertEquals(GameEngine.SETTINGS, phone.engine.screen);
    // the back key's image, 12 high at the foot, below the arrows drawn through SpriteRenderer
    assertEquals(0xc83c3c, phone.pixel(160, 203));
    // barBottom is the row 16 pixels below a FONTS[0] line that starts at 45; on it, x 118 is lit
    // only at higher levels while x 98 stays lit even at level 0.
    int barBottom = 45 + Constants.FONTS[0].getHeight() + 16;
    // Six presses each way are more than the range needs: the level stops at 4 going up and at 0
    // going down.
    for (int press = 0; press < 6; press++)
      phone.press(Phone.RIGHT);
    assertEquals(4, Settings.getLevel((byte) 1));
    assertEquals(0xffffff, phone.pixel(118, barBottom));
    for (int press = 0; press < 6; press++)
      phone.press(Phone.LEFT);
    assertEquals(0, Settings.getLevel((byte) 1));
    assertEquals(0x666666, phone.pixel(118, barBottom));
    assertEquals(0xffffff, phone.pixel(98, barBottom));
    // Even at level 0 the music player is still STARTED, because this phone entered the menu with
    // sound on.
    assertEquals(Player.STARTED, Settings.music.getState());
    phone.press(Phone.DOWN);
    int difficulty = phone.engine.settings.difficulty;
    // LEFT on the difficulty row steps back one of three, so 0 becomes 2, and three RIGHTs make a
    // full circle without touching the music level.
    phone.press(Phone.LEFT);
    assertEquals((difficulty + 2) % 3, phone.engine.settings.difficulty);
    for (int press = 0; press < 3; press++)
      phone.press(Phone.RIGHT);
    assertEquals((difficulty + 2) % 3, phone.engine.settings.difficulty);
    assertEquals(0, Settings.getLevel((byte) 1));
    phone.press(Phone.NO);
    assertEquals(GameEngine.MENU, phone.engine.screen);
  }

  @Test
  public void noMusicPlaysWithSoundOff() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    phone.open(2);
    phone.press(Phone.RIGHT);
    // With sound off the music player may never have been created, so either a null player or one
    // that is not started passes.
    assertTrue(Settings.music == null || Settings.music.getState() != Player.STARTED);
  }

  @Test
  public void helpTurnsSixPagesWithTheItemIcons() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    phone.open(3);
    // Eight DOWNs stop at page 5, the last of the six pages 0 to 5.
    for (int press = 0; press < 8; press++)
      phone.press(Phone.DOWN);
    assertEquals(5, phone.engine.selected);
    // page 5 begins with line 30, which the grenade crate's icon follows
    assertEquals(0x3c7828, phone.pixel(16 + Constants.FONTS[2].stringWidth(GameEngine.HELP_LINES[30]), 50));
    phone.press(Phone.UP);
    assertEquals(4, phone.engine.selected);
    phone.press(Phone.NO);
    assertEquals(GameEngine.MENU, phone.engine.screen);
  }

  @Test
  public void aboutAndNewsGoBackToTheMenu() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    phone.open(4);
    assertEquals(GameEngine.ABOUT, phone.engine.screen);
    phone.press(Phone.NO);
    phone.open(6);
    assertEquals(GameEngine.NEWS, phone.engine.screen);
    assertEquals(0x962828, phone.pixel(30, 60));
    phone.press(Phone.NO);
    assertEquals(GameEngine.MENU, phone.engine.screen);
  }

  @Test
  public void highScoresShowTheSavedTable() throws Exception {
    Phone phone = new Phone();
    // The 72-byte table is saved to SCORE_STORE before toMenu, so the engine reads it on the way
    // in.
    byte[] table = new byte[72];
    // entry 1: the name codes 2, 4 and 30 ("acC") with 9000 points
    table[9] = 0x1e;
    table[10] = 0x04;
    table[11] = 0x02;
    // Bytes 14 and 15 give 0x23 * 256 + 0x28 = 8960 + 40 = 9000, and name bytes 9 to 11 read high
    // byte first as 0x1e0402.
    table[14] = 0x23;
    table[15] = 0x28;
    Settings.saveData(table, GameEngine.SCORE_STORE);
    phone.toMenu(false);
    assertEquals(0x1e0402, phone.engine.scores[1][0]);
    assertEquals(9000, phone.engine.scores[1][1]);
    phone.open(5);
    assertEquals(GameEngine.SCORES, phone.engine.screen);
    phone.press(Phone.NO);
    assertEquals(GameEngine.MENU, phone.engine.screen);
  }
}
