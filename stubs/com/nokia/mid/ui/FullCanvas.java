// Stand-in for the Nokia UI API class, which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A Canvas in full-screen mode, so the soft keys reach keyPressed. */
public abstract class FullCanvas extends Canvas {
    /** The left soft key. */
    public static final int KEY_SOFTKEY1 = -6;
    /** The right soft key. */
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
