import org.junit.BeforeClass;
import org.microemu.MIDletBridge;

/**
 * Runs the real MIDlet in this JVM on the emulator's headless host, once per test class, and
 * drives it by keys the way a player does.
 */
public abstract class MidletTest {

    /** The application properties the game starts with. */
    static String jad = "Crash240.jad";
    static Crash240 midlet;
    static MenuCanvas menu;

    @BeforeClass
    public static void startGame() throws Exception {
        // --usesystemclassloader loads the game from this JVM's classpath, so the tests read the
        // same classes and fields the game uses.
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", jad, "Crash240"});
        midlet = (Crash240) MIDletBridge.getCurrentMIDlet();
        menu = midlet.menu;
        waitFor("the splash, then the intro screen", () -> menu.screen == 1);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Waits up to 30 s, checking every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Sends a key code to what the display shows, as the host's keypad does. */
    static void key(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        settle();
    }

    /**
     * Waits until the host has handled what is queued: a key, then the change of the screen shown
     * that the key may queue in turn.
     */
    static void settle() throws Exception {
        for (int round = 0; round < 2; ++round) {
            final Object handled = new Object();
            // The lock is taken before callSerially(), so the notify cannot come before wait();
            // wait() releases it.
            synchronized (handled) {
                // callSerially() runs after the events already queued, so its notify means they
                // have been handled.
                midlet.display.callSerially(() -> {
                    synchronized (handled) {
                        handled.notify();
                    }
                });
                // After 5 s the wait gives up silently and the test checks anyway.
                handled.wait(5000);
            }
        }
    }

    /** Presses the key of a game action (Canvas.UP, Canvas.FIRE, ...). */
    static void press(int gameAction) throws Exception {
        // The key code comes from the menu's own mapping, so it matches what the game reads.
        key(menu.getKeyCode(gameAction));
    }
}
