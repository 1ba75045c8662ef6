import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Sends a record to the score server and shows the player's name with the place the server gives
 * it, or the failure. GameLoop repaints it while activeScreen is 3; any key returns to the main
 * menu.
 */
public final class UploadScreen extends FullCanvas implements Runnable {

    Crash240 midlet;
    String data, name;
    /**
     * The send thread writes it and paint reads it; the game loop's repaint shows the change.
     */
    String message;

    public UploadScreen(Crash240 crash240) {
        midlet = crash240;
    }

    /**
     * Sends data, a record "name::score::country::", in a thread of its own.
     */
    void send(String data, String name) {
        this.data = data;
        this.name = name;
        message = "Yuborilmoqda...";
        // The HTTP request blocks until the server answers, so it runs in its own thread and
        // neither the game loop nor the key handling waits for it.
        new Thread(this).start();
    }

    public void run() {
        try {
            // The server's whole answer, trimmed, is shown as the place.
            message = "O'rningiz: " + WorldScoreScreen.request(midlet.getAppProperty("WorldScore-URL"), data).trim();
        } catch (Exception e) {
            // Any failure, including an answer other than 200, shows the no-server text.
            message = WorldScoreScreen.NO_SERVER;
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(midlet.menu.menuBackground, 0, 0, 20);
        BitmapFont.drawText(g, "Dunyo achkosi", 120, 40, 20, BitmapFont.selectedFont);
        BitmapFont.drawText(g, name, 120, 130, 20, BitmapFont.labelFont);
        BitmapFont.drawText(g, message, 120, 150, 20, BitmapFont.textFont);
        BitmapFont.drawText(g, "#Orqa", 200, 290, 20, BitmapFont.textFont);
    }

    public void keyPressed(int keyCode) {
        // Screen 2 is the main menu. activeScreen returns to 0 so the loop drives the menu again
        // instead of repainting this screen.
        midlet.menu.screen = 2;
        midlet.gameLoop.activeScreen = 0;
        midlet.display.setCurrent(midlet.menu);
    }
}
