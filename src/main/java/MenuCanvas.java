/*
 * Main menu canvas. It draws right-aligned items over a background and moves the selection with
 * wrap-around between firstItem and lastItem. The FIRE key forwards selectCommand to the game. A
 * background thread steps the arrow animation every 100 ms and repaints only while the canvas is
 * visible. Item 3 shows the sound state, and LEFT or RIGHT on it toggles sound.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu screen. Shows scrollable menu items with an animated selection arrow.
 */
public class MenuCanvas extends Canvas implements GameConstants, Runnable {
    public Pinball game;
    public Font font;
    public int rowHeight;
    public int arrowWidth;
    public int arrowHeight;
    /**
     * The arrow image is a strip of three frames. This value picks the frame and runs 0 to 2.
     */
    public int arrowFrame;
    public String[] items;
    public Image background;
    public Image arrow;
    public int selected;
    public int firstItem;
    public int lastItem;
    /**
     * When true, item 0 is hidden from the selection range.
     */
    public boolean resetToTop;
    public boolean running;
    public boolean hidden;

    /**
     * Needs game.loader still set to load its images. showNotify() clears it, so build the menu
     * before it is first shown.
     */
    public MenuCanvas(Pinball game, String[] items) throws Exception {
        font = GameConstants.boldFont;
        arrowFrame = 2;
        running = true;
        hidden = true;
        this.game = game;
        this.items = items;
        background = game.loader.loadImage("/menu.png");
        arrow = game.loader.loadImage("/arr_m.png");
        arrowWidth = arrow.getWidth() / 3;
        arrowHeight = arrow.getHeight();
        addCommand(GameConstants.selectCommand);
        resetSelection(true);
        // Rows sit 2 pixels tighter than the font height.
        rowHeight = font.getHeight() - 2;
        new Thread(this).start();
    }

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont(font);
        for (int index = firstItem; index <= lastItem; index++) {
            String label = items[index];
            if (index == 3) {
                label = label + GameConstants.onOffLabels[game.soundEnabled ? 1 : 0];
            }
            if (index == selected) {
                label = label.toUpperCase();
                // The arrow sits just left of the upper-cased label. For example, a width of 128,
                // a label 50 wide and frames 10 wide put it at x 64.
                int arrowX = getWidth() - 4 - font.stringWidth(label) - arrowWidth;
                int arrowY = selected * rowHeight + (rowHeight - arrowHeight) / 2;
                g.setClip(arrowX, arrowY, arrowWidth, arrowHeight);
                // Clipping to one frame and shifting the strip left by arrowFrame widths shows
                // only the current frame.
                g.drawImage(arrow, arrowX - arrowFrame * arrowWidth, arrowY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
            }
            // Rows are placed by absolute index, so a hidden item 0 leaves its row empty.
            g.drawString(label, getWidth() - 2, 1 + (index * rowHeight), Graphics.TOP | Graphics.RIGHT);
        }
    }

    public final void keyPressed(int keyCode) {
        // A key the game handles globally is consumed here, with a repaint in case sound or
        // similar state changed.
        if (game.handleKey(keyCode)) {
            repaint();
            return;
        }
        int action = 0;
        try {
            // getGameAction throws for codes it does not know. Those keys leave action 0 and do
            // nothing.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException ev) {}
        switch (action) {
            case Canvas.DOWN:
                if (selected < lastItem) {
                    selected++;
                } else {
                    selected = firstItem;
                }
                repaint();
                break;
            case Canvas.UP:
                if (selected > firstItem) {
                    selected--;
                } else {
                    selected = lastItem;
                }
                repaint();
                break;
            case Canvas.LEFT:
            case Canvas.RIGHT:
                if (selected == 3) {
                    toggleSound();
                }
                break;
            case Canvas.FIRE:
                game.commandAction(GameConstants.selectCommand, this);
                break;
        }
    }

    public final void toggleSound() {
        if (game.soundEnabled) {
            // Sound that is playing is stopped before it is disabled.
            game.stopSound();
        }
        game.setSoundEnabled(!game.soundEnabled);
        repaint();
    }

    public final void resetSelection(boolean resetToTop) {
        this.resetToTop = resetToTop;
        if (resetToTop) {
            firstItem = 1;
            selected = 1;
            lastItem = items.length - 1;
        } else {
            firstItem = 0;
            selected = 0;
            lastItem = items.length - 1;
        }
    }

    public final void showNotify() {
        if (game.loader != null) {
            game.loader = null;
            System.gc();
        }
        hidden = false;
    }

    public final void hideNotify() {
        hidden = true;
        game.stopSoundIfCurrent(this);
    }

    public final void run() {
        while (running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ev) {}
            arrowFrame = (arrowFrame + 1) % 3;
            Thread.yield();
            // Animation frames advance even while hidden, but painting happens only when the
            // canvas is on screen.
            if (!hidden && isShown()) {
                repaint();
                serviceRepaints();
            }
        }
    }
}
