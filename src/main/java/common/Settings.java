package common;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Sound, music level and difficulty, and the record stores that keep the cleared stages and the
 * scores.
 */
public class Settings {
  public static final String[] DIFFICULTIES = {
      "简单", "普通", "困难"
  };
  /**
   * The cleared-stage flags, one per stage; GameCanvas.unlockFlags is the same array.
   */
  public static final byte[] unlockFlags = new byte[8];
  /**
   * Channel 0 is the sound switch (0 or 1), channel 1 the music level (0 to 4).
   */
  private static byte[] levels = {
      0, 2
  };
  public static Player music;
  public int difficulty = 1;

  public static int getLevel(byte channel) {
    return levels[channel];
  }

  /**
   * A level out of the channel's range is ignored. The music follows at once.
   */
  public static void setLevel(byte channel, int level) {
    if (level >= 0 && level <= (channel == 0 ? 1 : 4))
      levels[channel] = (byte) level;
    playMusic(true);
  }

  /**
   * Plays the looping tune at the music level while sound is on and play is true; stops it
   * otherwise.
   */
  public static void playMusic(boolean play) {
    try {
      if (music == null && levels[0] == 1) {
        music = Manager.createPlayer(Settings.class.getResourceAsStream("/music.mid"), "audio/midi");
        music.setLoopCount(-1);
        music.realize();
      }
      if (music == null)
        return;
      if (play && levels[0] == 1) {
        VolumeControl volume = (VolumeControl) music.getControl("VolumeControl");
        if (volume != null)
          volume.setLevel((levels[1] + 1) * 20);
        music.start();
      } else {
        music.stop();
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public String getDifficultyText() {
    return DIFFICULTIES[difficulty];
  }

  public void changeDifficulty(int step) {
    difficulty = (difficulty + step + DIFFICULTIES.length) % DIFFICULTIES.length;
  }

  /**
   * The first record of the store, copied into size bytes; zeros when there is none.
   */
  public static byte[] loadData(String name, int size) {
    byte[] data = new byte[size];
    try {
      RecordStore store = RecordStore.openRecordStore(name, true);
      if (store.getNumRecords() > 0) {
        byte[] saved = store.getRecord(1);
        System.arraycopy(saved, 0, data, 0, Math.min(size, saved.length));
      }
      store.closeRecordStore();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return data;
  }

  public static void saveData(byte[] data, String name) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, true);
      if (store.getNumRecords() > 0)
        store.setRecord(1, data, 0, data.length);
      else
        store.addRecord(data, 0, data.length);
      store.closeRecordStore();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
