/*
 * Splash screen that builds the game's screens and sounds on a background thread while drawing a
 * progress bar. run() calls advance() between steps. advance() blocks until the canvas is shown,
 * using the monitor flag that showNotify() and hideNotify() set, and then bumps progress and
 * repaints at once. When progress passes progressMax, paint() switches from the bar to the intro
 * image. After a pause, run() hands over to state 2.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash/loader screen. Loads image and audio resources on a background thread,
 * drawing a progress bar between resources, then switches to the next state.
 */
public class LoadingCanvas extends FullCanvas implements Runnable {
    public final Pinball midlet;
    public Font font;
    public int progressMax;
    public int barY;
    public int progress;
    public boolean loaded;
    /**
     * When set, the next advance() throws the sentinel exception so that run() quits without
     * showing an error.
     */
    public boolean aborted;
    public Image logo;
    public Image introImage;
    public Pinball game;

    public LoadingCanvas(Pinball midlet, Pinball game) {
        this.midlet = midlet;
        font = GameConstants.titleFont;
        progressMax = 36;
        progress = 0;
        loaded = false;
        aborted = false;
        this.game = game;
        try {
            logo = loadImage("/logo.png");
        } catch (Exception ev) {}
        // Registers itself in slot 0. run() clears this slot once loading ends.
        midlet.screens[0] = this;
        // The bar is drawn just above the logo's bottom edge.
        barY = logo.getHeight() - 1;
    }

    /** Load an image resource; failures are rethrown with the path appended. */
    public final Image loadImage(String path) throws Exception {
        Image image = null;
        // Collecting garbage first frees memory before each decode.
        System.gc();
        try {
            image = Image.createImage(path);
        } catch (Exception ev) {
            throw new Exception(ev.toString() + " " + path);
        }
        return image;
    }

    public final synchronized void setLoaded(boolean loaded) {
        this.loaded = loaded;
        // This wakes a loader thread parked in waitLoaded().
        notify();
    }

    /**
     * wait(0) waits with no timeout. The loop re-checks the flag, so only a true setLoaded()
     * releases it, and the method always returns true.
     */
    public final synchronized boolean waitLoaded(int millis) {
        while (!loaded) {
            try {
                wait(millis);
            } catch (InterruptedException ev) {}
        }
        return loaded;
    }

    /** Advance to next resource: wait until the canvas is visible, then repaint. */
    public final void advance() throws Exception {
        if (aborted) {
            // run() matches this message to tell an abort apart from a real failure.
            throw new Exception("qq123");
        }
        waitLoaded(0);
        // Polling also covers the gap before the platform reports the canvas as shown.
        while (!isShown()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ev) {}
        }
        progress++;
        repaint();
        // serviceRepaints() forces the bar to paint now rather than after the next slow load step.
        serviceRepaints();
    }

    /** Loads all game resources: screens, sounds, images, and music. */
    public final void run() {
        repaint();
        serviceRepaints();
        try {
            String name = midlet.getAppProperty("MIDlet-Name");
            advance();
            introImage = loadImage(game.imagePath("intro"));
            advance();
            // MenuCanvas loads images through game.loader, and clears it when first shown, so it
            // must be built while loading is still under way.
            midlet.screens[2] =
                new MenuCanvas(game, GameConstants.mainMenuItems);
            midlet.soundEnabled = true;
            advance();
            midlet.highScoreScreen = new HighScoreScreen(game);
            midlet.screens[5] = midlet.highScoreScreen;
            advance();
            // PinballCanvas is created and its level set up here, before it is placed in slot 1.
            midlet.engine = new PinballCanvas(game);
            midlet.screens[1] = midlet.engine;
            midlet.engine.initLevel();
            advance();
            midlet.screens[3] = new PagedTextScreen(game, "Help",
                GameConstants.boldFont, 0x433013, 0xc10e12,
                "Press <Left> or <3> to control the left flipper.\nPress <Right> or <8> to control the right flipper.\nPress <5> to shake the playfield.\nHOLD any other Alphanumeric Key to launch the ball. The longer the key is pressed, the stronger the shot will be.\nPress <#> to toggle the sounds on/off.\nAn ARROW points to one of the 9 chapters to the Book of the Dead. Hit this target and the location of the next chapter becomes visible to you. You must collect all 9 chapters to the book in order to complete the Necronomicon and earn an EXTRA BALL. You have 3 balls to start. The game ends when they all drain.\nIMPORTANT NOTE: Turn OFF the keypad tones in Profile on your phone to escape interruption of the music.\nContact Acme Mobile Support at: Support@acme.example.",
                GameConstants.plainFont, 0xd2a662, 0);
            ScrollTextScreen creditsScreen =
                new ScrollTextScreen(game, "Credits", GameConstants.creditsLines);
            midlet.screens[6] = creditsScreen;
            advance();
            midlet.screens[7] = new PagedTextScreen(game, "About",
                GameConstants.boldFont, 0x433013, 0xc10e12,
                (new StringBuffer()).append(name).append("\nVersion ").append(midlet.getAppProperty("MIDlet-Version")).append("\n").append("Game \251 2003 Acme Corp. Evil Dead and its related characters are trademarks of Lumen Studios and Sam Rivers, and licensed exclusively to Acme Corp. Acme, Acme Mobile and the respective logos are trademarks and/or registered trademarks of Acme Corp. All Rights Reserved.\n\n7-19575-73059-4").toString(),
                GameConstants.plainFont, 0xd2a662, 0);
            advance();
            midlet.screens[4] = new NameEntryCanvas(game);
            advance();
            midlet.sounds = new Sound[14];
            for (int index = 0; index < midlet.sounds.length; index++) {
                String path = "/mus" + index + ".ott";
                InputStream stream = getClass().getResourceAsStream(path);
                if (stream == null) {
                    throw new IOException("Music resource not found: " + path);
                }
                int byteValue;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // The whole resource is read byte by byte into memory, because Sound takes a byte
                // array.
                while ((byteValue = stream.read()) != -1) {
                    output.write(byteValue);
                }
                stream.close();
                output.close();
                midlet.sounds[index] = new Sound(output.toByteArray(), Sound.FORMAT_TONE);
                midlet.sounds[index].setSoundListener(game);
                advance();
            }
        } catch (Exception ev) {
            // Only real failures reach showError. Either way the method returns early, leaving
            // later screens unbuilt.
            if (!"qq123".equals(ev.getMessage())) {
                midlet.showError(ev);
            }
            return;
        }
        // Slots 2 to 7 get the game as command listener. Slot 1, the table, is skipped.
        for (int index = 2; index <= 7; index++) {
            midlet.screens[index].setCommandListener(game);
        }
        // Two repaints follow: first a full 100% bar, then, with progress past the maximum, the
        // intro image.
        progress = progressMax;
        repaint();
        serviceRepaints();
        progress = progressMax + 1;
        repaint();
        serviceRepaints();
        if (isShown()) {
            midlet.playSound(12, true);
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException ev) {}
        // A last wait until the canvas is visible. Its exception, including an abort, is ignored,
        // so the state change still happens.
        try {
            advance();
        } catch (Exception ev) {}
        midlet.setState((byte) 2);
        midlet.screens[0] = null;
    }

    public final void paint(Graphics g) {
        if (progress > progressMax) {
            g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            // For example, a width of 128 and progress 9 give a 31-pixel fill and a label of 25%.
            int barWidth = getWidth() * progress / progressMax - 1;
            String label = (new StringBuffer()).append("Loading ").append(100 * progress / progressMax).append("%").toString();
            int labelX = (getWidth() - font.stringWidth(label)) / 2;
            int labelHeight = font.getHeight() + 4;
            g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffffff);
            g.fillRect(0, barY - 1, getWidth(), labelHeight + 1);
            g.setColor(0x433013);
            g.drawRect(0, barY, getWidth() - 1, labelHeight);
            g.fillRect(0, barY, barWidth, labelHeight);
            g.setColor(0);
            g.setFont(GameConstants.labelFont);
            g.drawString("Exit", getWidth() - 2, getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            g.setFont(font);
            g.setColor(0xc10e12);
            // The label is drawn red everywhere, then redrawn brown clipped to the area right of
            // the fill. Text over the brown bar stays red, and text on white becomes brown.
            g.drawString(label, labelX, barY + 3, Graphics.TOP | Graphics.LEFT);
            g.setClip(barWidth, 0, getWidth(), getHeight());
            g.setColor(0x433013);
            g.drawString(label, labelX, barY + 3, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, getWidth(), getHeight());
        }
    }

    public final void keyPressed(int keyCode) {
        midlet.handleKey(keyCode);
        // The right soft key, matching the "Exit" label drawn bottom right.
        if (keyCode == KEY_SOFTKEY2) {
            midlet.exitGame();
        }
    }

    public final void hideNotify() {
        midlet.stopSoundIfCurrent(this);
        // Pauses the loader at its next advance() until the screen is shown again.
        setLoaded(false);
    }

    public final void showNotify() {
        setLoaded(true);
    }
}
