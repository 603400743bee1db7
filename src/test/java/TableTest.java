import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The table played by its keys, with the engine's thread running in real time.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableTest {
    static Pinball pinball;
    static PinballCanvas table;

    @BeforeClass
    public static void newGame() throws Exception {
        pinball = Emulator.start();
        table = pinball.engine;
        Emulator.command(GameConstants.selectCommand);
                Emulator.waitFor("the table", () -> Emulator.current() == table && pinball.gameThread != null, 5000);
        // '*' only closes the start hint.
        Emulator.key(42);
        Emulator.waitFor("the ball to rest on the plunger", TableTest::restsOnPlunger, 5000);
    }

    /** The ball lies still on the plunger; a ball just served stands still above it, and a shot is lost then. */
    static boolean restsOnPlunger() {
        return table.activeBall.velocityY == 0 && table.activeBall.screenY == 50;
    }

    @Test
    public void a_launchKeyShootsTheBallIntoPlay() throws Exception {
        // A shot can fall back down the lane now and then, as on a real table: then shoot again.
        for (int shot = 0; shot < 5 && !table.ballInPlay; shot++) {
            Emulator.waitFor("the ball at rest", TableTest::restsOnPlunger, 5000);
            if (table.activeBall.screenX != 166) {
                // Fallen back off the lane's middle, from where few shots get round the top: the
                // ball is put back where it is served.
                Emulator.place(table, 166, 45, 0, 0);
                Emulator.waitFor("the ball at rest", TableTest::restsOnPlunger, 5000);
            }
            // Held until the pull is full and the plunger fires by itself, however slow the frames
            // run; a release in the frame between that and the shot would call the shot off.
            Emulator.display().keyPressed(50);
            assertTrue("the shot", Emulator.waitUntil(() -> table.activeBall.screenY < 40, 3000));
            Emulator.display().keyReleased(50);
            Emulator.waitUntil(() -> table.ballInPlay, 3000);
        }
        assertTrue(table.ballInPlay);
        assertTrue(table.activeBall.screenX < 132);
    }

    @Test
    public void b_flipperKeysSwingTheFlippers() throws Exception {
        int left = table.getKeyCode(Canvas.LEFT);
        Emulator.display().keyPressed(left);
        Emulator.waitFor("the left flipper up", () -> table.flippers[0].angle == 2, 2000);
        assertEquals(0, table.flippers[1].angle);
        Emulator.display().keyReleased(left);
        Emulator.waitFor("the left flipper down", () -> table.flippers[0].angle == 0, 2000);
        Emulator.display().keyPressed(56);
        Emulator.waitFor("the right flipper up", () -> table.flippers[1].angle == 2, 2000);
        Emulator.display().keyReleased(56);
        Emulator.waitFor("the right flipper down", () -> table.flippers[1].angle == 0, 2000);
    }

    @Test
    public void c_fiveKicksTheTableAtMostOnceInTwoSeconds() throws Exception {
        long before = table.lastLaunchTime;
        Emulator.key(53);
        Emulator.waitFor("the kick", () -> table.lastLaunchTime > before && table.plungerCharge == -1, 2000);
        long kick = table.lastLaunchTime;
        Emulator.key(53);
        Thread.sleep(200);
        assertEquals(kick, table.lastLaunchTime);
    }

    @Test
    public void d_lostBallScrollsAndTheNextIsServed() throws Exception {
        int balls = table.ballCounter.count;
        synchronized (table) {
            table.playStartTime = 0;
            Emulator.place(table, 166, 200, 0, 0);
        }
        Emulator.waitFor("Ball lost", () -> "Ball lost".equals(table.message), 2000);
        Emulator.waitFor("the next ball", () -> table.ballCounter.count == balls - 1 && !table.ballInPlay, 10000);
        assertEquals(166, table.activeBall.screenX);
    }

    @Test
    public void e_theNinthChapterThroughTheSaucerAwardsAnExtraBall() throws Exception {
        // Paused in the menu with chapters 1 to 8 collected, the ball is put above the saucer.
        long pressed = System.currentTimeMillis();
        Emulator.key(-6);
        Emulator.waitFor("the game paused", () -> table.pauseStartTime >= pressed
                && pinball.gameThread.getState() == Thread.State.WAITING, 5000);
        table.effects.chapter = 8;
        Emulator.place(table, 21, 64, 0, 100);
        int balls = table.ballCounter.count;
        // Continue: the ball enters play and drops into the saucer, the ninth chapter.
        ((MenuCanvas) pinball.screens[2]).selected = 0;
        Emulator.command(GameConstants.selectCommand);
        Emulator.waitFor("the extra-ball message", () -> table.message
                == "NECRONOMICON! The Book of the Dead has awarded you an EXTRA BALL.", 5000);
        // The saucer kicks the ball out, and once the message has scrolled the run loop adds the ball.
        Emulator.waitFor("the extra ball", () -> table.ballCounter.count == balls + 1, 15000);
        assertTrue(table.ballInPlay);
        assertEquals(null, table.saucer.held);
    }
}
