import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The world score screen. Only the members the menu uses for now.
 */
public final class WorldScoreScreen extends FullCanvas {

    Crash240 midlet;
    int mode;

    public WorldScoreScreen(Crash240 crash240) {
        midlet = crash240;
    }

    protected void paint(Graphics g) {
    }
}
