import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The upload screen. Only the members the menu uses for now.
 */
public final class UploadScreen extends FullCanvas {

    Crash240 midlet;

    public UploadScreen(Crash240 crash240) {
        midlet = crash240;
    }

    void send(String data, String name) {
    }

    protected void paint(Graphics g) {
    }
}
