/*
 * Shows one BombGame screen when started, stops its music on pause and moves a running game to its
 * pause menu, and lets other code end the app through the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDlet1 extends MIDlet {
  
  BombGame screen;
  static MIDlet1 instance=null;
  
  public MIDlet1() {
    screen=new BombGame();
    instance=this;
  }
  
  // MIDlet
  
  public final void startApp() {
    System.out.println("startApp");
    Display.getDisplay(this).setCurrent(screen);
    System.out.println("startApp2");
  }

  public final void pauseApp() {
    instance.screen.stopMusic();
    // A running game is switched to the pause menu
    if (instance.screen.gameState==BombGame.GAME)
     { instance.screen.gameState=BombGame.PAUSEMENU; instance.screen.pauseMenuIndex=4; }
  }

  public final void destroyApp(boolean unconditional) {
  }
  
  /**
   * Only valid once; it clears instance, so a second call throws NullPointerException.
   */
  public static final void destroyMidlet() {
    instance.notifyDestroyed();
    instance=null;
  }
}
