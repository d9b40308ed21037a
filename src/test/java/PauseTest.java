/*
 * Drives the game through a headless Phone to check pausing during play. The first test pauses
 * with the right soft key while RIGHT is held. It checks the player stays put while paused and
 * after resuming. It then shows that hiding the canvas pauses the game and stops the music, and
 * that showing it again restarts the music but keeps the pause until FIRE. The second test opens
 * settings from the pause menu, checks its rows, then leaves through help and the main-menu entry.
 */
import common.Constants;
import common.Settings;

import game.engine.core.GameEngine;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PauseTest {
  @Test
  public void theRightSoftKeyAndHidingPausePlayUntilItResumes() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(true);
    phone.toPlay();
    GameEngine engine = phone.engine;
    // RIGHT is pressed but never released; the player's x still matching three frames after
    // resuming shows the held key does not carry across the pause.
    phone.canvas.keyPressed(Phone.RIGHT);
    phone.press(Phone.NO);
    assertEquals(GameEngine.PAUSE, engine.screen);
    int x = engine.player.x;
    phone.frames(10);
    assertEquals(x, engine.player.x);
    phone.press(Phone.NO);
    assertEquals(GameEngine.PLAY, engine.screen);
    phone.frames(3);
    assertEquals(x, engine.player.x);
    // the ended frame loop left the canvas hidden
    phone.canvas.showNotify();
    phone.canvas.hideNotify();
    assertEquals(GameEngine.PAUSE, engine.screen);
    assertTrue(Settings.music.getState() != Player.STARTED);
    phone.canvas.showNotify();
    phone.frames(3);
    assertEquals(GameEngine.PAUSE, engine.screen);
    assertEquals(Player.STARTED, Settings.music.getState());
    phone.press(Phone.FIRE);
    assertEquals(GameEngine.PLAY, engine.screen);
  }

  @Test
  public void pauseSettingsHaveOnlyTheMusicRowAndTheMainMenuLeavesTheStage() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    phone.toPlay();
    GameEngine engine = phone.engine;
    phone.press(Phone.NO);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    assertEquals(GameEngine.SETTINGS, engine.screen);
    int difficulty = engine.settings.difficulty;
    // The byte-1 level drops by one on LEFT while difficulty stays unchanged, so the second row of
    // these pause settings edits that level.
    int level = Settings.getLevel((byte) 1);
    phone.press(Phone.DOWN);
    phone.press(Phone.LEFT);
    assertEquals(difficulty, engine.settings.difficulty);
    assertEquals(level - 1, Settings.getLevel((byte) 1));
    int height = Constants.FONTS[0].getHeight();
    // Every second column from 20 to 174 across the third text-row band, y from 65 + 2h to 65 + 3h
    // - 1 (89 to 100 for h = 12), must stay black, so no third row is drawn.
    for (int x = 20; x < 176; x += 2)
      for (int y = 65 + height * 2; y < 65 + height * 3; y++)
        assertEquals(0, phone.pixel(x, y));
    phone.press(Phone.NO);
    assertEquals(GameEngine.PAUSE, engine.screen);
    phone.press(Phone.DOWN);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    assertEquals(GameEngine.HELP, engine.screen);
    phone.press(Phone.NO);
    phone.press(Phone.UP);
    phone.press(Phone.FIRE);
    assertEquals(GameEngine.MENU, engine.screen);
  }
}
