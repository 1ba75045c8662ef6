import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp() builds every part once, starts the game loop and shows the menu; the
 * parts reach each other through these fields.
 */
public final class Crash240 extends MIDlet {

    Display display;
    MenuCanvas menu;
    RaceCanvas game;
    GameLoop gameLoop;
    Records records;
    NameForm nameForm;
    WorldScoreScreen worldScoreScreen;
    UploadScreen uploadScreen;

    protected void startApp() {
        // startApp() runs again on each resume. The null check builds the parts and starts the
        // loop only the first time, since a Thread can be started only once.
        if (menu == null) {
            display = Display.getDisplay(this);
            records = new Records();
            records.load();
            game = new RaceCanvas(this);
            nameForm = new NameForm(this);
            worldScoreScreen = new WorldScoreScreen(this);
            uploadScreen = new UploadScreen(this);
            menu = new MenuCanvas(this);
            gameLoop = new GameLoop(this);
            gameLoop.start();
            display.setCurrent(menu);
        }
    }

    protected void pauseApp() {
    }

    /**
     * Ends the game loop. The menu's Chiqish calls it before notifyDestroyed().
     */
    protected void destroyApp(boolean unconditional) {
        if (gameLoop != null) {
            // running is volatile, so the loop sees false and ends after its current sleep.
            gameLoop.running = false;
        }
    }
}
