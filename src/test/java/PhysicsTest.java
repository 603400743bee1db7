import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The table's rules, stepped substep by substep as the run loop does, with the engine's own thread
 * kept stopped (the table is never shown here).
 */
public class PhysicsTest {
    PinballCanvas table;

    @Before
    public void serve() throws Exception {
        table = Emulator.serve();
    }

    @Test
    public void wallsBounceByTheirForce() throws Exception {
        // The outer left wall has force 200: the speed across it is scaled by 200/256.
        Emulator.place(table, 10, 170, -300, 0);
        assertBounce(false, 200);
        // The top wall has force 256 and keeps the speed.
        Emulator.place(table, 100, 10, 0, -300);
        assertBounce(true, 256);
    }

    /**
     * Steps until the ball turns back along the axis, then checks the speed it leaves with: the
     * speed it came with, scaled by force/256, plus Ball.jitter. With j = 6 % of the scaled speed,
     * the jitter is j/2 less Java's signed remainder of a random int by j: from j/2 - (j - 1) up
     * to j/2 + (j - 1), about -3 % to +9 %.
     */
    private void assertBounce(boolean vertical, int force) throws Exception {
        Ball ball = table.activeBall;
        for (int i = 0; i < 10; i++) {
            // Gravity adds 5 to the vertical speed as the ball moves, before it meets the wall.
            int in = vertical ? ball.velocityY + 5 : ball.velocityX;
            Emulator.step(table);
            int out = vertical ? ball.velocityY : ball.velocityX;
            if (in < 0 && out > 0) {
                int scaled = -in * force / 256;
                int j = scaled * 6 / 100;
                assertTrue(in + " -> " + out, out >= scaled + j / 2 - (j - 1) && out <= scaled + j / 2 + (j - 1));
                return;
            }
        }
        throw new AssertionError("no bounce");
    }

    @Test
    public void slingshotFaceKicksTheBall() throws Exception {
        // The face from (56,156) to (38,118) has force 0: the ball's larger speed part becomes 400.
        Emulator.place(table, 53, 134, -200, 95);
        assertTrue(Emulator.stepUntil(table, 10, () -> table.activeBall.velocityX > 0));
        assertEquals(400, table.activeBall.velocityX);
        // A kick scores 20.
        assertEquals(20, table.scoreCounter.score);
    }

    @Test
    public void plungerShotIsStrongerTheLongerItWasPulled() throws Exception {
        int weak = shot(8);
        int strong = shot(26);
        assertTrue(weak + " " + strong, strong < weak && weak < 0);
    }

    private int shot(int pull) throws Exception {
        table.resetRound();
        // The served ball drops onto the plunger and comes to rest there.
        for (int i = 0; i < 200; i++) {
            Emulator.step(table);
        }
        assertEquals(0, table.activeBall.velocityY);
        table.plunger.pull = (byte) pull;
        table.plunger.launch();
        Emulator.step(table);
        return table.activeBall.velocityY;
    }

    @Test
    public void ceilingGateClosesTheLaneOnceTheBallIsInPlay() throws Exception {
        // Before play the ball passes the gate line at x = 132 from the lane.
        Emulator.place(table, 136, 8, -300, 0);
        for (int i = 0; i < 6; i++) {
            Emulator.step(table);
        }
        assertTrue(table.activeBall.posX < table.ceiling.posX);
        // In play it bounces back off the gate.
        table.ballInPlay = true;
        Emulator.place(table, 127, 8, 300, 0);
        for (int i = 0; i < 6; i++) {
            Emulator.step(table);
        }
        assertTrue(table.activeBall.velocityX < 0 && table.activeBall.posX < table.ceiling.posX);
    }

    @Test
    public void restingFlipperIsASlopeAndSwingingOneThrowsTheBall() throws Exception {
        Flipper left = table.flippers[0];
        Emulator.place(table, 66, 170, 0, 0);
        for (int i = 0; i < 40; i++) {
            Emulator.step(table);
        }
        // At rest it slopes down toward the middle, so the ball rolls that way.
        assertTrue("" + table.activeBall.velocityX, table.activeBall.velocityX > 0);
        left.setPressed(1);
        left.swing();
        assertTrue(Emulator.stepUntil(table, 4, () -> table.activeBall.velocityY < -200));
        left.swing();
        left.swing();
        assertEquals(2, left.angle);
        // Let go, it falls back.
        left.setPressed(0);
        left.swing();
        left.swing();
        assertEquals(0, left.angle);
        // A ball on the face near the tip, swung as the run loop swings (four substeps, then the
        // swing): the swing carries the face past the ball's centre, and the face still throws it.
        Emulator.place(table, 74, 179, 0, 0);
        left.setPressed(1);
        for (int frame = 0; frame < 3; frame++) {
            for (int i = 0; i < 4; i++) {
                Emulator.step(table);
            }
            left.swing();
        }
        assertTrue(table.activeBall.screenY + " " + table.activeBall.velocityY,
                table.activeBall.screenY < 175 && table.activeBall.velocityY < -200);
        // Let go of a raised flipper over a ball rising just below its rest face, three quarters
        // out: the falling face lands on the ball's centre, and it bounces the ball down below it.
        Flipper right = table.flippers[1];
        right.setPressed(1);
        right.swing();
        right.setPressed(0);
        Ball ball = table.activeBall;
        ball.posX = right.posX + (Flipper.tips[0][0] * -3 << 8) / 4;
        ball.posY = right.posY + (Flipper.tips[0][1] * 3 << 8) / 4 + 110;
        ball.velocityX = 0;
        ball.velocityY = -100;
        ball.updateCells();
        right.swing();
        Emulator.step(table);
        long up = (long) (right.endPoint.posX - right.posX) * (ball.posY - right.posY)
                - (long) (right.endPoint.posY - right.posY) * (ball.posX - right.posX);
        assertTrue(up + " " + ball.velocityY, up < 0 && ball.velocityY > 0);
    }

    @Test
    public void ballBelowTheFlippersIsSavedForFiveSecondsThenLost() throws Exception {
        table.ballInPlay = true;
        table.frameTime = System.currentTimeMillis();
        table.playStartTime = table.frameTime - 1000;
        Emulator.place(table, 81, 195, 0, 100);
        Emulator.step(table);
        assertEquals(2, table.hitResult);
        assertTrue(table.activeBall.velocityY < 0);
        table.playStartTime = table.frameTime - 6000;
        Emulator.place(table, 81, 195, 0, 100);
        Emulator.step(table);
        assertEquals(13, table.hitResult);
        assertEquals("Ball lost", table.message);
    }
}
