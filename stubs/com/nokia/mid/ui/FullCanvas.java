package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's full-screen canvas, which the emulator lacks. It only puts the
 * canvas into full-screen mode, so the game draws on the whole 240x320 screen.
 */
public abstract class FullCanvas extends Canvas {

    /**
     * Commands can still be added here, unlike the Nokia class, whose addCommand throws.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
