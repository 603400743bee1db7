import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The nine chapters and the multiplier, with the ball stepped as the run loop
 * does and the engine's own thread kept stopped.
 */
public class ChaptersTest {
    PinballCanvas table;
    Ball ball;

    @Before
    public void serve() throws Exception {
        table = Emulator.serve();
        ball = table.activeBall;
        // What the run loop does once the ball passes the gate.
        table.effects.start();
        table.ballInPlay = true;
    }

    private int pixel(int x, int y) {
        table.drawScene(table.backGraphics);
        int[] rgb = new int[1];
        table.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void arrowShowsAtTheChapterAndMovesOnWhenItsTargetIsHit() throws Exception {
        // The first chapter's arrow points right from 92,68 at the wall x = 120.
        assertEquals(0xc10e12, pixel(94, 68));
        // Another wall does not count.
        Emulator.place(table, 10, 170, -300, 0);
        assertTrue(Emulator.stepUntil(table, 10, () -> ball.velocityX > 0));
        assertEquals(0, table.effects.chapter);
        Emulator.place(table, 126, 70, -300, 0);
        assertTrue(Emulator.stepUntil(table, 10, () -> ball.velocityX > 0));
        assertEquals(1, table.effects.chapter);
        assertNotEquals(0xc10e12, pixel(94, 68));
        // The second points up from 148,139 at the target above it.
        assertEquals(0xc10e12, pixel(148, 137));
    }

    @Test
    public void topBankRaisesTheMultiplierUntilTheNextBall() throws Exception {
        for (int x = 65; x <= 93; x += 14) {
            Emulator.place(table, x, 30, 0, -200);
            assertTrue(Emulator.stepUntil(table, 10, () -> ball.velocityY > 0));
        }
        assertEquals(2, table.bonus.multiplier);
        // 40 for each of the first two targets, then 200 for the complete bank.
        assertEquals(280, table.scoreCounter.score);
        // A bumper kick now scores 20 twice over.
        Emulator.place(table, 23, 34, 0, -200);
        assertTrue(Emulator.stepUntil(table, 10, () -> ball.velocityY > 0));
        assertEquals(320, table.scoreCounter.score);
        Emulator.call(table, "serveBall");
        assertEquals(1, table.bonus.multiplier);
    }

    @Test
    public void aNewGameStartsAgainAtTheFirstChapter() {
        table.effects.chapter = 5;
        table.resetRound();
        assertEquals(0, table.effects.chapter);
    }
}
