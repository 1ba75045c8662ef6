import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The record prompt after a race (screen 29), the name form, the country picker and the top five.
 * The emulator's record store starts empty in each test JVM.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest extends MidletTest {

    /** The prompt as a race leaves it, with the menu's score. */
    static void recordPrompt(int score) throws Exception {
        // The game loop and display go back to the menu first, because an earlier test may leave
        // another screen current; test1 ends on the upload screen.
        midlet.gameLoop.activeScreen = 0;
        midlet.display.setCurrent(menu);
        settle();
        menu.score = score;
        menu.screen = 29;
    }

    /** Types a name into the form and presses its OK. */
    static void enterName(String name) throws Exception {
        assertSame(midlet.nameForm, midlet.display.getCurrent());
        midlet.nameForm.nameField.setString(name);
        midlet.nameForm.commandAction(null, midlet.nameForm);
        settle();
        // Screen 60 is the country picker that sendRecord in WorldScoreTest also sets up.
        assertEquals(60, menu.screen);
        assertSame(menu, midlet.display.getCurrent());
    }

    @Test
    public void test1YesAsksNameAndCountryThenSavesForTheUpload() throws Exception {
        recordPrompt(1500);
        key(-6);
        assertTrue(midlet.nameForm.submitOnline);
        enterName("Ali");
        // From where the picker opens, LEFT, RIGHT, RIGHT, DOWN reaches Bangladesh, so changing
        // the country list or the picker's moves changes this path.
        press(Canvas.LEFT);
        assertEquals(25, menu.countryRow);
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        settle();
        assertEquals("Bangladesh", midlet.nameForm.country);
        // The saved entry uses the same "name::score::country::" form that the score server takes.
        assertEquals("Ali::1500::Bangladesh::", midlet.records.entry);
        assertEquals("Ali", midlet.records.names[0]);
        assertEquals(3, midlet.gameLoop.activeScreen);
        assertSame(midlet.uploadScreen, midlet.display.getCurrent());
        // a new table, as the next start of the game loads it, reads the stored record
        Records restarted = new Records();
        restarted.load();
        assertEquals("Ali", restarted.names[0]);
        assertEquals(1500, restarted.scores[0]);
    }

    @Test
    public void test2NoWithAScoreThatBeatsOneIsSavedLocallyOnly() throws Exception {
        // The methods run in name order against one record store, so this sees Ali's 1500 from
        // test1 and four empty places that 900 beats.
        recordPrompt(900);
        key(-7);
        assertFalse(midlet.nameForm.submitOnline);
        enterName("Vali");
        // Without the online answer, FIRE on the picker saves and returns to the menu instead of
        // the upload screen.
        press(Canvas.FIRE);
        assertEquals(2, menu.screen);
        assertEquals(0, midlet.gameLoop.activeScreen);
        assertArrayEquals(new String[]{"Ali", "Vali", "", "", ""}, midlet.records.names);
    }

    @Test
    public void test3TableKeepsTheBestFiveBestFirst() {
        // Together with Ali 1500 and Vali 900, Olim 300 and Nodir 100 fall off the end of the
        // five.
        String entries[] = {"Guli::900::other::", "Aziz::2000::other::", "Olim::300::other::", "Bek::1000::other::", "Nodir::100::other::"};
        for (int i = 0; i < entries.length; ++i) {
            midlet.records.entry = entries[i];
            midlet.records.save();
        }
        // an equal score does not pass the one saved before it
        assertArrayEquals(new String[]{"Aziz", "Ali", "Bek", "Vali", "Guli"}, midlet.records.names);
        assertArrayEquals(new int[]{2000, 1500, 1000, 900, 900}, midlet.records.scores);
    }

    @Test
    public void test4NoWithAScoreThatBeatsNoneGoesStraightToTheMenu() throws Exception {
        // The table is now 2000, 1500, 1000, 900, 900, so an equal 900 beats none and no name is
        // asked.
        recordPrompt(900);
        key(-7);
        assertEquals(2, menu.screen);
        assertSame(menu, midlet.display.getCurrent());
    }

    @Test
    public void test5AchkolarShowsTheTableAndReturns() throws Exception {
        menu.menuIndex = 3;
        press(Canvas.FIRE);
        assertEquals(13, menu.screen);
        press(Canvas.FIRE);
        assertEquals(2, menu.screen);
    }
}
