/*
 * Game-over screen that shows the player's score rank and current name with a blinking caret.
 * showResult() sets the rank text and score and starts a thread that toggles the caret every 500
 * ms. Digit and LEFT or RIGHT keys switch to a TextBox. Its OK button stores a trimmed, non-empty
 * name in game.playerName and returns here, and Cancel returns without any change.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * Custom name entry screen shown after the player finishes a game and earns a high score.
 * Uses a standard TextBox for actual input.
 */
public class NameEntryCanvas extends Canvas implements GameConstants, Runnable, CommandListener {
    public boolean running;
    public boolean cursorVisible;
    public TextBox nameBox;
    public Pinball game;
    public int score;
    public int centerX;
    public int cursorY;
    public String rank;

    public NameEntryCanvas(Pinball game) {
        this.game = game;
        addCommand(GameConstants.okCommand);
        addCommand(GameConstants.cancelCommand);
        addCommand(GameConstants.editCommand);
        // The TextBox has no title, allows at most 6 characters, and uses constraint 0, which
        // permits any text.
        nameBox = new TextBox(null, game.playerName, 6, 0);
        nameBox.addCommand(GameConstants.okCommand);
        nameBox.addCommand(GameConstants.cancelCommand);
        nameBox.setCommandListener(this);
        centerX = getWidth() / 2;
    }

    /** Show the result screen with the given rank placement and score. */
    public final void showResult(int rankIndex, int score) {
        // A rank index of 0 reads HIGHEST, and others are shown one-based, so index 2 reads #3.
        rank = (rankIndex == 0) ? "HIGHEST" : "#" + (rankIndex + 1);
        this.score = score;
        running = true;
        // A new blink thread starts on each call, while running is true.
        new Thread(this).start();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == nameBox) {
            if (command == GameConstants.okCommand) {
                String text = nameBox.getString().replace('\n', ' ').trim();
                nameBox.setString(text);
                if (text.length() == 0) {
                    // An empty name keeps the TextBox on screen so the player must type something.
                    return;
                }
                game.playerName = text;
                game.display.setCurrent(this);
            } else if (command == GameConstants.cancelCommand) {
                game.display.setCurrent(this);
            }
        }
    }

    public final void editName() {
        game.display.setCurrent(nameBox);
    }

    private final void drawLine(Graphics g, String text) {
        g.drawString(text, centerX, cursorY + 1, Graphics.HCENTER | Graphics.TOP);
        // Each line moves cursorY down by the current font's height. paint() relies on this to
        // stack the text.
        cursorY += g.getFont().getHeight();
    }

    public final void paint(Graphics g) {
        Font titleFont = GameConstants.boldFont;
        Font plainFont = GameConstants.plainFont;
        cursorY = 2;
        g.setColor(0xd2a662);
        g.fillRect(0, 0, getWidth(), titleFont.getHeight());
        g.setColor(0xc10e12);
        g.setFont(titleFont);
        drawLine(g, "GAME OVER");
        g.setColor(0xffff);
        g.fillRect(0, cursorY - 1, getWidth(), getHeight() - cursorY + 1);
        g.setColor(0x433013);
        g.setFont(plainFont);
        cursorY = cursorY + 4;
        drawLine(g, "Record Breaker!");
        drawLine(g, (new StringBuffer()).append("Score - ").append(score).append(".").toString());
        drawLine(g, "This is the");
        drawLine(g, (new StringBuffer()).append(rank).append(" score.").toString());
        drawLine(g, "Enter your name:");
        cursorY = cursorY + 4;
        g.setFont(titleFont);
        g.drawRect(10, cursorY, getWidth() - 20, titleFont.getHeight() + 2);
        cursorY = cursorY + 2;
        drawLine(g, game.playerName);
        // Steps back one line so the caret lines up with the name just drawn.
        cursorY = cursorY - titleFont.getHeight();
        if (cursorVisible) {
            // Half the name width from the centre is the right end of the centred name, where the
            // caret goes.
            int offset = titleFont.stringWidth(game.playerName) / 2;
            g.drawRect(centerX + offset, cursorY + 1, 1, titleFont.getHeight() - 1);
        }
        g.setColor(0);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        g.drawRect(0, titleFont.getHeight(), getWidth() - 1, 0);
    }

    public final void keyPressed(int keyCode) {
        if (game.handleKey(keyCode)) {
            return;
        }
        // Only digits and LEFT or RIGHT open the editor. Other keys are ignored.
        if ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == getKeyCode(LEFT) || keyCode == getKeyCode(RIGHT)) {
            editName();
        }
    }

    public final void hideNotify() {
        game.stopSoundIfCurrent(this);
    }

    public final void run() {
        while (running) {
            cursorVisible = !cursorVisible;
            try {
                Thread.sleep(500);
            } catch (InterruptedException ev) {}
            repaint();
        }
    }
}
