/*
 * Every test shares one running MIDlet that MidletTest.startGame() started, so each begins where
 * the one before stopped. test2 starts on the main menu at index 0, which test1 reached. test3
 * opens whatever item test2 left selected, index 1. Nothing can run after test5, because it
 * destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * What the menu does by itself, in the order a player meets it; the exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends MidletTest {

    @Test
    public void test1SplashThenIntroThenMenuOnFive() throws Exception {
        // startGame() waited for the splash bar to fill and hand over to the intro screen
        assertEquals(0, menu.progress);
        // On the intro screen, 5 opens the main menu, which is screen 2.
        key(Canvas.KEY_NUM5);
        assertEquals(2, menu.screen);
    }

    @Test
    public void test2MenuMovesAndWraps() throws Exception {
        // From index 0, UP wraps to the last item, 6, and DOWN wraps back to 0. Key 8 moves down
        // the same way DOWN does.
        press(Canvas.UP);
        assertEquals(6, menu.menuIndex);
        press(Canvas.DOWN);
        assertEquals(0, menu.menuIndex);
        key(Canvas.KEY_NUM8);
        assertEquals(1, menu.menuIndex);
    }

    @Test
    public void test3HelpAndAboutReturnOnSelect() throws Exception {
        // menuIndex is still 1 from test2, so FIRE opens screen 11, and FIRE again returns to the
        // main menu.
        press(Canvas.FIRE);
        assertEquals(11, menu.screen);
        press(Canvas.FIRE);
        assertEquals(2, menu.screen);
        menu.menuIndex = 5;
        press(Canvas.FIRE);
        assertEquals(15, menu.screen);
        press(Canvas.FIRE);
        assertEquals(2, menu.screen);
    }

    @Test
    public void test4SoundToggleSwapsLabelAndMusic() throws Exception {
        waitFor("the music", () -> menu.player.getState() == Player.STARTED);
        menu.menuIndex = 2;
        press(Canvas.FIRE);
        waitFor("sound off", () -> menu.screen == 2 && menu.soundOff == 1);
        assertEquals("Ovoz YO'Q", menu.mainMenuItems[2]);
        // The wait above checks only the screen and the flag, so the pause gives the player time
        // to stop before its state is read.
        Thread.sleep(300);
        assertEquals(Player.PREFETCHED, menu.player.getState());
        press(Canvas.FIRE);
        waitFor("sound on", () -> menu.screen == 2 && menu.soundOff == 0);
        assertEquals("Ovoz BOR", menu.mainMenuItems[2]);
        waitFor("the music again", () -> menu.player.getState() == Player.STARTED);
    }

    @Test
    public void test5ExitDestroysTheMidlet() throws Exception {
        // The last item exits. The game loop thread ends, the emulator no longer reports this
        // MIDlet as current, and the menu ends on screen 16.
        menu.menuIndex = 6;
        press(Canvas.FIRE);
        waitFor("the game loop to end", () -> !midlet.gameLoop.isAlive());
        assertFalse(MIDletBridge.getCurrentMIDlet() == midlet);
        assertTrue(menu.screen == 16);
    }
}
