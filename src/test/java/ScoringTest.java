/*
 * Each test takes a table from Emulator.serve, sets the ball's position and speed with
 * Emulator.place, steps it substep by substep or ticks the table, then checks the score, message,
 * figure state and light counters. Because the @Before method serves a table before every test, no
 * state carries between tests. captureAt finds a scoring light by its sprite's screen position,
 * and icons counts ball icons by reading pixels from the back buffer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The scoring objects, hit by a ball stepped as the run loop does, with the engine's own thread
 * kept stopped.
 */
public class ScoringTest {
    PinballCanvas table;
    Ball ball;

    @Before
    public void serve() throws Exception {
        table = Emulator.serve();
        ball = table.activeBall;
    }

    /**
     * Scans only the first collidableCount entries and returns the first Capture whose sprite sits
     * at exactly (x, y); if none matches, the test fails here rather than later on a null.
     */
    private Capture captureAt(int x, int y) {
        for (int i = 0; i < table.collidableCount; i++) {
            if (table.collidables[i] instanceof Capture && ((Capture) table.collidables[i]).sprite.x == x
                    && ((Capture) table.collidables[i]).sprite.y == y) {
                return (Capture) table.collidables[i];
            }
        }
        throw new AssertionError("no capture at " + x + "," + y);
    }

    /**
     * Sends the ball up at speed 200 into the bumper and fails unless it turns downward within 10
     * substeps.
     */
    private void hitBumper() throws Exception {
        Emulator.place(table, 23, 34, 0, -200);
        assertTrue(Emulator.stepUntil(table, 10, () -> ball.velocityY > 0));
    }

    @Test
    public void bumperKicksLightsAndCountsMoreWhileLit() throws Exception {
        Sprite light = captureAt(15, 16).sprite;
        hitBumper();
        // A kick: the speed is raised to 400 and scores 20; the bumper lights.
        assertEquals(400, ball.velocityY);
        assertEquals(20, table.scoreCounter.score);
        assertTrue(light.hits > 0);
        // Hit again while lit: 100 and the first figure comes out.
        hitBumper();
        // The running total: 20 from the first kick plus 100 while lit gives 120.
        assertEquals(120, table.scoreCounter.score);
        assertEquals(0, table.moveState);
        // Once more: 500, "Join us!" and the second figure.
        hitBumper();
        // 120 plus 500 gives 620.
        assertEquals(620, table.scoreCounter.score);
        assertEquals("Join us!", table.message);
        assertEquals(1, table.moveState);
        // Two ticks are enough for the bumper light to go out.
        Emulator.tick(table);
        Emulator.tick(table);
        assertEquals(0, light.hits);
        // The shown score rolls up to the total.
        int shown = table.scoreCounter.count;
        // count is the shown score, separate from score. One tick raises it, and after 100 more it
        // has stopped exactly at the total rather than passing it.
        table.scoreCounter.tick();
        assertTrue(table.scoreCounter.count > shown);
        for (int i = 0; i < 100; i++) {
            table.scoreCounter.tick();
        }
        assertEquals(620, table.scoreCounter.count);
    }

    @Test
    public void targetsDropAndACompleteBankScoresThenComesBack() throws Exception {
        // The bank is reached through a target's listener; the cast fails if that listener is not
        // a TargetBank.
        TargetBank bank = (TargetBank) table.targets[4].listener;
        Emulator.place(table, 129, 58, 0, -200);
        assertTrue(Emulator.stepUntil(table, 10, () -> ball.velocityY > 0));
        assertEquals(40, table.scoreCounter.score);
        assertTrue(bank.targets[0].body.hits > 0);
        // A fallen target lets the ball pass.
        Emulator.place(table, 129, 58, 0, -200);
        // The same start as the first hit: the fallen target no longer stops the ball, so it rises
        // above y 44 and the score stays 40.
        assertTrue(Emulator.stepUntil(table, 30, () -> ball.screenY < 44));
        assertEquals(40, table.scoreCounter.score);
        // The last target completes the bank: 200.
        Emulator.place(table, 147, 58, 0, -200);
        assertTrue(Emulator.stepUntil(table, 10, () -> ball.velocityY > 0));
        assertEquals(240, table.scoreCounter.score);
        assertTrue(bank.completed);
        // Twelve ticks raise the completed bank again: its flag clears and its targets' hit counts
        // return to 0.
        for (int i = 0; i < 12; i++) {
            Emulator.tick(table);
        }
        assertFalse(bank.completed);
        assertEquals(0, bank.targets[0].body.hits);
        assertEquals(0, bank.targets[1].body.hits);
    }

    @Test
    public void rolloverCountsOnceEachPass() throws Exception {
        Emulator.place(table, 12, 57, 300, 0);
        assertTrue(Emulator.stepUntil(table, 20, () -> ball.screenX > 31));
        assertEquals(2000, table.scoreCounter.score);
        assertEquals("You have awakened us from our ancient slumber.", table.message);
        // The way back crosses the rollover again and adds another 2000, so each pass counts
        // whichever way it goes.
        Emulator.place(table, 32, 57, -300, 0);
        assertTrue(Emulator.stepUntil(table, 20, () -> ball.screenX < 13));
        assertEquals(4000, table.scoreCounter.score);
    }

    @Test
    public void saucerCatchesHoldsAndKicksOutThenTheThirdFigureStartsMultiball() throws Exception {
        Emulator.place(table, 21, 64, 0, 100);
        assertTrue(Emulator.stepUntil(table, 20, () -> table.scoreCounter.score > 0));
        assertEquals(5000, table.scoreCounter.score);
        assertEquals("You have pretty skin. Give it to us!", table.message);
        assertEquals(2, table.moveState);
        for (int i = 0; i < 50; i++) {
            Emulator.step(table);
        }
        // After 50 substeps the held ball still sits in the saucer, one pixel below where it was
        // placed.
        assertEquals(21, ball.screenX);
        assertEquals(65, ball.screenY);
        // The saucer releases the ball after HOLD_TICKS ticks, and the next substep kicks it out:
        // 5000 plus 1000 gives 6000.
        for (int i = 0; i < Saucer.HOLD_TICKS; i++) {
            Emulator.tick(table);
        }
        Emulator.step(table);
        // The kick out scores 1000 and sends the ball right.
        assertEquals(6000, table.scoreCounter.score);
        assertTrue(ball.velocityX > 0);
        // The third figure, hit, scores 6000 and starts multiball.
        Emulator.place(table, table.moveX + 8, table.moveY + 8, 0, 0);
        Emulator.call(table, "applyMove");
        assertEquals(12000, table.scoreCounter.score);
        assertEquals("MULTIBALL!!!", table.message);
        assertEquals(3, table.ballStage);
        // Three balls are in play until two are lost.
        table.ballInPlay = true;
        table.frameTime = System.currentTimeMillis();
        // Balls 1 and 2 are each made active and dropped below the flippers. Each is lost at once,
        // and ballStage falls from 3 to 1 while ball 0 stays live.
        for (int i = 1; i < 3; i++) {
            table.activeBall = table.balls[i];
            Emulator.place(table, 81, 195, 0, 100);
            Emulator.step(table);
            assertFalse(table.balls[i].live);
        }
        assertEquals(1, table.ballStage);
        assertTrue(table.balls[0].live);
    }

    @Test
    public void ballIconsShowTheBallsLeft() {
        assertEquals(2, icons());
        table.ballCounter.decrement();
        assertEquals(1, icons());
    }

    /**
     * Redraws the whole scene, takes the desk colour at (169, 95), then tests four slots down x
     * 169, spaced by the ball image's width plus 3. With a width of 5, these are y 100, 108, 116
     * and 124. Each slot that differs from the desk counts as one icon.
     */
    private int icons() {
        table.redrawNeeded = true;
        table.drawScene(table.backGraphics);
        int[] desk = new int[1];
        int[] pixel = new int[1];
        table.backBuffer.getRGB(desk, 0, 1, 169, 95, 1, 1);
        int count = 0;
        for (int j = 0; j < 4; j++) {
            table.backBuffer.getRGB(pixel, 0, 1, 169, 100 + (table.ballImage.getWidth() + 3) * j, 1, 1);
            if (pixel[0] != desk[0]) {
                count++;
            }
        }
        return count;
    }
}
