import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A flipper on a fixed pivot (fixed point). While its key is held it swings up one of its three
 * angles a frame, and back down when the key is let go. Swinging up, it throws the ball off its
 * face; swinging down onto a ball under it, it bounces the ball down; at rest it is a slope the ball
 * rolls off.
 */
public class Flipper extends PhysicsBody implements Renderable {
    /** Tip of the left flipper in screen pixels from the pivot, from rest (0) to up (2); the right one is mirrored. */
    public static final int[][] tips = { { 19, 7 }, { 20, 0 }, { 19, -7 } };
    public final boolean left;
    public int angle;
    public int pressed;
    public boolean rising;

    public Flipper(PinballCanvas table, int x, int y) {
        super(table, x, y, x, y, table.toFixed(3), 128);
        // The left flipper's pivot lies left of the table's centre.
        left = x < 0;
        setAngle(0);
    }

    private final void setAngle(int newAngle) {
        angle = newAngle;
        endPoint.posX = posX + table.toFixed(left ? tips[angle][0] : -tips[angle][0]);
        endPoint.posY = posY + table.toFixed(tips[angle][1]);
        table.addToDrawQueue(this);
    }

    public final void setPressed(int pressed) {
        this.pressed = pressed;
    }

    /** Moves one angle toward up while pressed, else toward rest; rising stays set for the frame after an upward move. */
    public final void swing() {
        int target = pressed > 0 ? 2 : 0;
        rising = angle < target;
        if (angle != target) {
            setAngle(rising ? angle + 1 : angle - 1);
            for (int i = 0; !rising && i < table.balls.length; i++) {
                if (table.balls[i].live) {
                    pushUnder(table.balls[i]);
                }
            }
        }
    }

    /**
     * Sets a ball that lay below the face one angle up, and that the face has just swung down onto
     * or past, below the face; the ball leaves at least as fast as the face. Beyond either end of
     * the face only a ball that the end now touches counts.
     */
    private final void pushUnder(Ball ball) {
        if (!near(ball) || side(angle + 1, ball) >= 0) {
            return;
        }
        int dx = endPoint.posX - posX;
        int dy = endPoint.posY - posY;
        // The face's downward normal, as long as the flipper.
        int normalX = left ? -dy : dy;
        int normalY = left ? dx : -dx;
        int length = table.distance(dx, dy);
        long across = (long) normalX * (ball.posX - nearX) + (long) normalY * (ball.posY - nearY);
        boolean end = nearX == posX && nearY == posY || nearX == endPoint.posX && nearY == endPoint.posY;
        if (end ? table.distance(ball.posX - nearX, ball.posY - nearY) < radius + ball.radius : across / length < radius + ball.radius) {
            setOff(ball, normalX, normalY, length, across);
            push(ball, normalX, normalY, length);
        }
    }

    /** Which side of the face at the given angle the ball's centre lies on: above if positive, below if negative. */
    private final long side(int faceAngle, Ball ball) {
        int[] tip = tips[faceAngle];
        return (left ? tip[1] : -tip[1]) * (long) (ball.posX - posX) - tip[0] * (long) (ball.posY - posY);
    }

    /**
     * Moves the ball along the face's normal (as long as the flipper) until it lies the two radii
     * off the face on the normal's side; across is the normal times the ball's offset from the face.
     */
    private final void setOff(Ball ball, int normalX, int normalY, int length, long across) {
        int move = radius + ball.radius - (int) (across / length);
        ball.posX += normalX * move / length;
        ball.posY += normalY * move / length;
        ball.updateCells();
    }

    /**
     * The face moves faster further out: 200 at the pivot up to 600 at the tip. The ball's speed
     * along the normal (as long as the flipper) becomes at least the face's, its speed along the
     * face stays. False if the ball was already as fast.
     */
    private final boolean push(Ball ball, int normalX, int normalY, int length) {
        int push = 200 + 400 * table.distance(nearX - posX, nearY - posY) / length;
        int speed = (ball.velocityX * normalX + ball.velocityY * normalY) / length;
        if (speed >= push) {
            return false;
        }
        ball.velocityX += normalX * (push - speed) / length;
        ball.velocityY += normalY * (push - speed) / length;
        return true;
    }

    public final int collide() {
        Ball ball = PinballCanvas.getActiveBall(table);
        if (!near(ball)) {
            return 0;
        }
        int dx = endPoint.posX - posX;
        int dy = endPoint.posY - posY;
        // The face's upward normal, as long as the flipper.
        int normalX = left ? dy : -dy;
        int normalY = left ? -dx : dx;
        // Only a ball above the face, or one the rising face has just swept past, is thrown.
        long across = (long) normalX * (ball.posX - nearX) + (long) normalY * (ball.posY - nearY);
        boolean above = across >= 0;
        if (rising) {
            int length = table.distance(dx, dy);
            if (!above) {
                // This frame's swing may have carried the face onto or past the centre of a ball
                // that lay above the face one angle down: the face takes that ball up and sets it
                // on top.
                above = side(angle - 1, ball) >= 0;
                if (above) {
                    setOff(ball, normalX, normalY, length, across);
                }
            }
            if (above) {
                return push(ball, normalX, normalY, length) ? 6 : 0;
            }
        }
        return super.collide();
    }

    public final void addToGrid(Collidable2 collidable) {
        // The whole sweep, from rest to up.
        int reach = table.toFixed(tips[1][0]) + radius;
        int height = table.toFixed(tips[0][1]) + radius;
        addToCells(collidable, left ? posX : posX - reach, posY - height, left ? posX + reach : posX, posY + height);
    }

    public final void draw(Graphics g) {
        Image image = table.flipperImages[(left ? 0 : 3) + angle];
        // The pivot sits 2 px in from the image's outer edge, at half its height.
        int x = table.toScreenX(posX) - (left ? 2 : image.getWidth() - 2);
        table.drawOverDesk(g, image, x, table.toScreenY(posY) - image.getHeight() / 2, 0, image.getWidth(), image.getHeight());
    }

    public final void reset() {
        pressed = 0;
        rising = false;
        setAngle(0);
    }
}
