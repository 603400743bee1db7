// Stand-in for the Nokia UI API class, which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A Canvas in full-screen mode, so the soft keys (-6 left, -7 right) reach keyPressed. */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
