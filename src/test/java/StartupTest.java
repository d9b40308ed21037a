/*
 * Checks the start-up path and the stored flags with a headless phone. The first test steps
 * through the flash, loading, sound-prompt and intro screens by their pixels, moves the menu
 * cursor, exits, and reads the flags record back. The other tests check that exit saves before a
 * quitting host stops the VM, that loading restores saved flags, and that a missing image leads to
 * the error screen.
 */
import common.Settings;

import game.engine.core.GameEngine;

import java.io.File;
import java.security.Permission;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartupTest {
  @Test
  public void startsThroughFlashLoadingPromptAndIntroToTheMenuAndLeavesByExit() throws Exception {
    Phone phone = new Phone();
    phone.frames(1);
    assertEquals(GameEngine.FLASH, phone.engine.screen);
    assertEquals(0xffffff, phone.pixel(2, 2));
    phone.until(GameEngine.LOADING, 30);
    phone.frames(1);
    assertEquals(0xffc800, phone.pixel(37, 186));
    phone.until(GameEngine.SOUND, 40);
    phone.press(Phone.YES);
    assertEquals(1, Settings.getLevel((byte) 0));
    assertEquals(GameEngine.INTRO, phone.engine.screen);
    phone.frames(12);
    assertEquals(0x3c6e3c, phone.pixel(50, 60));
    phone.until(GameEngine.MENU, 20);
    phone.press(Phone.RIGHT);
    assertEquals(1, phone.engine.menuItem);
    // From item 1, two UP presses give 0 then 7, so the cursor wraps.
    phone.press(Phone.UP);
    phone.press(Phone.UP);
    assertEquals(7, phone.engine.menuItem);
    // Phone set exiting to end the frame loop; clearing it lets FIRE on item 7 set it again.
    // Calling run directly then writes the flags, with unlockFlags[3] stored as byte 3 of record
    // 1.
    phone.canvas.exiting = false;
    GameCanvas.unlockFlags[3] = 1;
    phone.press(Phone.FIRE);
    assertTrue(phone.canvas.exiting);
    phone.canvas.run();
    RecordStore store = RecordStore.openRecordStore(GameEngine.FLAG_STORE, false);
    assertEquals(1, store.getRecord(1)[3]);
    store.closeRecordStore();
    // mode 0 with a see-through box 80 high, half loaded: black from the line to the box's foot
    phone.engine.counters[0] = 1;
    phone.engine.counters[1] = 2;
    phone.canvas.drawProgressBar(new Image[] {
        Image.createRGBImage(new int[100 * 80], 100, 80, true), null
    }, 0);
    assertEquals(0, phone.pixel(88, 140));
  }

  @Test
  public void exitSavesTheFlagsBeforeAHostThatQuitsIsTold() throws Exception {
    GameCanvas.unlockFlags[2] = 1;
    // The security manager turns the host's exitVM into a SecurityException so the test VM
    // survives --quit; finally removes it whatever the constructor does.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission permission) {
        if (permission.getName().startsWith("exitVM"))
          throw new SecurityException();
      }
    });
    try {
      new Phone(new String[] {
          "--quit", "--rms", "memory", "--appclassloader", "system", "GameMIDlet"
      });
    } finally {
      System.setSecurityManager(null);
    }
    RecordStore store = RecordStore.openRecordStore(GameEngine.FLAG_STORE, false);
    assertEquals(1, store.getRecord(1)[2]);
    store.closeRecordStore();
  }

  @Test
  public void loadingReadsBackTheSavedFlags() throws Exception {
    Phone phone = new Phone();
    GameCanvas.saveData(new byte[] {
        1, 1, 0, 0, 0, 0, 0, 0
    }, GameEngine.FLAG_STORE);
    // The flags are cleared after saving, so the 1 at index 1 after toMenu can only come from
    // loading the store.
    for (int stage = 0; stage < 8; stage++)
      GameCanvas.unlockFlags[stage] = 0;
    phone.toMenu(false);
    assertEquals(1, GameCanvas.unlockFlags[1]);
    assertEquals(2, phone.engine.nextStage());
  }

  @Test
  public void anImageThatFailsToLoadShowsTheErrorTitle() throws Exception {
    Phone phone = new Phone();
    File news = new File(GameCanvas.class.getResource("/n0.png").toURI());
    File away = new File(news.getPath() + ".away");
    // Renaming n0.png makes its load fail; the finally block renames it back so later runs find
    // it.
    news.renameTo(away);
    try {
      phone.until(GameEngine.ERROR, 80);
      phone.frames(1);
      assertEquals(0xc0c0c0, phone.pixel(2, 2));
    } finally {
      away.renameTo(news);
    }
  }
}
