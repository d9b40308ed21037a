/*
 * Runs the game canvas on its own thread and shows it when constructed, then on destroy saves
 * unlockFlags under "gunner2" before signalling exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

  private GameCanvas renderer = new GameCanvas(this);

  public GameMIDlet() {
    Thread t = new Thread(renderer);
    t.start();
    Display.getDisplay(this).setCurrent(renderer);
  }

  public void startApp() {
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    GameCanvas.saveData(GameCanvas.unlockFlags, "gunner2");
    notifyDestroyed();
  }
}
