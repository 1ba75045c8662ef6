import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

/**
 * The world table, fetched from the score server that the WorldScore-URL property names. The
 * server answers one record "name::score::country::" a line, best first. GameLoop repaints it
 * while activeScreen is 2; any key returns to the main menu.
 */
public final class WorldScoreScreen extends FullCanvas implements Runnable {

    static final String NO_SERVER = "Server bilan aloqa yo'q";

    Crash240 midlet;
    /**
     * 1 is the menu's request for the table: the next paint starts the fetch and sets it to 0.
     */
    int mode;
    Vector table = new Vector();
    /**
     * What the screen says instead of the table while it waits or when the fetch failed.
     */
    String message;

    public WorldScoreScreen(Crash240 crash240) {
        midlet = crash240;
    }

    public void run() {
        try {
            String answer = request(midlet.getAppProperty("WorldScore-URL"), null);
            Vector lines = new Vector();
            int start = 0;
            // Only lines that end in '\n' are kept. Text after the last one is dropped, and an
            // empty answer gives an empty table.
            for (int end = answer.indexOf('\n'); end >= 0; end = answer.indexOf('\n', start)) {
                lines.addElement(answer.substring(start, end));
                start = end + 1;
            }
            // The table is built in a local Vector and swapped in whole, so paint never walks a
            // list that is still growing.
            table = lines;
            message = null;
        } catch (Exception e) {
            // The old table is kept; the message is drawn in its place.
            message = NO_SERVER;
        }
    }

    /**
     * Asks the score server: a GET, or a POST of data when it is given. Returns the answer.
     */
    static String request(String url, String data) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            if (data != null) {
                // Set while the connection is still being set up, before any data is written.
                connection.setRequestMethod(HttpConnection.POST);
                OutputStream out = connection.openOutputStream();
                out.write(data.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode() sends the request and waits. Anything but 200 is thrown to the
            // caller.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // Read byte by byte until -1, so the answer's length need not be known. The bytes are
            // decoded together, so a multi-byte UTF-8 letter is never split.
            for (int b = in.read(); b != -1; b = in.read()) {
                answer.write(b);
            }
            in.close();
            return new String(answer.toByteArray(), "UTF-8");
        } finally {
            // Closes the connection on every path, including a thrown error.
            connection.close();
        }
    }

    protected void paint(Graphics g) {
        // mode drops to 0 at once, so the repaints that come every 100 ms start only one fetch.
        if (mode == 1) {
            message = "Kuting...";
            mode = 0;
            new Thread(this).start();
        }
        g.drawImage(midlet.menu.menuBackground, 0, 0, 20);
        BitmapFont.drawText(g, "Dunyo achkosi", 120, 40, 20, BitmapFont.selectedFont);
        if (message != null) {
            BitmapFont.drawText(g, message, 120, 150, 20, BitmapFont.textFont);
        } else {
            for (int i = 0; i < table.size(); ++i) {
                String record = (String) table.elementAt(i);
                // Rows are 20 px apart from y 70. Every row needs three fields, each ended by
                // "::".
                BitmapFont.drawText(g, "" + (i + 1), 20, 70 + i * 20, 20, BitmapFont.labelFont);
                BitmapFont.drawText(g, Records.field(record, 0), 70, 70 + i * 20, 20, BitmapFont.textFont);
                BitmapFont.drawText(g, Records.field(record, 1), 130, 70 + i * 20, 20, BitmapFont.textFont);
                BitmapFont.drawText(g, Records.field(record, 2), 190, 70 + i * 20, 20, BitmapFont.textFont);
            }
        }
        BitmapFont.drawText(g, "#Orqa", 200, 290, 20, BitmapFont.textFont);
    }

    public void keyPressed(int keyCode) {
        midlet.menu.screen = 2;
        midlet.gameLoop.activeScreen = 0;
        midlet.display.setCurrent(midlet.menu);
    }
}
