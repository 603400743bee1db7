/*
 * Drives the real MIDlet end to end through the headless host that Emulator.start shares across
 * the test JVM, with menu commands, key events and the engine's own thread running, rather than
 * stepping physics by hand. The tests share that one MIDlet, so their order matters: a_ expects
 * the start-up menu still in front, and c_ stores a high score that it then reloads. startGame and
 * endGame wrap a full game: endGame empties the ball counter, drops the ball at the drain and
 * waits for the game-over hold before pressing the left soft key.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order makes a_ run first, while the menu shown at start-up is still in front.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest {
    /**
     * Upper bound in ms for every wait on the emulator's own threads.
     */
    private static final long WAIT = 20000;
    private static Pinball pinball;

    @BeforeClass
    public static void startMidlet() throws Exception {
        pinball = Emulator.start();
    }

    private static void waitFront(String what, Displayable screen) throws InterruptedException {
        Emulator.waitFor(what + " in front", () -> Emulator.current() == screen, WAIT);
    }

    /** Starts a game from the menu, or keeps the one on the table, and waits until it runs. */
    private static PinballCanvas startGame() throws InterruptedException {
        // State 1 means a game is already on the table, as the end of this method asserts;
        // otherwise menu entry 1 is selected and fired as its soft key would.
        if (pinball.state != 1) {
            waitFront("the menu", pinball.screens[2]);
            ((MenuCanvas) pinball.screens[2]).selected = 1;
            Emulator.command(GameConstants.selectCommand);
        }
        PinballCanvas engine = pinball.engine;
        waitFront("the table", engine);
        // Until the engine is unpaused and its intro offset reaches 0, a ball placed by the test
        // is not yet being stepped.
        Emulator.waitFor("the engine running", () -> !engine.paused && engine.introOffset == 0, WAIT);
        assertEquals(1, pinball.state);
        return engine;
    }

    /** Drops the last ball into the drain with the given points added to the score. */
    private static void loseLastBall(PinballCanvas engine, int points) {
        // The writes are made under the engine's lock so they land together.
        synchronized (engine) {
            // Zeroing both the total and the shown value of the ball counter makes the ball about
            // to drain the last one.
            engine.ballCounter.score = 0;
            engine.ballCounter.count = 0;
            engine.scoreCounter.add(points);
            // Screen point 166,200 at rest, in the drain.
            Emulator.place(engine, 166, 200, 0, 0);
        }
    }

    /** Loses the last ball with the given score, waits for the game-over pause and presses the left soft key. */
    private static int endGame(PinballCanvas engine, int points) throws InterruptedException {
        loseLastBall(engine, points);
        // The left soft key, code -6, is pressed only once the engine is paused and the hold has
        // timed out.
        Emulator.waitFor("the game-over pause", () -> engine.paused && engine.holdTimedOut, WAIT);
        Emulator.key(-6);
        // The score read after the key: the added points plus whatever the game had already
        // scored.
        return engine.scoreCounter.score;
    }

    @Test
    public void a_loaderBuildsEveryScreen() {
        assertEquals(2, pinball.state);
        assertSame(pinball.screens[2], Emulator.current());
        // The loader builds screens 2 to 7; screen 1 is the engine itself, checked below.
        for (int i = 2; i <= 7; i++) {
            assertNotNull("screen " + i, pinball.screens[i]);
        }
        assertNotNull(pinball.engine);
        assertSame(pinball.engine, pinball.screens[1]);
        assertSame(pinball.highScoreScreen, pinball.screens[5]);
        assertTrue(pinball.screens[4] instanceof NameEntryCanvas);
    }

    @Test
    public void b_soundTogglesFromTheMenu() throws Exception {
        MenuCanvas menu = (MenuCanvas) pinball.screens[2];
        waitFront("the menu", menu);
        menu.selected = 3;
        boolean on = pinball.soundEnabled;
        Emulator.command(GameConstants.selectCommand);
        assertEquals(!on, pinball.soundEnabled);
        Emulator.command(GameConstants.selectCommand);
        assertEquals(on, pinball.soundEnabled);
        // Besides the select command, LEFT, RIGHT and # (code 35) each toggle sound on entry 3;
        // key events pass through the host's threads, so the test waits instead of asserting at
        // once.
        Emulator.key(menu.getKeyCode(Canvas.LEFT));
        Emulator.waitFor("LEFT to toggle sound", () -> pinball.soundEnabled != on, WAIT);
        Emulator.key(menu.getKeyCode(Canvas.RIGHT));
        Emulator.waitFor("RIGHT to toggle sound back", () -> pinball.soundEnabled == on, WAIT);
        Emulator.key(35);
        Emulator.waitFor("# to toggle sound", () -> pinball.soundEnabled != on, WAIT);
        Emulator.key(35);
        Emulator.waitFor("# to toggle sound back", () -> pinball.soundEnabled == on, WAIT);
        // The toggles must neither move the selection nor leave the menu.
        assertEquals(3, menu.selected);
        assertEquals(2, pinball.state);
    }

    @Test
    public void c_qualifyingScoreIsStoredUnderTheEnteredName() throws Exception {
        // 4000 points is expected to qualify for the table; d_ checks this with findInsertIndex.
        int score = endGame(startGame(), 4000);
        NameEntryCanvas entry = (NameEntryCanvas) pinball.screens[4];
        waitFront("the name entry", entry);
        assertEquals(4, pinball.state);
        TextBox box = entry.nameBox;
        Emulator.command(GameConstants.editCommand);
        waitFront("the name box", box);
        String before = pinball.playerName;
        // An empty or whitespace-only name is refused: the box stays in front and the stored name
        // is unchanged, and the sleep gives a wrong screen switch time to show.
        for (String blank : new String[] { "", "  \n " }) {
            box.setString(blank);
            Emulator.command(GameConstants.okCommand);
            Thread.sleep(300);
            assertSame("blank name '" + blank + "'", box, Emulator.current());
            assertEquals(before, pinball.playerName);
        }
        box.setString("Tester");
        Emulator.command(GameConstants.okCommand);
        waitFront("the name entry again", entry);
        assertEquals("Tester", pinball.playerName);

        // Here table is the high-score screen.
        HighScoreScreen table = pinball.highScoreScreen;
        Emulator.command(GameConstants.okCommand);
        waitFront("the high scores", table);
        assertEquals(5, pinball.state);
        // highlightIndex is the row the new score went into; a negative value means none.
        int index = table.highlightIndex;
        assertTrue("highlight " + index, index >= 0);
        assertEquals("Tester", HighScoreScreen.names[index]);
        assertEquals(score, table.scores[index]);
        Emulator.command(GameConstants.okCommand);
        waitFront("the menu", pinball.screens[2]);
        assertEquals(2, pinball.state);

        // A new game leaves the entry alone; overwriting the name in memory and building a fresh
        // screen then reads "Tester" back from the record store, so it was saved.
        startGame();
        assertEquals("Tester", HighScoreScreen.names[index]);
        assertEquals(score, table.scores[index]);
        HighScoreScreen.names[index] = "Other";
        HighScoreScreen reloaded = new HighScoreScreen(pinball);
        assertEquals("Tester", HighScoreScreen.names[index]);
        assertEquals(score, reloaded.scores[index]);
    }

    @Test
    public void d_cancelledNameEntryLeavesTheTableUnchanged() throws Exception {
        HighScoreScreen table = pinball.highScoreScreen;
        PinballCanvas engine = startGame();
        // Copies taken before the game, to compare after the cancel both in memory and as
        // reloaded.
        int[] scores = table.scores.clone();
        String[] names = HighScoreScreen.names.clone();
        int score = endGame(engine, 4000);
        // The score must qualify, or no name entry would appear to cancel.
        assertTrue(table.findInsertIndex(score) >= 0);
        waitFront("the name entry", pinball.screens[4]);
        Emulator.command(GameConstants.cancelCommand);
        waitFront("the menu", pinball.screens[2]);
        assertEquals(2, pinball.state);
        assertArrayEquals(scores, table.scores);
        assertArrayEquals(names, HighScoreScreen.names);
        assertArrayEquals(scores, new HighScoreScreen(pinball).scores);
    }

    @Test
    public void e_nonQualifyingScoreGoesStraightToTheMenu() throws Exception {
        int[] scores = pinball.highScoreScreen.scores.clone();
        // A score of 0 does not qualify, so the game goes straight to the menu and the table is
        // unchanged.
        assertEquals(0, endGame(startGame(), 0));
        waitFront("the menu", pinball.screens[2]);
        assertEquals(2, pinball.state);
        assertArrayEquals(scores, pinball.highScoreScreen.scores);
    }

    @Test
    public void f_textScreenShowsShortTextAndCutsAWordWiderThanTheScreen() throws Exception {
        // The short text fits one page, so DOWN leaves the first line at 0, and painting onto an
        // image must not throw.
        PagedTextScreen screen = new PagedTextScreen(pinball, "About", GameConstants.boldFont, 0, 0,
                "Version 1.0", GameConstants.plainFont, 0, 0);
        Emulator.display().setCurrent(screen);
        waitFront("the short text", screen);
        Emulator.key(screen.getKeyCode(Canvas.DOWN));
        assertEquals(0, screen.firstLine);
        screen.paint(Image.createImage(screen.width, screen.height).getGraphics());

        // A word wider than the screen must be cut so that every line fits within width - 4, and
        // the lines joined without spaces give back the whole text.
        String word = "Support@acme.example.Support@acme.example.Support@acme.example";
        String text = "Mail " + word + " now";
        screen = new PagedTextScreen(pinball, "Help", GameConstants.boldFont, 0, 0, text,
                GameConstants.plainFont, 0, 0);
        StringBuffer joined = new StringBuffer();
        for (String line : screen.lines) {
            assertTrue(line, GameConstants.plainFont.stringWidth(line) <= screen.width - 4);
            joined.append(line);
        }
        assertEquals(text.replace(" ", ""), joined.toString().replace(" ", ""));
        // Puts the menu back in front for the tests that follow.
        Emulator.display().setCurrent(pinball.screens[2]);
        waitFront("the menu", pinball.screens[2]);
    }

    @Test
    public void g_tableShownAgainJustBeforeItsThreadSleepsRunsOn() throws Exception {
        PinballCanvas engine = startGame();
        Thread thread = pinball.gameThread;
        loseLastBall(engine, 0);
        // In the game-over hold the run loop takes no lock until it sleeps on a pause.
        Emulator.waitFor("the game-over hold", () -> engine.holdStartTime != 0, WAIT);
        // Holding the engine's lock stops the run loop, BLOCKED on entry to its sleep, while the
        // table is paused and startGameThread is called as when the table is shown again.
        synchronized (engine) {
            // Hidden, and shown again while the run loop waits to enter its sleep.
            engine.paused = true;
            Emulator.waitFor("the run loop at its sleep", () -> thread.getState() == Thread.State.BLOCKED
                    && "sleep".equals(thread.getStackTrace()[0].getMethodName()), WAIT);
            pinball.startGameThread();
        }
        // The hold can only time out if the run loop carries on after that call.
        Emulator.waitFor("the hold to run out", () -> engine.holdTimedOut, WAIT);
        Emulator.key(-6);
        waitFront("the menu", pinball.screens[2]);
    }
}
