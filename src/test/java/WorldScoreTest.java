import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The world table and the upload against the score server stand-in, which this class starts on a
 * free port of this machine and points the game at; the server stops for the last test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldScoreTest extends MidletTest {

    static Process server;

    /** Starts the server and points the game at it before the game starts. */
    @BeforeClass
    public static void startGame() throws Exception {
        int port;
        // The socket is closed before the server starts, so the server can bind the port it found.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port).start();
        // The server prints this line only after it starts, so reading it waits until the server
        // is listening.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // The URL must be written before the game starts, because the game reads it from this
        // file.
        jad = "target/test.jad";
        try (FileWriter properties = new FileWriter(jad)) {
            properties.write("WorldScore-URL: http://localhost:" + port + "/scores\n");
        }
        MidletTest.startGame();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** Dunyo achkosi, then the left soft key: the fetched table or the message. */
    static WorldScoreScreen openWorldTable() throws Exception {
        midlet.display.setCurrent(menu);
        settle();
        menu.screen = 2;
        menu.menuIndex = 4;
        press(Canvas.FIRE);
        assertEquals(14, menu.screen);
        key(-6);
        WorldScoreScreen screen = midlet.worldScoreScreen;
        assertSame(screen, midlet.display.getCurrent());
        // This polls until the fetch has put the table or a message in place of "Kuting...".
        waitFor("the fetch", () -> screen.mode == 0 && !"Kuting...".equals(screen.message));
        return screen;
    }

    /** The record prompt answered "Ha", a name, the country picker's first country. */
    static UploadScreen sendRecord(String name, int score) throws Exception {
        menu.score = score;
        // This sets the state the name form would leave. Row and index 0 is the first country,
        // which shows up as O'zbekiston in the entries.
        midlet.nameForm.submitOnline = true;
        midlet.nameForm.nameField.setString(name);
        menu.countryRow = 0;
        menu.countryIndex = 0;
        menu.screen = 60;
        press(Canvas.FIRE);
        assertSame(midlet.uploadScreen, midlet.display.getCurrent());
        waitFor("the answer", () -> !midlet.uploadScreen.message.endsWith("..."));
        return midlet.uploadScreen;
    }

    /** Any key on the online screens returns to the main menu. */
    static void backToMenu() throws Exception {
        press(Canvas.FIRE);
        assertEquals(2, menu.screen);
        assertEquals(0, midlet.gameLoop.activeScreen);
        assertSame(menu, midlet.display.getCurrent());
    }

    @Test
    public void test1WorldTableAndTheRightSoftKeyBack() throws Exception {
        WorldScoreScreen screen = openWorldTable();
        // The server starts empty, so a null message with no rows means the fetch succeeded.
        assertNull(screen.message);
        assertEquals(0, screen.table.size());
        backToMenu();
        menu.screen = 14;
        key(-7);
        assertEquals(2, menu.screen);
    }

    @Test
    public void test2SentRecordsGetTheirPlaceAndAreListed() throws Exception {
        // The places are 1 for 500 alone, 1 for 900 ahead of it, and 2 for 700 between them.
        assertEquals("O'rningiz: 1", sendRecord("Ali", 500).message);
        backToMenu();
        assertEquals("O'rningiz: 1", sendRecord("Bek", 900).message);
        backToMenu();
        assertEquals("O'rningiz: 2", sendRecord("Vali", 700).message);
        backToMenu();
        assertEquals(Arrays.asList("Bek::900::O'zbekiston::", "Vali::700::O'zbekiston::", "Ali::500::O'zbekiston::"),
                openWorldTable().table);
        backToMenu();
    }

    @Test
    public void test3ServerDownIsSaidOnBothScreens() throws Exception {
        server.destroy();
        // Waiting for the exit makes the fetch meet a closed port instead of a server that is
        // still shutting down.
        server.waitFor();
        assertEquals(WorldScoreScreen.NO_SERVER, openWorldTable().message);
        backToMenu();
        assertEquals(WorldScoreScreen.NO_SERVER, sendRecord("Guli", 300).message);
        backToMenu();
    }
}
