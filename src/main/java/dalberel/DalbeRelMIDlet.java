package dalberel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameClient;

/**
 * MIDlet entry point; startApp hands the display and a new game-loop thread to GameMain.instance.
 */
public class DalbeRelMIDlet extends MIDlet
{
    /**
     * Set by the constructor so getInstance returns the running MIDlet; it stays null until the
     * platform constructs it.
     */
    private static DalbeRelMIDlet instance;

    public DalbeRelMIDlet() {
        instance = this;
    }

    public static DalbeRelMIDlet getInstance() {
        return instance;
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        // GameClient must be initialised before the canvas is shown or its thread starts.
        GameClient.init(this);
        Display.getDisplay(this).setCurrent(GameMain.instance);
        // Each call starts a new thread on the same game object.
        new Thread(GameMain.instance).start();
    }
}
