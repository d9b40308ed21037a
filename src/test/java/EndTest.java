/*
 * Checks how a stage ends through the Phone helper: a cleared stage's report and unlock flag, game
 * over with retry or name entry, the order of the score table, and flags and scores reloading
 * after a restart. The tests read engine fields directly, so they pin index meanings such as
 * values[30] as the points that go into the table.
 */
import game.engine.core.GameEngine;
import game.engine.core.GameState;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EndTest {
  @Test
  public void aClearedStageShowsItsReportAndMarksItsFlagBeforeTheNextMap() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    phone.toPlay();
    GameEngine engine = phone.engine;
    // 1000 damage to the last entry of enemies ends the stage here, and the report that follows
    // shows 2000 in values[30].
    engine.hurt(engine.enemies[engine.enemies.length - 1], 1000);
    phone.until(GameEngine.COMPLETE, 40);
    phone.press(Phone.LEFT);
    assertEquals(GameEngine.REPORT, engine.screen);
    assertEquals(2000, engine.values[30]);
    // The unlock flag for stage 0 stays 0 on the report and is set only when FIRE leaves it for
    // the map, where counters[4] has moved on to 1.
    assertEquals(0, GameCanvas.unlockFlags[0]);
    phone.press(Phone.FIRE);
    assertEquals(1, GameCanvas.unlockFlags[0]);
    assertEquals(GameEngine.MAP, engine.screen);
    assertEquals(1, engine.counters[4]);
  }

  @Test
  public void gameOverRetriesFromTheLastSignpostOrEntersANameIntoTheTable() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    phone.toPlay();
    GameEngine engine = phone.engine;
    // Standing 4 units past the first signpost for one frame sets checkpoint to 0, the index of
    // that signpost.
    phone.place(engine.markers[0][0] + 4);
    phone.frames(1);
    assertEquals(0, engine.checkpoint);
    loseAllLives(phone);
    // YES on the retry prompt sets values[29] to 1; after NO the player is back at the signpost's
    // x with digits[0] refilled to 3.
    phone.press(Phone.YES);
    assertEquals(1, engine.values[29]);
    phone.until(GameEngine.PLAY, 20);
    phone.press(Phone.NO);
    phone.frames(5);
    assertEquals(3, engine.player.digits[0]);
    assertEquals(engine.markers[0][0], engine.player.x);
    // With 5000 points, declining the retry goes to the report and then, after FIRE and YES, to
    // name entry.
    engine.values[30] = 5000;
    loseAllLives(phone);
    phone.press(Phone.NO);
    assertEquals(GameEngine.REPORT, engine.screen);
    phone.press(Phone.FIRE);
    phone.press(Phone.YES);
    assertEquals(GameEngine.NAME, engine.screen);
    // Three UPs, a RIGHT, a DOWN and two LEFTs leave values[55] at 3, and the stored name packs
    // 53, 3 and 2 from the low byte up: 53 | 3<<8 | 2<<16 = 131893.
    for (int press = 0; press < 3; press++)
      phone.press(Phone.UP);
    phone.press(Phone.RIGHT);
    phone.press(Phone.DOWN);
    phone.press(Phone.LEFT);
    phone.press(Phone.LEFT);
    assertEquals(3, engine.values[55]);
    phone.press(Phone.FIRE);
    assertEquals(GameEngine.SCORES, engine.screen);
    assertEquals(53 | 3 << 8 | 2 << 16, engine.scores[0][0]);
    assertEquals(5000, engine.scores[1][1]);
  }

  private void loseAllLives(Phone phone) {
    GameState player = phone.engine.player;
    // With digits[0] and health[0] both at 1, this single hurtPlayer call leads to the retry
    // prompt within 40 frames.
    player.digits[0] = 1;
    player.health[0] = 1;
    player.timers[18] = player.timers[19];
    phone.engine.hurtPlayer();
    phone.until(GameEngine.RETRY, 40);
  }

  @Test
  public void theTableKeepsTheBestFirst() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    // Scores entered as 100, 300, 200 land in rows 1 to 3 as 300, 200, 100, while row 0 column 0
    // ends at 3, the name value passed last.
    phone.engine.enterScore(1, 100);
    phone.engine.enterScore(2, 300);
    phone.engine.enterScore(3, 200);
    assertEquals(300, phone.engine.scores[1][1]);
    assertEquals(3, phone.engine.scores[2][0]);
    assertEquals(100, phone.engine.scores[3][1]);
    assertEquals(3, phone.engine.scores[0][0]);
  }

  @Test
  public void flagsAndScoresSurviveANewStart() throws Exception {
    // A new temporary user.home gives both file-backed phones an empty home directory to start
    // from.
    System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
    Phone first = new Phone("file");
    first.toMenu(false);
    first.engine.enterScore(0x030303, 7000);
    GameCanvas.unlockFlags[4] = 1;
    // Opening menu item 7 and running the canvas is the step after which the second phone finds
    // the flag and the score.
    first.open(7);
    first.canvas.run();
    Phone second = new Phone("file");
    // Zeroing the static flags first means the 1 asserted below can only come from what the second
    // phone loads.
    for (int stage = 0; stage < 8; stage++)
      GameCanvas.unlockFlags[stage] = 0;
    second.toMenu(false);
    assertEquals(1, GameCanvas.unlockFlags[4]);
    assertEquals(7000, second.engine.scores[1][1]);
  }
}
