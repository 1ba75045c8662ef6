import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menu's fonts. There is no font art, so each font draws with the device font in its own
 * colour. Text is centred on x, since the menus place their lines by their middle.
 */
public final class BitmapFont {

    static final BitmapFont menuFont = new BitmapFont(0xFFFFFF);
    static final BitmapFont selectedFont = new BitmapFont(0xFF3030);
    static final BitmapFont textFont = new BitmapFont(0xFFFFFF);
    static final BitmapFont labelFont = new BitmapFont(0xFFD040);
    static final BitmapFont darkFont = new BitmapFont(0x202020);

    int color;

    private BitmapFont(int color) {
        this.color = color;
    }

    static void drawText(Graphics g, String text, int x, int y, int anchor, BitmapFont font) {
        drawText(g, text, x, y, anchor, 0, font);
    }

    /**
     * The anchor's vertical part is kept and its horizontal part becomes HCENTER. spacing is the
     * extra gap between letters, which the device font does not take; every caller passes 0.
     */
    static void drawText(Graphics g, String text, int x, int y, int anchor, int spacing, BitmapFont font) {
        // Every font shares the small system font and differs only in colour, so both are set on
        // each call and no earlier call's colour carries over.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(font.color);
        // MIDP rejects an anchor with two horizontal parts, so LEFT and RIGHT are cleared before
        // HCENTER is added: 20 (TOP | LEFT) becomes TOP | HCENTER.
        g.drawString(text, x, y, (anchor & ~(Graphics.LEFT | Graphics.RIGHT)) | Graphics.HCENTER);
    }
}
