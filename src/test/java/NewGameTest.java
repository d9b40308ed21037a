/*
 * Follows a new game from the menu through difficulty, story, map and the loading screen into
 * play, and also checks skipping the story and choosing a stage from saved unlock flags.
 */
import game.engine.core.GameEngine;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewGameTest {
  @Test
  public void newGameGoesThroughDifficultyStoryMapAndLoadingToTheStage() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    phone.open(0);
    assertEquals(GameEngine.DIFFICULTY, phone.engine.screen);
    int difficulty = phone.engine.settings.difficulty;
    phone.press(Phone.RIGHT);
    // RIGHT steps the difficulty forward one of three, wrapping 2 round to 0.
    assertEquals((difficulty + 1) % 3, phone.engine.settings.difficulty);
    phone.press(Phone.FIRE);
    assertEquals(GameEngine.STORY, phone.engine.screen);
    phone.until(GameEngine.MAP, 200);
    // A new game reaches the map with counters[4] at 0.
    assertEquals(0, phone.engine.counters[4]);
    phone.press(Phone.FIRE);
    int loaded = 0;
    // total is read once, right after FIRE; the loop checks that counters[0] never passes
    // counters[1] and that its last value equals that first total.
    int total = phone.engine.counters[1];
    while (phone.engine.screen == GameEngine.STAGE_LOAD) {
      loaded = phone.engine.counters[0];
      assertTrue(loaded <= phone.engine.counters[1]);
      phone.frames(1);
    }
    assertEquals(total, loaded);
    assertEquals(GameEngine.PLAY, phone.engine.screen);
    assertEquals(48, phone.engine.tiles.length);
  }

  @Test
  public void fiveSkipsTheStory() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    phone.open(0);
    phone.press(Phone.FIRE);
    // A second FIRE during the story goes straight to the map.
    phone.press(Phone.FIRE);
    assertEquals(GameEngine.MAP, phone.engine.screen);
  }

  @Test
  public void stageSelectOffersTheClearedStagesAndTheNext() throws Exception {
    Phone phone = new Phone();
    // With the flags for stages 0 and 2 set, stage 2 counts as playable and stage 3 does not.
    GameCanvas.saveData(new byte[] {
        1, 0, 1, 0, 0, 0, 0, 0
    }, GameEngine.FLAG_STORE);
    phone.toMenu(false);
    assertTrue(phone.engine.playable(2));
    assertFalse(phone.engine.playable(3));
    phone.open(1);
    assertEquals(GameEngine.STAGE_SELECT, phone.engine.screen);
    // Stage select opens on stage 1; two RIGHTs move counters[4] to 2, two LEFTs bring stage to 0,
    // and YES starts play on stage 0.
    assertEquals(1, phone.engine.stage);
    phone.press(Phone.RIGHT);
    phone.press(Phone.RIGHT);
    assertEquals(2, phone.engine.counters[4]);
    phone.press(Phone.LEFT);
    phone.press(Phone.LEFT);
    assertEquals(0, phone.engine.stage);
    phone.press(Phone.YES);
    phone.until(GameEngine.PLAY, 20);
    assertEquals(0, phone.engine.stage);
  }
}
