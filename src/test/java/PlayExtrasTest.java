/*
 * Checks extras of play, each test from a fresh phone: picking up a weapon crate, breaking a box
 * with shots, the stage-opening talk and its skip key, and the flash and shake of a heavy hit.
 * Entities are read straight from the engine's arrays and the player is set beside them with
 * Phone.place, so a few frames of walking or shooting are enough.
 */
import game.engine.core.GameEngine;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayExtrasTest {
  @Test
  public void walkingOverACrateGivesItsWeaponAndShotsBreakABoxForItsItem() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    phone.toPlay();
    GameEngine engine = phone.engine;
    int[] crate = engine.pickups[0];
    phone.place(crate[0] - 30);
    int grenades = engine.ammo[1];
    phone.hold(Phone.RIGHT, 12);
    // Walking 12 frames from 30 px left collects the crate: its slot 3 becomes 1, ammo[1] rises by
    // five and weapon 1 is selected, which is why weapon 0 is restored before shooting the box.
    assertEquals(1, crate[3]);
    assertEquals(grenades + 5, engine.ammo[1]);
    assertEquals(1, engine.player.weaponIndex);
    int[] box = engine.boxes[0];
    phone.place(box[0] - 50);
    engine.player.weaponIndex = 0;
    phone.hold(Phone.FIRE, 1);
    phone.frames(6);
    // The first shot leaves box[3] at 0 and the second sets it to 1; walking in afterwards with
    // health at 40 sets it to 2 and health back to 100.
    assertEquals(0, box[3]);
    phone.hold(Phone.FIRE, 1);
    phone.frames(6);
    assertEquals(1, box[3]);
    engine.player.health[0] = 40;
    engine.player.timers[18] = 0;
    engine.player.timers[19] = 100;
    phone.hold(Phone.RIGHT, 20);
    assertEquals(2, box[3]);
    assertEquals(100, engine.player.health[0]);
  }

  @Test
  public void theStageOpensWithATalkBetweenBarsThatFiveTurnsAndTheRightSoftKeySkips() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    phone.open(0);
    phone.press(Phone.FIRE);
    phone.press(Phone.FIRE);
    phone.press(Phone.FIRE);
    phone.until(GameEngine.PLAY, 20);
    phone.frames(5);
    assertEquals(1, phone.engine.talkPhase);
    // Five frames into play the talk is in phase 1 with black at the top; one FIRE keeps phase 1,
    // the next gives 2, and five frames later phase 3 lets RIGHT move the player.
    assertEquals(0, phone.pixel(88, 20));
    phone.press(Phone.FIRE);
    assertEquals(1, phone.engine.talkPhase);
    phone.press(Phone.FIRE);
    assertEquals(2, phone.engine.talkPhase);
    phone.frames(5);
    assertEquals(3, phone.engine.talkPhase);
    int x = phone.engine.player.x;
    phone.hold(Phone.RIGHT, 3);
    assertTrue(phone.engine.player.x > x);
    phone.engine.talkPhase = 1;
    // Only keyPressed is called, with no frame, so the right soft key moves phase 1 to 2 at once.
    phone.canvas.keyPressed(Phone.NO);
    assertEquals(2, phone.engine.talkPhase);
  }

  @Test
  public void aBigHitFlashesAndShakesThePlayAreaAndPutsTheOriginBack() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    phone.toPlay();
    GameEngine engine = phone.engine;
    engine.hurt(engine.enemies[engine.enemies.length - 1], 1000);
    phone.frames(1);
    assertEquals(0xffffff, phone.pixel(88, 80));
    assertTrue(engine.shake > 0);
    for (int frame = 0; frame < 6; frame++) {
      // The static graphics must have its origin back at 0,0 after each paint while the shake
      // runs.
      assertEquals(0, GameCanvas.graphics.getTranslateX());
      assertEquals(0, GameCanvas.graphics.getTranslateY());
      phone.frames(1);
    }
  }
}
