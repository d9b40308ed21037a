/*
 * Exercises play itself. @Before builds a fresh phone, answers the sound prompt with no and
 * reaches play with the talk skipped, so each test starts on the stage with the shared engine. The
 * tests cover walking and firing to the stage's end, landing and steps, shots against the first
 * soldier, damage per difficulty and lives, the beam weapon's gauge, and the last enemy's hit
 * shake.
 */
import game.engine.core.GameEngine;
import game.engine.core.GameState;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest {
  Phone phone;
  GameEngine engine;

  @Before
  public void play() throws Exception {
    phone = new Phone();
    phone.toMenu(false);
    phone.toPlay();
    engine = phone.engine;
  }

  @Test
  public void playerWalksFiresBeatsTheEnemiesAndClearsTheStage() {
    engine.settings.difficulty = 0;
    GameState last = engine.enemies[engine.enemies.length - 1];
    int start = engine.player.x;
    phone.canvas.keyPressed(Phone.RIGHT);
    phone.canvas.keyPressed(Phone.FIRE);
    // RIGHT and FIRE stay down while UP is tapped on frames 0, 6, 12 and so on to clear steps. The
    // loop runs for at most 600 frames, or until the player is within 60 px of the last enemy.
    for (int frame = 0; frame < 600 && engine.player.x < last.x - 60; frame++) {
      if (frame % 6 == 0)
        phone.canvas.keyPressed(Phone.UP);
      phone.frames(1);
    }
    phone.canvas.keyReleased(Phone.RIGHT);
    assertTrue(engine.player.x > start + 500);
    assertTrue(engine.values[30] >= 100);
    phone.until(GameEngine.COMPLETE, 400);
  }

  @Test
  public void unitsLandOnTheTilesAndStepsNeedAJump() {
    engine.player.y += 40;
    phone.frames(8);
    assertEquals(engine.ground(engine.player.x) + 32, engine.player.y);
    assertTrue(engine.player.flags[0]);
    // columns 12 to 15 stand a tile higher than column 11
    phone.place(11 * 16);
    // From x = 176 ten frames of RIGHT leave x unchanged, while with UP pressed first the player
    // passes 192.
    phone.hold(Phone.RIGHT, 10);
    assertEquals(11 * 16, engine.player.x);
    phone.canvas.keyPressed(Phone.UP);
    phone.hold(Phone.RIGHT, 10);
    assertTrue(engine.player.x > 12 * 16);
  }

  @Test
  public void levelShotsHitTheSoldierAndRaisedShotsPassOverIt() {
    GameState soldier = engine.enemies[0];
    phone.place(soldier.x - 50);
    // Each DOWN press is followed by a one-frame shot and eight frames for it to travel; the
    // soldier's health[0] reads 3 after the first and 2 after the second.
    phone.press(Phone.DOWN);
    phone.hold(Phone.FIRE, 1);
    phone.frames(8);
    assertEquals(3, soldier.health[0]);
    phone.press(Phone.DOWN);
    phone.hold(Phone.FIRE, 1);
    phone.frames(8);
    assertEquals(2, soldier.health[0]);
  }

  @Test
  public void damageGrowsWithDifficultyAndTheLastHealthCostsALife() {
    engine.settings.difficulty = 0;
    // At difficulty 0 a hit costs 5 (100 to 95) and an immediate second hit costs nothing. Copying
    // timers[19] into timers[18] lets the next hit land, and at difficulty 2 it costs 16 (95 to
    // 79).
    engine.hurtPlayer();
    assertEquals(95, engine.player.health[0]);
    engine.hurtPlayer();
    assertEquals(95, engine.player.health[0]);
    engine.player.timers[18] = engine.player.timers[19];
    engine.settings.difficulty = 2;
    engine.hurtPlayer();
    assertEquals(79, engine.player.health[0]);
    engine.player.health[0] = 1;
    engine.player.timers[18] = engine.player.timers[19];
    // With values[26] at 1 the death uses it up and digits[0] reads 3; with it at 0 digits[0]
    // falls to 2 and health refills to 100.
    engine.values[26] = 1;
    engine.hurtPlayer();
    assertEquals(3, engine.player.digits[0]);
    assertEquals(0, engine.values[26]);
    engine.player.health[0] = 1;
    engine.player.timers[18] = engine.player.timers[19];
    engine.hurtPlayer();
    assertEquals(2, engine.player.digits[0]);
    assertEquals(100, engine.player.health[0]);
  }

  @Test
  public void theBeamDrainsTheGaugeWhichRefillsWhenItStops() {
    while (engine.player.weaponIndex != 3)
      phone.press(48);
    phone.hold(Phone.FIRE, 10);
    // Ten frames of firing leave timers[28] at 50, and ten idle frames bring it to 55.
    assertEquals(50, engine.player.timers[28]);
    assertEquals(3, engine.player.objects[3][0][5]);
    phone.frames(10);
    assertEquals(55, engine.player.timers[28]);
  }

  @Test
  public void theLastEnemyShakesAfterEachHit() {
    GameState last = engine.enemies[engine.enemies.length - 1];
    phone.place(last.x - 80);
    engine.hurt(last, 1);
    assertTrue(last.timers[20] < last.timers[21]);
    phone.frames(6);
    assertEquals(last.timers[21], last.timers[20]);
  }
}
